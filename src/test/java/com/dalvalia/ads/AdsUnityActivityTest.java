/*
 * Drives AdsUnityActivity's static ad calls under Robolectric and checks the results in two ways:
 * by the log messages written under the Dalvalia tags, and by walking the window's view tree
 * through windowAds. The stubbed ad SDKs decide whether a load succeeds by reading the
 * ConnectivityManager, so tests switch the network off and on through its shadow. The stubs post
 * their results to the main looper, so each call is followed by idle() before anything is checked.
 * The banners and the Amazon failure counter are static, so every test first resets them.
 */
package com.dalvalia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsUnityActivityTest {
    private ActivityController<AdsUnityActivity> controller;
    private NetworkInfo connected;

    @Before
    public void startFresh() {
        controller = Robolectric.buildActivity(AdsUnityActivity.class).setup();
        // Keeps the network the emulated device starts with, so a test can restore it after
        // setting the active network to null.
        connected = connectivity().getActiveNetworkInfo();
        AdsUnityActivity.hideBannerAds();
        // The failure counter is set through reflection so each test counts Amazon banner failures
        // from zero.
        ReflectionHelpers.setStaticField(AdsUnityActivity.class, "s_amazonBannerFailCounter", 0);
        // Runs whatever the reset calls posted before the test body starts.
        idle();
    }

    @Test
    public void startsAsTheFullScreenUnityActivity() {
        Activity activity = controller.get();
        // UnityPlayer.currentActivity is set by the stub UnityPlayerActivity's onCreate, so the
        // same instance shows the activity ran that onCreate.
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals("com.dalvalia.ads", activity.getPackageName());
        assertNull(activity.getActionBar());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void initAdsLoadsBothInterstitialsAndLogsOnlyWithDebugLogging() {
        // With debug logging off, even a successful load leaves the Amazon tag empty; the second
        // init, with logging on, must then log both loads.
        AdsUnityActivity.initAds("amazon-key", "banner-id", "interstitial-id", false);
        idle();
        assertTrue(ShadowLog.getLogsForTag("DalvaliaAmazonAdInfo").isEmpty());
        init("amazon-key");
        assertTrue(logged("DalvaliaAmazonAdInfo", "interstitial onAdLoaded"));
        assertTrue(logged("DalvaliaAdMobInfo", "interstitial onAdLoaded"));
    }

    @Test
    public void showInterstitialAdShowsAmazonFirstThenAdMob() {
        init("amazon-key");
        // The stub Amazon interstitial is ready once per load, so the first call is dismissed at
        // once and the second finds Amazon not ready and goes on to AdMob.
        AdsUnityActivity.showInterstitialAd();
        AdsUnityActivity.showInterstitialAd();
        idle();
        assertTrue(logged("DalvaliaAmazonAdInfo", "interstitial onAdDismissed"));
        assertTrue(logged("DalvaliaAdInfo", "failed to show amazon interstitial ad!"));
        assertTrue(logged("DalvaliaAdMobInfo", "interstitial onAdClosed"));
    }

    @Test
    public void showInterstitialAdDoesNothingBeforeInitAndRequestsBothWhenNeitherIsReady() {
        // A null Amazon interstitial stands for "initAds not called yet", and the call must then
        // log nothing under any Dalvalia tag.
        ReflectionHelpers.setStaticField(AdsUnityActivity.class, "s_amazonInterstitialAd", null);
        AdsUnityActivity.showInterstitialAd();
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.tag.startsWith("Dalvalia")));
        // With no network both loads in init fail, so neither interstitial is ready; the network
        // is restored so the loads requested by the show call succeed.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        init("amazon-key");
        shadowOf(connectivity()).setActiveNetworkInfo(connected);
        AdsUnityActivity.showInterstitialAd();
        idle();
        assertTrue(logged("DalvaliaAdInfo", "failed to show AdMob interstitial ad (not loaded)!"));
        assertTrue(logged("DalvaliaAmazonAdInfo", "interstitial onAdLoaded"));
        assertTrue(logged("DalvaliaAdMobInfo", "interstitial onAdLoaded"));
    }

    @Test
    public void showBannerAdTopRightShowsAnAmazonBannerTopRight() {
        init("amazon-key");
        showBanners(1);
        // An Amazon banner is placed with gravity RIGHT and no TOP bit, while an AdMob banner gets
        // RIGHT|TOP from its LinearLayout.
        assertEquals("AdLayout 320 px wide, gravity RIGHT", windowAds(controller.get()));
        assertTrue(logged("DalvaliaAmazonAdInfo", "banner onAdLoaded"));
    }

    @Test
    public void showBannerAdTopRightWithoutIdsLogsAndAddsNothing() {
        AdsUnityActivity.initAds("amazon-key", null, "interstitial-id", false);
        showBanners(1);
        assertTrue(logged("DalvaliaAdInfo", "showAdsTopRight, ad network IDs not set!"));
        assertEquals("", windowAds(controller.get()));
    }

    @Test
    public void anAmazonKeyThatCannotBeSetLeavesTheCornerToAdMob() {
        // The stub's setAppKey throws on an empty key, so no Amazon banner is ever tried.
        init("");
        showBanners(1);
        assertEquals("AdView 320 px wide, gravity RIGHT|TOP", windowAds(controller.get()));
        assertTrue(ShadowLog.getLogsForTag("DalvaliaAmazonAdInfo").stream().noneMatch(log -> log.msg.startsWith("banner")));
    }

    @Test
    public void anAmazonBannerFailureFallsBackToAdMobUntilAmazonLoads() {
        init("amazon-key");
        // With no network the Amazon banner fails and the AdMob fallback is added; its load also
        // fails, so the stub measures it 0 px wide.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        showBanners(1);
        assertEquals("AdView 0 px wide, gravity RIGHT|TOP", windowAds(controller.get()));
        shadowOf(connectivity()).setActiveNetworkInfo(connected);
        showBanners(1);
        assertEquals("AdLayout 320 px wide, gravity RIGHT", windowAds(controller.get()));
    }

    @Test
    public void anAmazonSuccessClearsTheFailuresAndFiveInARowLeaveOnlyAdMob() {
        init("amazon-key");
        // Four failures followed by a success show Amazon, and the success resets the count, so
        // the second run of four does too; five in a row leave AdMob even after the network
        // returns.
        for (int failures : new int[] {4, 4, 5}) {
            shadowOf(connectivity()).setActiveNetworkInfo(null);
            showBanners(failures);
            shadowOf(connectivity()).setActiveNetworkInfo(connected);
            showBanners(1);
            assertEquals(failures < 5 ? "AdLayout 320 px wide, gravity RIGHT" : "AdView 320 px wide, gravity RIGHT|TOP",
                    windowAds(controller.get()));
        }
    }

    @Test
    public void hideBannerAdsRemovesBothBanners() {
        init("amazon-key");
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        showBanners(1);
        shadowOf(connectivity()).setActiveNetworkInfo(connected);
        // No idle here, so the AdLayout added by this call has neither loaded nor been laid out
        // and shows 0 px beside the earlier AdMob fallback.
        AdsUnityActivity.showBannerAdTopRight();
        assertEquals("AdView 0 px wide, gravity RIGHT|TOP; AdLayout 0 px wide, gravity RIGHT", windowAds(controller.get()));
        AdsUnityActivity.hideBannerAds();
        idle();
        assertEquals("", windowAds(controller.get()));
        // The pending Amazon load runs after hideBannerAds and reports nothing, because the stub
        // skips the load once the layout is destroyed.
        assertFalse(logged("DalvaliaAmazonAdInfo", "banner onAdLoaded"));
    }

    @Test
    public void destroyDropsTheBannersSoANewActivityGetsFreshOnes() {
        init("");
        showBanners(1);
        // The full lifecycle runs down to destroy; the new activity must get its own banner rather
        // than one tied to the old window.
        controller.pause().resume().pause().stop().destroy();
        controller = Robolectric.buildActivity(AdsUnityActivity.class).setup();
        showBanners(1);
        assertEquals("AdView 320 px wide, gravity RIGHT|TOP", windowAds(controller.get()));
    }

    /** The ad views in the activity's window: class, width in pixels and gravity. */
    static String windowAds(Activity activity) {
        StringBuilder ads = new StringBuilder();
        describe(activity.getWindow().getDecorView(), ads);
        return ads.toString();
    }

    /**
     * Walks the tree depth first and does not look inside ad views. An AdLayout's gravity comes
     * from its own FrameLayout params, an AdView's from its parent LinearLayout. Example: gravity
     * Gravity.RIGHT|Gravity.TOP (0x35) prints "RIGHT|TOP"; any gravity without both RIGHT bits,
     * such as CENTER_HORIZONTAL, prints "LEFT".
     */
    private static void describe(View view, StringBuilder ads) {
        int gravity;
        if (view instanceof AdLayout) {
            gravity = ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
        } else if (view instanceof AdView) {
            gravity = ((LinearLayout) view.getParent()).getGravity();
        } else {
            // The instanceof test in the loop condition makes a leaf view iterate zero times.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), ads);
            }
            return;
        }
        // Entries are joined with "; " in tree order, so an empty window gives "".
        ads.append(ads.length() > 0 ? "; " : "").append(view.getClass().getSimpleName()).append(' ')
                .append(view.getWidth()).append(" px wide, gravity ")
                .append((gravity & Gravity.RIGHT) == Gravity.RIGHT ? "RIGHT" : "LEFT")
                .append((gravity & Gravity.TOP) == Gravity.TOP ? "|TOP" : "");
    }

    private static void init(String amazonKey) {
        // Debug logging is on, so the log checks in the tests can see the listener messages.
        AdsUnityActivity.initAds(amazonKey, "banner-id", "interstitial-id", true);
        idle();
    }

    /**
     * Idles after every call so each call's posted load finishes before the next; each call then
     * counts as exactly one attempt.
     */
    private static void showBanners(int times) {
        for (int i = 0; i < times; i++) {
            AdsUnityActivity.showBannerAdTopRight();
            idle();
        }
    }

    private ConnectivityManager connectivity() {
        return controller.get().getSystemService(ConnectivityManager.class);
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    /**
     * Runs all runnables posted to the main looper, including the stub SDKs' load and show
     * results.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
