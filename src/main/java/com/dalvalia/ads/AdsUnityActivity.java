/*
 * Extends the Unity player activity with static entry points that show Amazon and AdMob ads.
 * initAds stores the network IDs and, on the UI thread, builds and preloads one interstitial per
 * network; showInterstitialAd then tries Amazon and falls back to AdMob. showBannerAdTopRight puts
 * up an Amazon banner at the top right until its failure count reaches the limit; each Amazon load
 * failure swaps it for an AdMob banner, and an Amazon success removes any AdMob banner. The public
 * methods post their view and ad work to UnityPlayer.currentActivity's UI thread, and all state
 * lives in static fields shared across calls.
 */
package com.dalvalia.ads;

import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class AdsUnityActivity extends UnityPlayerActivity {

    /**
     * Once s_amazonBannerFailCounter reaches this value, createAmazonView stops building Amazon
     * banners. initializeAmazonAds sets the counter straight to this value when the app key can't
     * be set, so banners skip Amazon from then on.
     */
    private static final int AMAZON_BANNER_MAX_FAIL_COUNT = 5;
    private static final boolean IS_DEBUG_LOGGING = false;

    private static InterstitialAd s_adMobInterstitialAd;
    private static com.amazon.device.ads.InterstitialAd s_amazonInterstitialAd;
    /**
     * Starts from IS_DEBUG_LOGGING and is replaced by initAds. It gates the Log.e calls in the
     * listeners and in the interstitial fallback, but not the missing-ID message in
     * showBannerAdTopRight.
     */
    private static boolean s_isDebugLogging = IS_DEBUG_LOGGING;

    private static String s_amazonID = null;
    private static String s_adMobBannerID = null;
    private static String s_adMobInterstitialID = null;
    private static AdView s_adMobBannerView = null;
    private static AdLayout s_amazonBannerView = null;
    /**
     * Raised by every call to removeAmazonViewAndCreateAdMob, including those createAmazonView
     * makes once the limit is reached, and reset to zero whenever an Amazon banner loads.
     */
    private static int s_amazonBannerFailCounter = 0;

    @Override
    public void onDestroy() {
        // Banners are destroyed and their references cleared, and the interstitials built with this
        // activity are dropped, before the activity goes away, so no static field keeps it alive.
        if (s_adMobBannerView != null) {
            s_adMobBannerView.destroy();
            s_adMobBannerView = null;
        }

        if (s_amazonBannerView != null) {
            s_amazonBannerView.destroy();
            s_amazonBannerView = null;
        }

        s_adMobInterstitialAd = null;
        s_amazonInterstitialAd = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Only the AdMob banner follows the activity's pause and resume; the Amazon banner and the
        // interstitials are not touched here.
        super.onPause();
        if (s_adMobBannerView != null) {
            s_adMobBannerView.pause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (s_adMobBannerView != null) {
            s_adMobBannerView.resume();
        }
    }

    /**
     * The IDs are stored before the work is posted, so showBannerAdTopRight's ID check passes at
     * once, but the interstitials exist only after the runnable has run. Amazon is set up first,
     * so the fail counter is already pinned if its key was rejected. Calling this again replaces
     * both interstitials.
     */
    public static void initAds(String p_amazonID, String p_adMobBannerID, String p_adMobInterstitialID, boolean p_isDebugLogging) {

        s_amazonID = p_amazonID;
        s_adMobBannerID = p_adMobBannerID;
        s_adMobInterstitialID = p_adMobInterstitialID;
        s_isDebugLogging = p_isDebugLogging;

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initializeAmazonAds();
                initializeAdMobAds();
            }
        });
    }

    public static void showInterstitialAd() {
        // Both interstitials exist only after initAds has run on the UI thread, until the activity
        // is destroyed. Otherwise this call does nothing.
        if (s_amazonInterstitialAd == null || s_adMobInterstitialAd == null) {
            return;
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Amazon first, AdMob as fallback
                if (!s_amazonInterstitialAd.showAd()) {
                    if (s_isDebugLogging) {
                        Log.e("DalvaliaAdInfo", "failed to show amazon interstitial ad!");
                    }

                    s_amazonInterstitialAd.loadAd();

                    if (s_adMobInterstitialAd.isLoaded()) {
                        s_adMobInterstitialAd.show();
                    } else {
                        if (s_isDebugLogging) {
                            Log.e("DalvaliaAdInfo", "failed to show AdMob interstitial ad (not loaded)!");
                        }

                        s_adMobInterstitialAd.loadAd(GetAdMobAdRequest());
                    }
                }
            }
        });
    }

    /**
     * All three IDs are required, including the interstitial ID that banners don't use.
     */
    public static void showBannerAdTopRight() {
        if (s_amazonID == null || s_adMobBannerID == null || s_adMobInterstitialID == null) {
            Log.e("DalvaliaAdInfo", "showAdsTopRight, ad network IDs not set!");
            return;
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // createAmazonView leaves either an Amazon banner or, past the fail limit, an
                // AdMob banner in place, and loadNextAd loads whichever one exists. When an Amazon
                // banner is already up, this only reloads it.
                createAmazonView();
                loadNextAd();
            }
        });
    }

    public static void hideBannerAds() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeAdMobView();
                removeAmazonView();
            }
        });
    }

    /**
     * The Amazon banner is preferred when present. Each caller runs this right after
     * createAmazonView or removeAmazonViewAndCreateAdMob, which leave one of the two banners in
     * place.
     */
    private static void loadNextAd() {
        if (s_amazonBannerView != null) {
            s_amazonBannerView.loadAd();
        } else {
            s_adMobBannerView.loadAd(GetAdMobAdRequest());
        }
    }

    private static void createAdMobView() {
        if (s_adMobBannerView == null) {
            // A screen-filling wrapper with RIGHT|TOP gravity pins the banner to the top-right
            // corner; addContentView layers it over the Unity view.
            LinearLayout layout = new LinearLayout(UnityPlayer.currentActivity.getApplicationContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.RIGHT | Gravity.TOP);
            UnityPlayer.currentActivity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // No ad is requested here; loadNextAd does that.
            s_adMobBannerView = new AdView(UnityPlayer.currentActivity);
            s_adMobBannerView.setAdUnitId(s_adMobBannerID);
            s_adMobBannerView.setAdSize(AdSize.BANNER);

            layout.addView(s_adMobBannerView);
        }
    }

    private static void removeAdMobView() {
        if (s_adMobBannerView != null) {
            // The full-screen layout that createAdMobView added goes with the banner.
            ViewGroup layout = (ViewGroup) s_adMobBannerView.getParent();
            layout.removeView(s_adMobBannerView);
            ((ViewGroup) layout.getParent()).removeView(layout);
            s_adMobBannerView.destroy();
            s_adMobBannerView = null;
        }
    }

    private static void createAmazonView() {
        if (s_amazonBannerView != null) {
            return;
        }

        // After too many Amazon failures, fall back to AdMob banners
        if (s_amazonBannerFailCounter < AMAZON_BANNER_MAX_FAIL_COUNT) {
            // A fixed 320x50 Amazon banner, matching the width given to its layout params below.
            s_amazonBannerView = new AdLayout(UnityPlayer.currentActivity, com.amazon.device.ads.AdSize.SIZE_320x50);
            s_amazonBannerView.setListener(new AdListener() {
                @Override
                public void onAdCollapsed(Ad ad) {
                    if (s_isDebugLogging) {
                        Log.e("DalvaliaAmazonAdInfo", "banner onAdCollapsed");
                    }
                }

                @Override
                public void onAdDismissed(Ad ad) {
                    if (s_isDebugLogging) {
                        Log.e("DalvaliaAmazonAdInfo", "banner onAdDismissed");
                    }
                }

                @Override
                public void onAdExpanded(Ad ad) {
                    if (s_isDebugLogging) {
                        Log.e("DalvaliaAmazonAdInfo", "banner onAdExpanded");
                    }
                }

                @Override
                public void onAdFailedToLoad(Ad ad, AdError error) {
                    if (s_isDebugLogging) {
                        Log.e("DalvaliaAmazonAdInfo", "banner onAdFailedToLoad " + error.getCode());
                    }

                    // Each failure counts toward the limit, replaces the Amazon banner with an
                    // AdMob one and loads it. For example, starting from 0, the fifth failure in a
                    // row brings the counter to 5, and the next createAmazonView takes the AdMob
                    // branch directly.
                    removeAmazonViewAndCreateAdMob();
                    loadNextAd();
                }

                @Override
                public void onAdLoaded(Ad ad, AdProperties adProperties) {
                    if (s_isDebugLogging) {
                        Log.e("DalvaliaAmazonAdInfo", "banner onAdLoaded");
                    }

                    // Resetting here means only failures in a row count toward the limit. Removing
                    // the AdMob banner left by an earlier fallback keeps a single banner on
                    // screen.
                    s_amazonBannerFailCounter = 0;
                    removeAdMobView();
                }
            });

            // The width is 320 dp converted to pixels by display density, so a density of 2.0
            // gives 640 px. With only RIGHT gravity in the content FrameLayout, the banner sits at
            // the top-right corner.
            FrameLayout.LayoutParams amazonViewParams = new FrameLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,320,UnityPlayer.currentActivity.getResources().getDisplayMetrics()),
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT);

            UnityPlayer.currentActivity.addContentView(s_amazonBannerView, amazonViewParams);
        } else {
            // Past the limit, each request still goes through the counter increment and makes sure
            // an AdMob banner exists.
            removeAmazonViewAndCreateAdMob();
        }
    }

    private static void removeAmazonView() {
        if (s_amazonBannerView != null) {
            ((ViewGroup) s_amazonBannerView.getParent()).removeView(s_amazonBannerView);
            s_amazonBannerView.destroy();
            s_amazonBannerView = null;
        }
    }

    /**
     * Once the counter reaches the limit, every later call keeps it at or above the limit, so
     * Amazon banners return only if the counter is reset elsewhere.
     */
    private static void removeAmazonViewAndCreateAdMob() {
        ++s_amazonBannerFailCounter;
        removeAmazonView();
        createAdMobView();
    }

    private static void initializeAdMobAds() {
        // The interstitial is built with the activity itself; onDestroy clears this reference.
        s_adMobInterstitialAd = new InterstitialAd(UnityPlayer.currentActivity);
        s_adMobInterstitialAd.setAdUnitId(s_adMobInterstitialID);
        s_adMobInterstitialAd.loadAd(GetAdMobAdRequest());
        s_adMobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                if (s_isDebugLogging) {
                    Log.e("DalvaliaAdMobInfo", "interstitial onAdLoaded");
                }
            }

            @Override
            public void onAdOpened() {
                if (s_isDebugLogging) {
                    Log.e("DalvaliaAdMobInfo", "interstitial onAdOpened");
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (s_isDebugLogging) {
                    Log.e("DalvaliaAdMobInfo", "interstitial onAdLeftApplication");
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (s_isDebugLogging) {
                    Log.e("DalvaliaAdMobInfo", "interstitial onAdFailedToLoad " + errorCode);
                }
            }

            @Override
            public void onAdClosed() {
                if (s_isDebugLogging) {
                    Log.e("DalvaliaAdMobInfo", "interstitial onAdClosed");
                }

                // Reloading after each close keeps an ad ready for the next showInterstitialAd
                // fallback.
                s_adMobInterstitialAd.loadAd(GetAdMobAdRequest());
            }
        });
    }

    private static void initializeAmazonAds() {
        try {
            // If the key is rejected, the counter is pinned at the limit so banners go straight to
            // AdMob; the Amazon interstitial is still created.
            AdRegistration.setAppKey(s_amazonID);
        } catch (Exception ex) {
            s_amazonBannerFailCounter = AMAZON_BANNER_MAX_FAIL_COUNT;
        }

        s_amazonInterstitialAd = new com.amazon.device.ads.InterstitialAd(UnityPlayer.currentActivity);
        s_amazonInterstitialAd.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                if (s_isDebugLogging) {
                    Log.e("DalvaliaAmazonAdInfo", "interstitial onAdLoaded");
                }
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError error) {
                if (s_isDebugLogging) {
                    Log.e("DalvaliaAmazonAdInfo", "interstitial onAdFailedToLoad " + error.getCode());
                }
            }

            @Override
            public void onAdExpanded(Ad ad) {
                if (s_isDebugLogging) {
                    Log.e("DalvaliaAmazonAdInfo", "interstitial onAdExpanded");
                }
            }

            @Override
            public void onAdDismissed(Ad ad) {
                if (s_isDebugLogging) {
                    Log.e("DalvaliaAmazonAdInfo", "interstitial onAdDismissed");
                }

                // Reloading after each dismissal keeps an Amazon ad ready for the next
                // showInterstitialAd.
                s_amazonInterstitialAd.loadAd();
            }

            @Override
            public void onAdCollapsed(Ad ad) {
                if (s_isDebugLogging) {
                    Log.e("DalvaliaAmazonAdInfo", "interstitial onAdCollapsed");
                }
            }
        });

        // Preloading here lets the first showInterstitialAd call show an Amazon ad without
        // waiting.
        s_amazonInterstitialAd.loadAd();
    }

    /**
     * A new request is built for every AdMob banner and interstitial load, each with the same
     * gender targeting.
     */
    private static AdRequest GetAdMobAdRequest() {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        requestBuilder.setGender(AdRequest.GENDER_MALE);

        return requestBuilder.build();
    }

}
