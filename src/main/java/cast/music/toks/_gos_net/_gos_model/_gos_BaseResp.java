/*
 * Gson model for a nested page JSON, reading props, then pageProps, then itemInfo, then
 * itemStruct, which holds the post data. Each level starts as an empty object. A key missing from
 * the JSON therefore leaves a non-null default, while an explicit JSON null replaces it.
 */
package cast.music.toks._gos_net._gos_model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class _gos_BaseResp {


    public static class ItemInfo {
        @Expose
        @SerializedName("itemStruct")
        public _gos_PostData itemStruct = new _gos_PostData();

    }

    public static class PageProps {
        @Expose
        @SerializedName("itemInfo")
        public ItemInfo itemInfo = new ItemInfo();
    }
    public static class Props {
        @Expose
        @SerializedName("pageProps")
        public PageProps pageProps = new PageProps();
    }

    static final String PROPS = "props";
    static final String PAGE_PROPS = "pageProps";
    @Expose
    @SerializedName("props")
    public Props props = new Props();




}
