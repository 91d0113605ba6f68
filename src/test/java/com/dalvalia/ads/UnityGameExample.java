package com.dalvalia.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;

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
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder line = new StringBuilder(call + ": window shows");
        describe(controller.get().getWindow().getDecorView(), line);
        System.out.println(line);
    }

    private static void describe(View view, StringBuilder line) {
        if (view instanceof AdLayout) {
            line.append(" | AdLayout ").append(view.getWidth()).append(" px wide, gravity ")
                    .append(gravity(((FrameLayout.LayoutParams) view.getLayoutParams()).gravity));
        } else if (view instanceof AdView) {
            line.append(" | AdView ").append(view.getWidth()).append(" px wide, gravity ")
                    .append(gravity(((LinearLayout) view.getParent()).getGravity()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }

    private static String gravity(int gravity) {
        return ((gravity & Gravity.RIGHT) == Gravity.RIGHT ? "RIGHT" : "LEFT")
                + ((gravity & Gravity.TOP) == Gravity.TOP ? "|TOP" : "");
    }
}
