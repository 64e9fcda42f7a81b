/*
 * Robolectric tests of _gos_MainActivity's shell: the three pages with their tabs and titles, the
 * toolbar's instructions item, the double back press to exit, and the count of resumes that
 * decides when an interstitial is shown. Each test opens the main screen from the launcher with no
 * ad loaded.
 */
package cast.music.toks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import cast.music.toks.ui._gos_InstructionActivity;
import cast.music.toks.ui._gos_MainActivity;
import cast.music.toks.ui.fragment._gos_LoadMediaFragment;
import cast.music.toks.ui.fragment._gos_SettingsFragment;
import cast.music.toks.ui.fragment._gos_TracksListFragment;

import com.appodeal.ads.Appodeal;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ActivityController<_gos_MainActivity> controller;
    private _gos_MainActivity main;

    @Before public void openMainScreen() throws Exception {
        Appodeal.setInterstitialLoaded(false);
        controller = Screens.openMainScreen();
        main = controller.get();
    }

    /**
     * The three arrays are indexed by page position, so TABS[i], TITLES[i] and PAGES[i] describe
     * the same page.
     */
    private static final int[] TABS = { R.id._gos_navigation_load, R.id._gos_navigation_tracks, R.id._gos_navigation_settings };
    private static final int[] TITLES = { R.string._gos_load_title, R.string._gos_player_title, R.string._gos_settings_title };
    private static final Class<?>[] PAGES = { _gos_LoadMediaFragment.class, _gos_TracksListFragment.class, _gos_SettingsFragment.class };

    @Test public void tabsAndSwipesMoveThePageTheTabAndTheTitle() {
        // Visiting pages in reverse makes each click change the page, starting from page 0.
        for (int page : new int[] { 2, 1, 0 }) {
            main.findViewById(TABS[page]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertShown(page);
        }
        ViewPager2 pager = main.findViewById(R.id._gos_pager);
        pager.beginFakeDrag();
        // Dragging left by 80% of the pager's width moves from page 0 to page 1.
        pager.fakeDragBy(-pager.getWidth() * 0.8f);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShown(1);
    }

    private void assertShown(int page) {
        assertEquals(page, ((ViewPager2) main.findViewById(R.id._gos_pager)).getCurrentItem());
        // FragmentStateAdapter tags each page fragment with "f" and its item id, here its
        // position.
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("f" + page);
        // Only the page the pager shows is resumed.
        assertTrue(PAGES[page].isInstance(fragment) && fragment.isResumed());
        assertEquals(TABS[page], ((BottomNavigationView) main.findViewById(R.id._gos_bottom_nav_view)).getSelectedItemId());
        assertEquals(main.getString(TITLES[page]), ((Toolbar) main.findViewById(R.id._gos_toolbar)).getTitle().toString());
    }

    @Test public void theToolbarItemOpensTheInstructions() {
        Toolbar toolbar = main.findViewById(R.id._gos_toolbar);
        // performIdentifierAction returns true only when the item was found and handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id._gos_inst_act, 0));
        _gos_InstructionActivity instructions = Screens.follow(main, _gos_InstructionActivity.class).get();
        TextView text = instructions.findViewById(R.id._gos_instruction_text);
        assertEquals(main.getString(R.string._gos_instruction_text), text.getText().toString());
    }

    @Test public void backClosesOnlyOnASecondPressWithinTheInterval() throws InterruptedException {
        main.onBackPressed();
        assertEquals(main.getString(R.string._gos_exit_tap_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 3.1 s outruns the exit window opened by the first press.
        Thread.sleep(3100);
        main.onBackPressed();
        assertFalse("a press after the interval only shows the message again", main.isFinishing());
        // This press falls within the window of the one before, so the activity finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test public void everyThirdResumeShowsALoadedAd() {
        // The resume at creation counted 1.
        Appodeal.setInterstitialLoaded(true);
        // Resume 2 shows nothing; resume 3 is the third and shows the loaded ad.
        assertFalse(resumeShowsAd());
        assertTrue(resumeShowsAd());
        Appodeal.setInterstitialLoaded(true);
        // Resumes 4 and 5 pass with an ad loaded; resume 6 shows it.
        assertFalse(resumeShowsAd());
        assertFalse(resumeShowsAd());
        assertTrue(resumeShowsAd());
        // With none loaded, nothing is shown and the count goes on, so a loaded ad shows at the next resume.
        for (int i = 0; i < 3; i++) {
            // Resumes 7 to 9 run with nothing loaded, so the due resume 9 shows nothing.
            controller.pause().resume();
        }
        Appodeal.setInterstitialLoaded(true);
        // Resume 10 comes right after that due but empty resume and shows the ad.
        assertTrue(resumeShowsAd());
    }

    /** The stand-in's shown ad is no longer loaded. */
    private boolean resumeShowsAd() {
        controller.pause().resume();
        // show() clears the loaded flag, so true here means this resume called show().
        return !Appodeal.isLoaded(Appodeal.INTERSTITIAL);
    }
}
