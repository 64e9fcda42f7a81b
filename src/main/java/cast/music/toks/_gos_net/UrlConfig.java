package cast.music.toks._gos_net;

public class UrlConfig {

    /**
     * The text that preloadLink of the load page loads. Empty: no link is preloaded.
     */
    public static final String _gos_preloadLink = "";
}
