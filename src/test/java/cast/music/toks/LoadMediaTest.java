/*
 * Robolectric tests of the load page end to end: a link copied to the clipboard is found, its page
 * is fetched from a local VideoSite server, title and author are shown, the track is downloaded
 * through DownloadManager under storage permission, and the finished file is tagged and added to
 * the tracks list. Each test gets a fresh server holding a small PNG cover, drives the screen by
 * clicks and the clipboard, and waits with Screens.waitFor for background fetches to land on the
 * main looper.
 */
package cast.music.toks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cast.music.toks.stubs.VideoSite;
import cast.music.toks.ui._gos_MainActivity;

import com.appodeal.ads.Appodeal;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadMediaTest {

    /** Page links hold both markers that the load page looks for, as the code writes them. */
    private static final String PAGE = "/ht_gos_tp/ti_gos_ktok/video/";

    private VideoSite site;
    /**
     * Kept to pause, resume and recreate the activity; main must be read again after a recreate.
     */
    private ActivityController<_gos_MainActivity> controller;
    private _gos_MainActivity main;

    @Before public void startSite() throws Exception {
        // The ad flag is static, so a loaded ad left by another test class is dropped here.
        Appodeal.setInterstitialLoaded(false);
        site = new VideoSite();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 image gives the cover link a decodable body, which the first test waits to see
        // shown.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        site.file("/cover.png", png.toByteArray());
    }

    @After public void stopSite() {
        site.close();
    }

    /**
     * The two cover links differ so a test can tell which one ends up in a tag, and playPath's
     * extension decides the saved file's extension (.mp3 stays .mp3, .m4a becomes .mp4 in the
     * download test).
     */
    private JsonObject item(String playPath) {
        JsonObject music = new JsonObject();
        // The slash in the author name checks file-name cleanup: the expected file has an
        // underscore in its place.
        music.addProperty("authorName", "AC/DC");
        music.addProperty("title", "Back");
        music.addProperty("album", "Album");
        music.addProperty("coverLarge", site.link("/cover.png"));
        music.addProperty("coverThumb", site.link("/thumb.png"));
        music.addProperty("playUrl", site.link(playPath));
        JsonObject item = new JsonObject();
        item.add("music", music);
        return item;
    }

    /**
     * Music set to JSON null makes the load page report a failed load, as the error toast in the
     * tests shows.
     */
    private static JsonObject noMusic() {
        JsonObject item = new JsonObject();
        item.add("music", JsonNull.INSTANCE);
        return item;
    }

    private void openMainScreen() throws Exception {
        controller = Screens.openMainScreen();
        main = controller.get();
    }

    /**
     * Puts plain text on the clipboard, where the check button and the resume check look for a
     * link.
     */
    private void copy(String text) {
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void load(String link) throws Exception {
        copy(link);
        main.findViewById(R.id._gos_check_url).performClick();
        // Waits for the re-enabled download button as well as the title, since the button stays
        // off while a fetch runs.
        Screens.waitFor(() -> text(R.id._gos_title).equals("Back") && main.findViewById(R.id._gos_download).isEnabled());
    }

    /**
     * ShadowToast counts toasts for the whole test, so count is the running total to reach, and
     * message is the string resource the latest toast must show.
     */
    private void waitForToast(int count, int message) throws Exception {
        Screens.waitFor(() -> ShadowToast.shownToastCount() == count);
        assertEquals(main.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Rebuilds the folder as _gos_CommonUtils._gos_getTracksDir does, from the public Downloads
     * directory and the folder name resource.
     */
    private File tracksDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), RuntimeEnvironment.getApplication().getString(R.string._gos_load_dir_name));
    }

    /** Answers the last storage request as the system does, and returns it. */
    private PermissionsRequest answerStorageRequest(int grant) {
        PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The screen must have asked for external storage write and nothing else.
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, asked.requestedPermissions);
        if (grant == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow first makes later permission checks agree with the result
            // delivered below.
            shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        // Delivers the answer the way the system permission dialog does: an activity result under
        // the requestPermissions key with the names and results arrays, which the activity
        // dispatches as a permission result.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { grant }));
        return asked;
    }

    private ListView tracks() {
        return main.findViewById(R.id._gos_tracks_list);
    }

    @Test public void theCheckButtonLoadsTheLinkOnTheClipboard() throws Exception {
        openMainScreen();
        // Runs before any download, when the missing folder gives an empty list.
        assertEquals("no tracks folder yet", 0, tracks().getAdapter().getCount());
        String link = site.page(PAGE + 1, item("/track.mp3"));
        // The link sits inside other words, so the check must find it within the clip.
        copy("Look at this " + link);
        main.findViewById(R.id._gos_check_url).performClick();
        // Checked straight after the click, before the fetch can finish: the spinner shows and
        // download is off.
        assertEquals(View.VISIBLE, main.findViewById(R.id._gos_avprogress).getVisibility());
        assertFalse(main.findViewById(R.id._gos_download).isEnabled());
        Screens.waitFor(() -> main.findViewById(R.id._gos_cover).getVisibility() == View.VISIBLE);
        // The URL field shows only the extracted link, not the words around it.
        assertEquals(link, text(R.id._gos_url));
        assertEquals("Back", text(R.id._gos_title));
        assertEquals("AC/DC", text(R.id._gos_author));
        assertTrue(main.findViewById(R.id._gos_download).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id._gos_avprogress).getVisibility());
    }

    @Test public void pagesWithoutMusicAndClipboardsWithoutALinkShowTheirMessage() throws Exception {
        openMainScreen();
        copy(site.page(PAGE + 1, noMusic()));
        // Clicking the URL field starts the same check as the check button.
        main.findViewById(R.id._gos_url).performClick();
        waitForToast(1, R.string._gos_load_media_error);
        // The server answers 404 for a path it doesn't hold, so the fetch fails and the same error
        // message shows.
        copy(site.link(PAGE + "missing"));
        main.findViewById(R.id._gos_check_url).performClick();
        waitForToast(2, R.string._gos_load_media_error);
        // Text with no link gets a different message, about the clipboard.
        copy("no link here");
        main.findViewById(R.id._gos_check_url).performClick();
        waitForToast(3, R.string._gos_clipboard_empty);
        // On resume the same check runs, without a message.
        controller.pause().resume();
        // Idling a second lets any delayed check run before the toasts are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, ShadowToast.shownToastCount());
        // A new page path on the clipboard, which the next resume picks up and loads.
        String link = site.page(PAGE + 2, item("/track.mp3"));
        copy(link);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.waitFor(() -> text(R.id._gos_title).equals("Back"));
        assertEquals(link, text(R.id._gos_url));
    }

    @Test public void downloadAsksForStorageAndSkipsATrackAlreadyThere() throws Exception {
        openMainScreen();
        load(site.page(PAGE + 1, item("/track.mp3")));
        // No permission yet, so this click only asks for it.
        main.findViewById(R.id._gos_download).performClick();
        // With a rationale to show, a denial makes the screen ask again.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        PermissionsRequest asked = answerStorageRequest(PackageManager.PERMISSION_DENIED);
        // Without a rationale the user has chosen not to be asked, so this denial must end the
        // asking.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        PermissionsRequest askedAgain = answerStorageRequest(PackageManager.PERMISSION_DENIED);
        assertNotSame("a denial asks again", asked, askedAgain);
        assertSame("not after the user chose not to be asked", askedAgain, shadowOf(main).getLastRequestedPermission());
        main.findViewById(R.id._gos_download).performClick();
        answerStorageRequest(PackageManager.PERMISSION_GRANTED);

        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        // Only the click made after the grant queued a download; the denied attempts queued none.
        assertEquals(1, downloads.getRequestCount());
        assertEquals(site.link("/track.mp3"), shadowOf(downloads.getRequest(0)).getUri().toString());
        // The file name joins author and title with " - ", the slash in the author replaced by an
        // underscore.
        File track = new File(tracksDir(), "AC_DC - Back.mp3");
        assertEquals(Uri.fromFile(track), shadowOf(downloads.getRequest(0)).getDestination());

        // Creating the file by hand makes the track look present, so the next click shows the
        // already-loading message and queues nothing.
        assertTrue(tracksDir().mkdirs() && track.createNewFile());
        main.findViewById(R.id._gos_download).performClick();
        assertEquals(main.getString(R.string._gos_track_already_loading), ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads.getRequestCount());

        // The .m4a link is saved with .mp4, so the same base name doesn't clash with the existing
        // .mp3.
        load(site.page(PAGE + 2, item("/track.m4a")));
        main.findViewById(R.id._gos_download).performClick();
        assertEquals(2, downloads.getRequestCount());
        assertEquals(Uri.fromFile(new File(tracksDir(), "AC_DC - Back.mp4")), shadowOf(downloads.getRequest(1)).getDestination());
    }

    @Test public void aCompletedDownloadIsTaggedAndListed() throws Exception {
        // Two files exist before the screen opens, so the list starts with two entries.
        assertTrue(tracksDir().mkdirs() && new File(tracksDir(), "a.mp3").createNewFile() && new File(tracksDir(), "b.mp3").createNewFile());
        openMainScreen();
        main = controller.recreate().get();
        // After the recreate only the current view's download receiver may remain registered.
        assertEquals("one receiver for the load page's current view", 1, shadowOf(main.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).count());
        assertEquals(2, tracks().getAdapter().getCount());
        // Granted up front, so the download click queues the request at once.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        load(site.page(PAGE + 1, item("/track.mp3")));
        main.findViewById(R.id._gos_download).performClick();

        // The host's part: the file lands at the destination, then the broadcast goes out.
        long id = 0;
        // Request 0 is the first the shadow queued; its destination is the path the app expects
        // the file at.
        File track = new File(shadowOf(shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id)).getDestination().getPath());
        // Fills the destination with 40 copies of one fixed frame, enough for the tag library to
        // open the file.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        try (FileOutputStream out = new FileOutputStream(track)) {
            for (int i = 0; i < 40; i++) {
                out.write(frame);
            }
        }
        // A link without music, loaded meanwhile, leaves the track's tags alone.
        copy(site.page(PAGE + 2, noMusic()));
        main.findViewById(R.id._gos_check_url).performClick();
        // One toast so far: the download click showed none, so the loading toast checked below
        // comes from the completion.
        waitForToast(1, R.string._gos_load_media_error);
        // The extra carries id 0, matching the request read above.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the receiver's work queued on the main looper before the file is read back.
        shadowOf(Looper.getMainLooper()).idle();

        // The tags must come from the first page's music, not from the no-music page loaded after
        // it.
        Tag tag = AudioFileIO.read(track).getTag();
        assertEquals("AC/DC", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Back", tag.getFirst(FieldKey.TITLE));
        assertEquals("Album", tag.getFirst(FieldKey.ALBUM));
        // The custom field holds the thumbnail link, not the large cover.
        assertEquals(site.link("/thumb.png"), tag.getFirst(FieldKey.CUSTOM1));
        assertEquals(main.getString(R.string._gos_track_loading), ShadowToast.getTextOfLatestToast());
        // The completed track joins a.mp3 and b.mp3 in the list.
        assertEquals(3, tracks().getAdapter().getCount());
    }
}
