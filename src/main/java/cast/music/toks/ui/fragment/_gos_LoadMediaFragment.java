/*
 * Page that takes a post link, fetches its post data, shows the title, author and cover, and
 * downloads the track with the system DownloadManager. Links come from the clipboard. On each
 * resume it is read quietly after a short delay; tapping the field or the check button reads it
 * with a toast on a miss. A receiver, registered for as long as the view lives, handles the
 * finished download: it tags the file with the post's metadata and tells the track list to reload.
 * mediaDetailResponse holds the latest loaded post, while trackFile, trackData and downloadId hold
 * the one being downloaded.
 */
package cast.music.toks.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import cast.music.toks.R;
import cast.music.toks._gos_net.UrlConfig;
import cast.music.toks._gos_net._gos_RestApiWorker;
import cast.music.toks._gos_net._gos_Views._gos_ImageView;
import cast.music.toks._gos_net._gos_Views._gos_Text;
import cast.music.toks._gos_net._gos_model._gos_PostData;
import cast.music.toks.ui._gos_InstructionActivity;
import cast.music.toks.utils._gos_CommonUtils;
import cast.music.toks.utils._gos_StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class _gos_LoadMediaFragment extends _gos_BaseFragment {

    private _gos_Text title;
    private _gos_Text author;

    private _gos_ImageView cover;


    private Button downloadVideo;

    private Button checkUrl;
    private Button howTo;
    private AppCompatEditText urlField;

    /**
     * Latest post from loadVideo; null until the first load answers, and downloadTrack reads it.
     */
    private _gos_PostData mediaDetailResponse;

    /**
     * Last toast shown, kept so showToast can cancel it before showing the next.
     */
    private Toast messageToast;

    private ProgressBar progress;
    /**
     * Delay in milliseconds after onResume before the clipboard is read.
     */
    private static final int CHECK_CLIP_DELAY = 220;



    @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout._gos_fragment_load, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    @Override public void onDestroyView() {
        // Matches the registration in initView, which runs again with the next view.
        _gos_baseActivity.unregisterReceiver(videoDownloadReceiver);
        super.onDestroyView();
    }

    private void initView(View view) {
        title = view.findViewById(R.id._gos_title);
        author = view.findViewById(R.id._gos_author);
        cover = view.findViewById(R.id._gos_cover);
        progress = view.findViewById(R.id._gos_avprogress);
        checkUrl = view.findViewById(R.id._gos_check_url);
        downloadVideo = view.findViewById(R.id._gos_download);
        howTo = view.findViewById(R.id._gos_how_to);
        urlField = view.findViewById(R.id._gos_url);
        // The receiver hears every completed download on the device, which is why onReceive
        // compares the id.
        _gos_baseActivity.registerReceiver(videoDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The field's own text is not read; tapping it reads the clipboard, as the check button
        // does.
        urlField.setOnClickListener(v -> {
            checkLinkFromClipboard(_gos_baseActivity, true);
        });

        checkUrl.setOnClickListener(v -> {
            checkLinkFromClipboard(_gos_baseActivity, true);
        });

        downloadVideo.setOnClickListener(v -> {
            downloadTrack();
        });

        howTo.setOnClickListener(v -> {
            startActivity(new Intent(getBaseActivity(), _gos_InstructionActivity.class));
        });

    }

    /**
     * Returns true only if write storage is already granted. Otherwise it starts a request and
     * returns false, and the answer arrives in onRequestPermissionsResult with the given code.
     */
    private boolean checkStoragePermission(int code) {
        if (ContextCompat.checkSelfPermission(_gos_baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, code);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The loop keeps the last space-separated token that contains "http", so the whole string is
     * loaded only when no token has it.
     */
    private void preloadLink() {
        String url = UrlConfig._gos_preloadLink;
        String[] spltUrl = url.split(" ");
        for (String newUrl : spltUrl) {
            if (newUrl.contains("http")) {
                url = newUrl;
            }
        }
        loadVideo(url);
    }

    private void downloadTrack() {
        // Without permission this stops here. A later grant under code 38 calls downloadTrack
        // again from onRequestPermissionsResult.
        if (!checkStoragePermission(38)) {
            return;
        }
        try {
            String trackUrl = mediaDetailResponse.music.playUrl;
            // The extension is .mp3 when the URL contains "mp3" anywhere, otherwise .mp4. Before
            // any media is loaded, mediaDetailResponse is null and the exception lands in the
            // catch below, which reports it.
            String trackName = toFileNamePart(mediaDetailResponse.music.authorName) + " - " + toFileNamePart(mediaDetailResponse.music.title) + (trackUrl.contains("mp3") ? ".mp3" : ".mp4");

            // Compares exact file names, so any file already in the tracks directory with this
            // name blocks the download.
            if (_gos_checkTrackExists(trackName)) {
                showToast(R.string._gos_track_already_loading);
                return;
            }
            progress.setVisibility(View.VISIBLE);
            // The file goes to the app's tracks directory, not Downloads: setDestinationUri below
            // replaces the public-directory destination, because the later call wins.
            trackFile = new File(_gos_CommonUtils._gos_getTracksDir(_gos_baseActivity) + "/" + trackName);
            trackFileUri = Uri.fromFile(trackFile);
            // Copies the reference, so a later loadVideo that changes mediaDetailResponse doesn't
            // change the tags written when this download completes.
            trackData = mediaDetailResponse;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(trackUrl)).setTitle(getResources().getString(R.string._gos_app_name))
                    .setDescription(_gos_StringUtils._gos_prepStr("Dow_gos_nloading ") + trackName)
                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, trackName);
            DownloadManager manager = (DownloadManager) _gos_baseActivity.getSystemService(Context.DOWNLOAD_SERVICE);
            request.setDestinationUri(trackFileUri);
            // Only the latest id is kept. If a second download starts before the first completes,
            // the receiver ignores the first completion.
            downloadId = manager.enqueue(request);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here, including a null response before the first load, hides the
            // progress bar and reports a load error.
            progress.setVisibility(View.INVISIBLE);
            showToast(R.string._gos_load_media_error);
        }

    }

    /**
     * String.valueOf turns null into "null", so a missing field still gives a name part. Slashes
     * and backslashes become underscores, so the name stays a single file, for example "AC/DC"
     * gives "AC_DC".
     */
    private static String toFileNamePart(String value) {
        return String.valueOf(value).replace('/', '_').replace('\\', '_');
    }

    /**
     * Keeps the last space-separated token that holds the prepared marker, or the whole text if
     * none does. The download button stays disabled until the fetch answers.
     */
    private void loadVideo(String url) {
        String[] spltUrl = url.split(" ");
        for (String newUrl : spltUrl) {
            if (newUrl.contains(_gos_StringUtils._gos_prepStr("ht_gos_tp"))) {
                url = newUrl;
            }
        }
        urlField.setText(url);
        progress.setVisibility(View.VISIBLE);
        cover.setVisibility(View.INVISIBLE);
        setControlsEnabled(false);
        // Observed with the view's lifecycle, so no result reaches a destroyed view. postData may
        // be null, and both show methods check for that.
        new _gos_RestApiWorker()._gos_loadMediaPage(url).observe(getViewLifecycleOwner(), postData -> {
            mediaDetailResponse = postData;
            showVideoData(postData);
            showCover(postData);
            // The download button is enabled again whether or not the load worked.
            setControlsEnabled(true);
        });
    }

    // Tags the finished download and refreshes the track list.
    private BroadcastReceiver videoDownloadReceiver = new BroadcastReceiver() {
        // Runs on the main thread, so the tag write below blocks it until done.
        @Override public void onReceive(Context context, Intent intent) {
            // Only this app's last download counts. trackFile and trackData hold the values from
            // the downloadTrack call that started it.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                return;
            }
            _gos_storeTrackMetaData(trackFile, trackData);
            showToast(R.string._gos_track_loading);
            // Clears the finished download's file state. downloadId keeps its value until the next
            // enqueue.
            trackFileUri = null;
            trackFile = null;
            setControlsEnabled(true);
            progress.setVisibility(View.INVISIBLE);
            // Uses the track list fragment's static listener, so the new file shows up in the
            // list.
            _gos_TracksListFragment._gos_playListUpdateListener._gos_onPlayListUpdate(null);
        }
    };

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Whatever the request code, a grant of the first permission reloads the track list, if it
        // has a listener.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && _gos_TracksListFragment._gos_playListUpdateListener != null) {
            _gos_TracksListFragment._gos_playListUpdateListener._gos_onPlayListUpdate(null);
        }
        // Code 38 belongs to downloadTrack; a grant restarts the download from the start.
        if (requestCode == 38) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadTrack();
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // A denial asks again, unless the user chose not to be asked again.
                checkStoragePermission(38);
            }
        }

    }

    /**
     * listFiles returns null when the directory is missing or can't be read, and that counts as
     * not found. The loop keeps going after a match, which doesn't change the result.
     */
    public boolean _gos_checkTrackExists(String trackName) {
        boolean isTrackAlreadyDownloaded = false;
        File[] files = new File(_gos_CommonUtils._gos_getTracksDir(getBaseActivity())).listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().equals(trackName)) {
                    isTrackAlreadyDownloaded = true;
                }
            }
        }
        return isTrackAlreadyDownloaded;
    }

    private void showVideoData(_gos_PostData data) {
        // Checks the stored response rather than data; loadVideo passes the same object as both.
        if (mediaDetailResponse == null || data.music == null) {
            showToast(R.string._gos_load_media_error);
            return;
        }
        try {
            title.setText(data.music.title);
            author.setText(data.music.authorName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private File trackFile;
    private Uri trackFileUri;
    private _gos_PostData trackData;
    private long downloadId = -1;

    /**
     * Loads coverLarge with a center crop for both plain images and animated WebP, fading it in. A
     * null post or a missing music object leaves the cover hidden.
     */
    private void showCover(_gos_PostData responseData) {
        if (responseData == null || responseData.music == null) {
            return;
        }
        try {
            CenterCrop centerCrop = new CenterCrop();
            Glide.with(_gos_baseActivity)
                    .load(responseData.music.coverLarge)
                    .optionalTransform(centerCrop)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerCrop))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Returning false lets Glide apply its own handling.
                            progress.setVisibility(View.GONE);
                            // The cover appears only after a successful load. Success also clears
                            // the clipboard, so the next resume finds no link to load again.
                            cover.setVisibility(View.VISIBLE);
                            _gos_CommonUtils._gos_clearClipData(_gos_baseActivity);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure only the progress bar hides; the cover stays invisible.
                            progress.setVisibility(View.GONE);
                            return false;
                        }
                    }).transition(DrawableTransitionOptions.withCrossFade())
                    .into(cover);
        } catch (ArrayStoreException e) {

        }

    }

    /**
     * Static, and called from the receiver. It detects the format from the file's content, sets
     * artist, title, album and a custom field with the prepared cover thumbnail URL, then writes
     * the tag to disk. Any failure is printed and ignored, so the download stays but is left
     * untagged.
     */
    public static void _gos_storeTrackMetaData(File trackFile, _gos_PostData data) {
        try {
            if (data == null || data.music == null) {
                return;
            }

            AudioFile f = AudioFileIO.readMagic(trackFile);
            Tag tag = f.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.ARTIST, data.music.authorName);

            tag.setField(FieldKey.TITLE, data.music.title);
            tag.setField(FieldKey.ALBUM, data.music.album);
            tag.setField(FieldKey.CUSTOM1, _gos_CommonUtils._gos_prepareTrackCoverUrl(data.music.coverThumb));
            f.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first clip item is checked. A non-text clip has null text, and the exception is
     * swallowed. withToast decides whether a miss is reported.
     */
    private void checkLinkFromClipboard(Activity context, boolean withToast) {
        // Each miss, whether no clipboard service, no clip or no item, ends in the same optional
        // toast.
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                if (clipboard.hasPrimaryClip()) {
                    if (clipboard.getPrimaryClip() != null) {
                        ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
                        if (item != null) {
                            // On a match the whole clip text goes to loadVideo, which picks the
                            // link out of it. The clipboard is then cleared, so the same clip
                            // isn't loaded again.
                            if (item.getText().toString().contains(_gos_StringUtils._gos_prepStr("ti_gos_ktok"))) {
                                loadVideo(item.getText().toString());
                                _gos_CommonUtils._gos_clearClipData(_gos_baseActivity);
                            } else if (withToast) {
                                showToast(R.string._gos_clipboard_empty);
                            }
                        } else {
                            if (withToast) {
                                showToast(R.string._gos_clipboard_empty);
                            }
                        }
                    } else {
                        if (withToast) {
                            showToast(R.string._gos_clipboard_empty);
                        }
                    }
                } else {
                    if (withToast) {
                        showToast(R.string._gos_clipboard_empty);
                    }
                }
            } else {
                if (withToast) {
                    showToast(R.string._gos_clipboard_empty);
                }
            }

        } catch (Exception e) {
        }
    }

    @Override public void onResume() {
        super.onResume();
        // A quiet check: no toast appears when the clipboard holds no link.
        new Handler().postDelayed(() -> checkLinkFromClipboard(_gos_baseActivity, false), CHECK_CLIP_DELAY);
    }


    /**
     * Cancelling first means a new message replaces the previous one at once, not after it.
     */
    private void showToast(int messageId){
        if(messageToast != null){
            messageToast.cancel();
        }
        messageToast = _gos_CommonUtils._gos_showToast(messageId, Toast.LENGTH_SHORT, _gos_baseActivity);
    }

    private void setControlsEnabled(boolean enabled){
        // Only the download button is toggled. The null check covers calls made before initView
        // assigns it.
        if(downloadVideo != null){
            downloadVideo.setEnabled(enabled);
        }
    }

}
