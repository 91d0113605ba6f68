// Stand-in for Google Mobile Ads (AdMob), written for this project: no registry here serves it.
// No ad server can be reached: a load succeeds when the device has a connected network and the
// ad unit ID is set, and its result is posted to the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int GENDER_MALE = 1;
    static final int NO_ERROR = -1;
    static final int ERROR_INVALID_REQUEST = 1;
    static final int ERROR_NETWORK = 2;

    private AdRequest() {
    }

    static void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }

    /** The code of what makes a load fail now, or NO_ERROR. */
    static int errorCode(Context context, String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return ERROR_INVALID_REQUEST;
        }
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        return network != null && network.isConnected() ? NO_ERROR : ERROR_NETWORK;
    }

    public static class Builder {
        /**
         * The gender is ignored and never reaches the built request, while the Google builder
         * carries it into the request for targeting.
         */
        public Builder setGender(int gender) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
