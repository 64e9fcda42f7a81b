/*
 * Robolectric tests of the launcher screen's hand-off to _gos_MainActivity, with and without an
 * interstitial reported as loaded by the Appodeal class on the test classpath.
 */
package cast.music.toks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cast.music.toks.ui._gos_MainActivity;

import com.appodeal.ads.Appodeal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The loaded flag is static, so each test clears it rather than inherit one from a test
     * before.
     */
    @Before public void noAd() {
        Appodeal.setInterstitialLoaded(false);
    }

    @Test public void withoutAdTheLaunchScreenOpensTheMainScreen() throws Exception {
        Activity launch = Screens.launch();
        // follow asserts that the launcher started _gos_MainActivity before building it.
        Screens.follow(launch, _gos_MainActivity.class);
        assertTrue("back on the main screen doesn't return here", launch.isFinishing());
    }

    @Test public void aLoadedAdIsShownAndItsCloseOpensTheMainScreen() throws Exception {
        Appodeal.setInterstitialLoaded(true);
        Screens.follow(Screens.launch(), _gos_MainActivity.class);
        // show() clears the loaded flag, so false here proves the ad went through show() on the
        // way.
        assertFalse("the ad was shown", Appodeal.isLoaded(Appodeal.INTERSTITIAL));
    }
}
