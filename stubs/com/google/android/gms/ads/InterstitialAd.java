// Stand-in for Google Mobile Ads (AdMob), written for this project: no registry here serves it.
// There is nothing to display, so a shown ad closes at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored here; the Google SDK loads with the targeting the request carries.
     */
    public void loadAd(AdRequest request) {
        AdRequest.post(() -> {
            int errorCode = AdRequest.errorCode(context, adUnitId);
            loaded = errorCode == AdRequest.NO_ERROR;
            if (loaded) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(errorCode);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            AdRequest.post(() -> {
                listener.onAdOpened();
                listener.onAdClosed();
            });
        }
    }
}
