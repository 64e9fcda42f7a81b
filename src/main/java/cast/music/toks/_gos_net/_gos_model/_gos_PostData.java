/*
 * Gson model of one post: a music object with author, album, title, two cover image URLs and the
 * audio play URL. The load fragment uses playUrl, authorName and title to name and fetch the
 * download, and writes the other fields into the file's tags.
 */
package cast.music.toks._gos_net._gos_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _gos_PostData {

    public static class Music {
        @Expose
        @SerializedName("authorName")
        public String authorName;
        @Expose
        @SerializedName("album")
        public String album;
        @Expose
        @SerializedName("coverLarge")
        public String coverLarge;
        @Expose
        @SerializedName("coverThumb")
        public String coverThumb;
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("playUrl")
        public String playUrl;
    }

    /**
     * Starts non-null, but readers still check for null, because a JSON null overwrites the
     * default.
     */
    @Expose
    @SerializedName("music")
    public Music music = new Music();

}
