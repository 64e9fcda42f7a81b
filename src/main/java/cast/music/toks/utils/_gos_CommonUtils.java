package cast.music.toks.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import cast.music.toks.R;

public class _gos_CommonUtils {

    public static Toast _gos_showToast(int resId, int duration, Activity activity) {
        Toast toast = Toast.makeText(activity, resId, duration);
        toast.show();
        return toast;
    }

    /**
     * The folder the load page downloads tracks into: Downloads/_gos_load_dir_name.
     */
    public static String _gos_getTracksDir(Activity activity) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + activity.getString(R.string._gos_load_dir_name);
    }

    public static void _gos_clearClipData(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
    }

    /**
     * A tag field takes no null, so a missing cover link becomes an empty one.
     */
    public static String _gos_prepareTrackCoverUrl(String coverUrl) {
        return coverUrl == null ? "" : coverUrl;
    }
}
