// Stand-in for Amazon Mobile Ads, written for this project: no registry here serves it.
// No ad server can be reached: a load succeeds when the device has a connected network and an app
// key is registered, and its result is posted to the main thread.
package com.amazon.device.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class AdRegistration {
    private static String s_appKey;

    public static void setAppKey(String appKey) {
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("no app key");
        }
        s_appKey = appKey;
    }

    static void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }

    /** Tells the listener how a load ends now; true when it succeeds. */
    static boolean load(Context context, Ad ad, AdListener listener) {
        NetworkInfo network = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        AdError.ErrorCode failure = network == null || !network.isConnected() ? AdError.ErrorCode.NETWORK_ERROR
                : s_appKey == null ? AdError.ErrorCode.NO_APP_KEY : null;
        if (failure != null) {
            listener.onAdFailedToLoad(ad, new AdError(failure));
            return false;
        }
        listener.onAdLoaded(ad, new AdProperties());
        return true;
    }
}
