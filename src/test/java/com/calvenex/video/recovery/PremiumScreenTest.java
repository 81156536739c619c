/*
 * Drives PremiumActivity under Robolectric: its three-feature grid, and the subscribe button with
 * no store present. It also covers continuing with ads, which opens HomeActivity and then
 * AdPleaseWaitActivity, the premium case that skips the ad, and the mode used when opened from the
 * save sheet. Purchases are completed by calling the billing handler the activity registered,
 * taken out of private fields by reflection.
 */
package com.calvenex.video.recovery;

import static com.calvenex.video.recovery.TestApp.app;
import static com.calvenex.video.recovery.TestApp.launch;
import static com.calvenex.video.recovery.TestApp.started;
import static com.calvenex.video.recovery.TestApp.startedNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.calvenex.video.recovery.admodule.AdPleaseWaitActivity;
import com.calvenex.video.recovery.ui.activities.home.HomeActivity;
import com.calvenex.video.recovery.ui.activities.premium.PremiumActivity;
import com.calvenex.video.recovery.utilities.AppSharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumScreenTest {

    private static final String HOME = HomeActivity.class.getName();
    private static final String PLEASE_WAIT = AdPleaseWaitActivity.class.getName();

    @Test
    public void launcherShowsThreeFeaturesInThreeColumns() throws Exception {
        Activity activity = launch().get();
        assertTrue(activity instanceof PremiumActivity);
        RecyclerView grid = activity.findViewById(R.id.featuresecyleview);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getChildCount());
        String[] names = {"No Ads", "Recover Fast", "Customer Support"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
    }

    @Test
    public void subscribeLeavesPremiumOffUntilThePurchaseCompletes() throws Exception {
        Activity activity = launch().get();
        activity.findViewById(R.id.btn_subscribe).performClick();
        // With no app store the billing library reports an error, which the screen logs.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("billing error")));
        // The error alone must not grant premium; only the purchase callback below sets the flag.
        assertFalse(new AppSharedPrefs(activity).getpremium());

        // A null PurchaseInfo is enough here: the product id alone turns premium on.
        purchaseHandler(activity).onProductPurchased("lifetime_sub_catchy", null);
        assertTrue(new AppSharedPrefs(activity).getpremium());
    }

    @Test
    public void continueGathersConsentThenOpensHomeAndTheAd() throws Exception {
        Activity first = launch().get();
        first.findViewById(R.id.tv_continue_with_ads).performClick();
        List<Intent> started = started();
        assertEquals(HOME, started.get(0).getComponent().getClassName());
        assertEquals(PLEASE_WAIT, started.get(1).getComponent().getClassName());
        // true is what ShowInterstitial.showAdmobInter puts in this extra.
        assertTrue(started.get(1).getBooleanExtra("admob", false));
        assertTrue(first.isFinishing());

        // Consent is kept: the back arrow on a later start goes straight on.
        Activity second = launch().get();
        second.findViewById(R.id.iv_back).performClick();
        // On the second start the back arrow leads straight to the same two screens, with no
        // consent step between.
        assertEquals(Arrays.asList(HOME, PLEASE_WAIT), startedNames());
    }

    @Test
    public void premiumUserGetsNoAd() throws Exception {
        new AppSharedPrefs(app()).setpremium(true);
        launch().get().findViewById(R.id.tv_continue_with_ads).performClick();
        // Only HomeActivity starts, because ShowInterstitial returns before starting the
        // please-wait screen when getpremium is true.
        assertEquals(Arrays.asList(HOME), startedNames());
    }

    @Test
    public void fromSaveBottomSheetContinueOnlyClosesAndBackDoesNothing() {
        // Built directly rather than through launch, with the extra that switches the screen to
        // its save-sheet mode, where back is ignored and continue only closes it.
        Intent intent = new Intent(app(), PremiumActivity.class).putExtra("fromSaveBottomSheet", true);
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tv_continue_with_ads).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(started().isEmpty());
    }

    /**
     * Reads PremiumActivity's private bp field and then the BillingProcessor's private
     * eventHandler, which holds the handler the activity gave it. Calling onProductPurchased on it
     * acts as a completed purchase without any store.
     */
    private static BillingProcessor.IBillingHandler purchaseHandler(Activity activity) throws Exception {
        Field bp = PremiumActivity.class.getDeclaredField("bp");
        bp.setAccessible(true);
        Field handler = BillingProcessor.class.getDeclaredField("eventHandler");
        handler.setAccessible(true);
        return (BillingProcessor.IBillingHandler) handler.get(bp.get(activity));
    }
}
