package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK, which no registry here serves. It loads no ad: after initialize, the
 * interstitial callbacks set by then hear a failed load, and isLoaded answers false. Only a test's
 * own call to setInterstitialLoaded makes an interstitial loaded; show() of a loaded one reports it
 * shown and then closed, as there is no ad to look at.
 */
public class Appodeal {

    public static final int INTERSTITIAL = 3;

    private static InterstitialCallbacks interstitialCallbacks;
    private static boolean interstitialLoaded;

    public static void initialize(Activity activity, String appKey, int adTypes, InitializationCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (interstitialCallbacks == null) {
                return;
            }
            if (interstitialLoaded) {
                interstitialCallbacks.onInterstitialLoaded(false);
            } else {
                interstitialCallbacks.onInterstitialFailedToLoad();
            }
        });
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static boolean isLoaded(int adTypes) {
        return interstitialLoaded;
    }

    public static void show(Activity activity, int adTypes) {
        InterstitialCallbacks callbacks = interstitialCallbacks;
        if (!interstitialLoaded) {
            if (callbacks != null) {
                callbacks.onInterstitialShowFailed();
            }
            return;
        }
        interstitialLoaded = false;
        if (callbacks != null) {
            callbacks.onInterstitialShown();
            callbacks.onInterstitialClosed();
        }
    }

    /** For tests only: makes an interstitial loaded, or drops it. */
    public static void setInterstitialLoaded(boolean loaded) {
        interstitialLoaded = loaded;
    }
}
