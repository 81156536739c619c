/*
 * Both public entry points lead to show and differ only in the boolean put in the admob extra that
 * AdPleaseWaitActivity receives.
 */
package com.calvenex.video.recovery.admodule;

import android.app.Activity;
import android.content.Intent;

import com.calvenex.video.recovery.MyApplication;
import com.calvenex.video.recovery.utilities.AppSharedPrefs;

public class ShowInterstitial {

    public static void showAdmobInter(Activity activity) {
        show(activity, true);
    }

    public static void showInterstitial(Activity activity) {
        show(activity, false);
    }

    /**
     * Premium users see no ads. Otherwise, with an interstitial ready, the please-wait screen opens
     * and shows it after its short wait.
     */
    private static void show(Activity activity, boolean admob) {
        // The premium flag is read from preferences on each call, so a purchase stored with
        // setpremium takes effect on the next attempt without a restart.
        if (new AppSharedPrefs(activity).getpremium() || !MyApplication.isInterstitialReady()) {
            return;
        }
        Intent intent = new Intent(activity, AdPleaseWaitActivity.class);
        intent.putExtra("admob", admob);
        activity.startActivity(intent);
    }
}
