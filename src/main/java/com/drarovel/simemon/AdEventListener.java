package com.drarovel.simemon;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * The banner's listener: a failed load hides the banner, a loaded ad shows it.
 */
public class AdEventListener extends AdListener {

    public AdEventListener(MainActivity activity) {
    }

    @Override
    public void onAdLoaded() {
        GameState.adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        GameState.adView.setVisibility(View.GONE);
    }
}
