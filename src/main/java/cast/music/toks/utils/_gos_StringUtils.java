package cast.music.toks.utils;

public class _gos_StringUtils {

    /**
     * Hands back the literal as the code writes it: nothing is decoded.
     */
    public static String _gos_prepStr(String value) {
        return value;
    }
}
