package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the banner (not the real ad library): a View that never gets an ad here, so a load
 * reports a failure to its listener; it records whether it is paused or destroyed.
 */
public class AdView extends View {
    private AdListener listener;
    public boolean paused;
    public boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad: none can be had here. */
    public void loadAd(AdRequest request) {
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }
}
