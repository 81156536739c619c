/*
 * Checks the ad flow under Robolectric. ShowInterstitial must open the please-wait screen, which
 * shows the loaded interstitial after about one second and then finishes. Consent gathering must
 * complete without a form. loadedAd reads the private static ad field by reflection, so the test
 * can compare ad objects before and after a show.
 */
package com.calvenex.video.recovery;

import static com.calvenex.video.recovery.TestApp.idle;
import static com.calvenex.video.recovery.TestApp.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.calvenex.video.recovery.admodule.AdPleaseWaitActivity;
import com.calvenex.video.recovery.admodule.GoogleMobileAdsConsentManager;
import com.calvenex.video.recovery.admodule.ShowInterstitial;
import com.google.android.ump.FormError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void pleaseWaitScreenShowsTheAdAfterOneSecondAndIgnoresBack() throws Exception {
        // An interstitial must already be loaded, since ShowInterstitial starts nothing when
        // isInterstitialReady is false.
        ShowInterstitial.showInterstitial(TestApp.launch().get());
        List<Intent> intents = started();
        assertEquals(AdPleaseWaitActivity.class.getName(), intents.get(0).getComponent().getClassName());
        Object loadedAd = loadedAd();

        Activity wait = TestApp.start(intents.get(0)).get();
        wait.onBackPressed();
        // 900 ms in, the screen is still open, and 200 ms later it is closing, so the wait ends
        // between 900 and 1100 ms; the back press before it had no effect.
        idle(900);
        assertFalse(wait.isFinishing());
        idle(200);
        assertTrue(wait.isFinishing());
        // The ad was shown and dismissed, so the next one has been loaded in its place.
        assertNotSame(loadedAd, loadedAd());
        assertTrue(MyApplication.isInterstitialReady());
    }

    @Test
    public void consentIsGatheredWithoutFormBeforeAdsMayBeRequested() throws Exception {
        Activity activity = TestApp.launch().get();
        GoogleMobileAdsConsentManager manager = GoogleMobileAdsConsentManager.Companion.getInstance(activity);
        assertFalse(manager.getCanRequestAds());

        // Starts with a placeholder error, so a callback that never ran would fail assertNull; the
        // null seen right after the call also shows the callback ran before gatherConsent
        // returned.
        AtomicReference<FormError> error = new AtomicReference<>(new FormError(0, "not called"));
        manager.gatherConsent(activity, formError -> {
            error.set(formError);
            return kotlin.Unit.INSTANCE;
        });
        assertNull(error.get());
        assertTrue(manager.getCanRequestAds());
        assertFalse(manager.isPrivacyOptionsRequired());
        assertTrue(GoogleMobileAdsConsentManager.Companion.getInstance(activity).getCanRequestAds());
    }

    private static Object loadedAd() throws Exception {
        Field ad = MyApplication.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        return ad.get(null);
    }
}
