package com.appodeal.ads;

/** Stand-in for the callback that the ad SDK's initialize takes (see Appodeal); never called here. */
public interface InitializationCallback {

    void onInitializationFinished(Object consentManager);
}
