// Stand-in for Amazon Mobile Ads, written for this project: no registry here serves it.
package com.amazon.device.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {
    private AdListener listener;
    private boolean destroyed;

    /**
     * The adSize argument is ignored in this stub, while the Amazon AdLayout sizes its banner by
     * it.
     */
    public AdLayout(Context context, AdSize adSize) {
        super(context);
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdRegistration.post(() -> {
            if (!destroyed) {
                AdRegistration.load(getContext(), this, listener);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
