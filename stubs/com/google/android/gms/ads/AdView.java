// Stand-in for Google Mobile Ads (AdMob), written for this project: no registry here serves it.
// The view takes the banner's size once an ad has loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private boolean loaded;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        AdRequest.post(() -> {
            if (!destroyed) {
                loaded = AdRequest.errorCode(getContext(), adUnitId) == AdRequest.NO_ERROR;
                requestLayout();
            }
        });
    }

    /**
     * pause and resume do nothing in this stub; in Google Mobile Ads they pause and resume the ad
     * view's own work such as refreshing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(loaded ? Math.round(adSize.widthDp * density) : 0,
                loaded ? Math.round(adSize.heightDp * density) : 0);
    }
}
