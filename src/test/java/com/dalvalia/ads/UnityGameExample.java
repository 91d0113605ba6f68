/*
 * Runs the calls a Unity game would make, in order, against a Robolectric activity. After each
 * call it idles the main looper and prints what windowAds finds in the window. The ad IDs come
 * from system properties, so a run without them passes nulls to initAds. Setting ShadowLog.stream
 * interleaves the activity's and SDKs' log lines with these printouts.
 */
package com.dalvalia.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity game's part: launches the activity and makes the game's static calls, printing
 * after each what the activity's window shows. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    private ActivityController<AdsUnityActivity> controller;

    @Test
    public void playTheGame() {
        // Must be set before the activity is built, or the logs written during setup are not
        // printed.
        ShadowLog.stream = System.out;
        controller = Robolectric.buildActivity(AdsUnityActivity.class).setup();
        AdsUnityActivity.initAds(System.getProperty("amazon.appKey"), System.getProperty("admob.bannerId"),
                System.getProperty("admob.interstitialId"), true);
        show("initAds");
        AdsUnityActivity.showBannerAdTopRight();
        show("showBannerAdTopRight");
        AdsUnityActivity.showInterstitialAd();
        show("showInterstitialAd");
        AdsUnityActivity.showInterstitialAd();
        show("showInterstitialAd");
        AdsUnityActivity.hideBannerAds();
        show("hideBannerAds");
        controller.pause();
        show("pause");
        controller.resume();
        show("resume");
        controller.pause().stop().destroy();
        show("destroy");
    }

    private void show(String call) {
        // Idles first so the loads and layout posted by the call show up in the printout.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(call + ": window shows [" + AdsUnityActivityTest.windowAds(controller.get()) + "]");
    }
}
