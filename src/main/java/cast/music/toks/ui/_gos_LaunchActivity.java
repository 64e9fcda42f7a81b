/*
 * Splash screen that initializes the Appodeal SDK for interstitials and reacts to the first load
 * result. A loaded interstitial is shown once. Closing it, or failing to load or show one, clears
 * the callbacks, opens the main activity and finishes this one.
 */
package cast.music.toks.ui;

import android.content.Intent;
import android.os.Bundle;

import cast.music.toks.R;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.InterstitialCallbacks;

public class _gos_LaunchActivity extends _gos_BaseActivity {

    /**
     * Set after the first show, so later load callbacks, including precache loads, don't show a
     * second interstitial.
     */
    private boolean isShow = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._gos_activity_launch);
        init();
    }

    // Shows one interstitial on launch, then moves on to the main screen.
    private void init() {
        Appodeal.initialize(this, getString(R.string._gos_ap_key), Appodeal.INTERSTITIAL, consentManager -> {});
        Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
            @Override public void onInterstitialLoaded(boolean isPrecache) {
                if (!isShow) {
                    Appodeal.show(_gos_LaunchActivity.this, Appodeal.INTERSTITIAL);
                    isShow = true;
                }
            }

            @Override public void onInterstitialFailedToLoad() {
                // The callbacks are cleared before leaving, so a later SDK event can't start the
                // main activity a second time.
                Appodeal.setInterstitialCallbacks(null);
                startMainActivity();
            }

            @Override public void onInterstitialShowFailed() {
                Appodeal.setInterstitialCallbacks(null);
                startMainActivity();
            }

            @Override public void onInterstitialShown() {
            }

            @Override public void onInterstitialClicked() {
            }

            @Override public void onInterstitialClosed() {
                Appodeal.setInterstitialCallbacks(null);
                startMainActivity();
            }

            @Override public void onInterstitialExpired() {
            }
        });

    }

    private void startMainActivity() {
        // Every exit path goes through here: close, load failure and show failure.
        startActivity(new Intent(_gos_LaunchActivity.this, _gos_MainActivity.class));
        // Leaves the back stack, so back on the main screen doesn't return to this screen.
        finish();
    }

}
