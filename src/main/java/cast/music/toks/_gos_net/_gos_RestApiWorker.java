/*
 * Fetches a web page by URL on a background thread, cuts out the JSON embedded in one script
 * block, and parses it with Gson into a _gos_BaseResp whose nested itemStruct is handed back
 * through LiveData. _gos_loadMediaPage returns at once; its observers get one value later, which
 * is null when the connection, the read, the match or the parse fails.
 */
package cast.music.toks._gos_net;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import cast.music.toks._gos_net._gos_model._gos_BaseResp;
import cast.music.toks._gos_net._gos_model._gos_PostData;

import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class _gos_RestApiWorker {

    /**
     * The page embeds its data as JSON in this script block.
     */
    private static final Pattern PAGE_DATA = Pattern.compile("<script id=\"__NEXT_DATA__\"[^>]*>(.*?)</script>", Pattern.DOTALL);

    /**
     * Fetches the page off the main thread and posts its itemStruct, or null when the fetch or the
     * read fails.
     */
    public LiveData<_gos_PostData> _gos_loadMediaPage(String url) {
        MutableLiveData<_gos_PostData> postData = new MutableLiveData<>();
        // postValue hands the result from the worker thread to the main thread; a value posted
        // before anyone observes still reaches a later observer as the latest value.
        new Thread(() -> postData.postValue(loadPostData(url))).start();
        return postData;
    }

    private static _gos_PostData loadPostData(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                // The \A delimiter makes next() return the whole body as one token, and the lazy
                // group with DOTALL takes the text up to the first closing script tag, even across
                // lines.
                Matcher matcher = PAGE_DATA.matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                if (!matcher.find()) {
                    return null;
                }
                // Only fields marked @Expose in the model classes are filled; all others keep
                // their defaults.
                _gos_BaseResp resp = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(matcher.group(1), _gos_BaseResp.class);
                // A missing props, pageProps or itemInfo throws NullPointerException here, which
                // the outer catch turns into null.
                return resp.props.pageProps.itemInfo.itemStruct;
            } finally {
                // Runs after the try-with-resources has closed the stream, on success, on the
                // early return and on an exception alike.
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
