/*
 * Starts logging and the Mobile Ads SDK when the process is created, and keeps at most one loaded
 * interstitial in a static field the whole app shares. The first load begins in onCreate and the
 * load callback stores the ad. Showing clears the field once the ad is on screen, and dismissal
 * starts the next load, so the cycle runs load, show, dismiss, load. isInterstitialReady reads the
 * same field, which lets ShowInterstitial skip the please-wait screen when nothing is loaded.
 */
package com.calvenex.video.recovery;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import timber.log.Timber;

public class MyApplication extends Application {

    // Google's published test unit for interstitials.
    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    private static MyApplication instance;
    private static InterstitialAd interstitialAd;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before loadInterstitial, which uses instance as its Context; later loads run
        // from ad callbacks that have no Context of their own.
        instance = this;
        // Timber.d calls across the app log nothing until a tree is planted.
        Timber.plant(new Timber.DebugTree());
        MobileAds.initialize(this);
        loadInterstitial();
    }

    private static void loadInterstitial() {
        InterstitialAd.load(instance, INTERSTITIAL_AD_UNIT_ID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }
                });
    }

    public static boolean isInterstitialReady() {
        return interstitialAd != null;
    }

    /**
     * AdMob is the only ad network, so both calls show the loaded AdMob interstitial.
     */
    public static void showInterstitial(Activity activity) {
        showInterstitialAdmobOnly(activity);
    }

    /**
     * Shows the loaded interstitial, if any; the next one is loaded once it is dismissed.
     */
    public static void showInterstitialAdmobOnly(Activity activity) {
        if (interstitialAd == null) {
            return;
        }
        // The callback is attached before show so that the showed and dismissed events of this ad
        // reach it.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Cleared as soon as the ad is on screen, so a later call finds no ad and
                // isInterstitialReady reports false until the next load finishes.
                interstitialAd = null;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                loadInterstitial();
            }
        });
        interstitialAd.show(activity);
    }
}
