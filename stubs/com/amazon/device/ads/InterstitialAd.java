// Stand-in for Amazon Mobile Ads, written for this project: no registry here serves it.
// There is nothing to display, so a shown ad is dismissed at once.
package com.amazon.device.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final Context context;
    private AdListener listener;
    private boolean ready;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdRegistration.post(() -> ready = AdRegistration.load(context, this, listener));
    }

    public boolean showAd() {
        if (!ready) {
            return false;
        }
        ready = false;
        AdRegistration.post(() -> listener.onAdDismissed(this));
        return true;
    }
}
