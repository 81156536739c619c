/*
 * Presents the premium offer: a three-column grid of feature tiles, a subscribe button that starts
 * a purchase through BillingProcessor, and two exits that continue with ads. onCreate builds the
 * consent manager and preferences before billing, the grid and the listeners, because the billing
 * callbacks and click handlers read them. A successful purchase only stores the premium flag in
 * AppSharedPrefs. Leaving goes through goToHomeScreen, which either just finishes or opens
 * HomeActivity with an interstitial, depending on the fromSaveBottomSheet extra. When ads cannot
 * yet be requested, the consent form is gathered first and navigation waits for its callback.
 */
package com.calvenex.video.recovery.ui.activities.premium

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.PurchaseInfo
import com.calvenex.video.recovery.R
import com.calvenex.video.recovery.admodule.GoogleMobileAdsConsentManager
import com.calvenex.video.recovery.admodule.ShowInterstitial
import com.calvenex.video.recovery.databinding.PremiumActivityBinding
import com.calvenex.video.recovery.ui.activities.home.HomeActivity
import com.calvenex.video.recovery.ui.activities.premium.adapters.PremiumAdapter
import com.calvenex.video.recovery.ui.activities.premium.models.PremiumModel
import com.calvenex.video.recovery.utilities.AppSharedPrefs
import com.google.android.ump.FormError

import java.util.ArrayList

import timber.log.Timber

class PremiumActivity : AppCompatActivity() {
    private lateinit var binding: PremiumActivityBinding
    private lateinit var appAppSharedPreferences: AppSharedPrefs
    private lateinit var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager

    /**
     * Stays null until populateRecycleView reads the intent extra; goToHomeScreen unwraps it with
     * !!, so that read must happen in onCreate before any click can arrive.
     */
    private var fromSaveBottomSheet: Boolean? = null
    /**
     * Set true once the billing callback reports that initialization finished.
     */
    private var readyToPurchase = false
    /**
     * Created in initBilling and released in onDestroy; the null-safe call in applyForSubscription
     * tolerates it being absent.
     */
    private var bp: BillingProcessor? = null
    /**
     * Product id sent to purchase when the subscribe button is tapped.
     */
    private val PRODUCT_ID = "lifetime_sub_catchy"
    private val LICENSE_KEY =
        "YOUR_LICENSE_KEY"
    private val MERCHANT_ID = "YOUR_MERCHANT_ID"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PremiumActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(this)
        appAppSharedPreferences = AppSharedPrefs(this)

        initBilling()
        populateRecycleView()
        clickListeners()
    }

    private fun initBilling() {

        bp = BillingProcessor(
            this,
            LICENSE_KEY,
            MERCHANT_ID,
            object : BillingProcessor.IBillingHandler {
                // Sets the premium flag for whatever product id is reported; details are not read.
                override fun onProductPurchased(productId: String, details: PurchaseInfo?) {
                    /*
                * Called when the requested product was successfully purchased
                */
                    appAppSharedPreferences.setpremium(true)
                }

                override fun onBillingError(errorCode: Int, error: Throwable?) {
                    /*
                * Called when some billing error occurred
                */
                    Timber.d("billing error " + errorCode)
                }

                override fun onBillingInitialized() {
                    /*
                * Called when BillingProcessor was initialized and it's ready to purchase
                */
                    readyToPurchase = true
                }

                // Only logs the owned product ids; the premium flag is not changed here.
                override fun onPurchaseHistoryRestored() {
                    /*
                * Called when purchase history was restored and the list of all owned products
                * was loaded
                */
                    for (sku in bp!!.listOwnedProducts())
                        Timber.d("Owned Managed Product: $sku")
                }
            })
    }


    private fun populateRecycleView() {
        val premiumModelList: MutableList<PremiumModel> = ArrayList<PremiumModel>()
        // Defaults to false when the extra is absent, so the exits then open HomeActivity.
        fromSaveBottomSheet = intent.getBooleanExtra("fromSaveBottomSheet", false)

        premiumModelList.add(PremiumModel(R.drawable.noads, "No Ads"))
        premiumModelList.add(PremiumModel(R.drawable.stopwatch, "Recover Fast"))
        premiumModelList.add(PremiumModel(R.drawable.support, "Customer Support"))

        val recyclerView: RecyclerView = findViewById(R.id.featuresecyleview)

        // Three spans for three feature tiles, so all of them sit in a single row.
        val layoutManager = GridLayoutManager(this, 3)

        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()

        val mAdapter = PremiumAdapter(premiumModelList)
        recyclerView.adapter = mAdapter
    }

    private fun clickListeners() {
        binding.btnSubscribe.setOnClickListener {
            applyForSubscription()
        }
        binding.tvContinueWithAds.setOnClickListener {

            // Both exits share this check: if consent already allows ad requests, go straight on;
            // otherwise show the form and let its callback navigate.
            if (googleMobileAdsConsentManager.canRequestAds) {
                goToHomeScreen()
            } else {
                showConsentDialog()
            }


        }
        binding.ivBack.setOnClickListener {
            if (googleMobileAdsConsentManager.canRequestAds) {
                goToHomeScreen()
            } else {
                showConsentDialog()
            }
        }
    }

    override fun onBackPressed() {
    }

    private fun goToHomeScreen() {
        // When opened from the save sheet, finishing returns to the screen below; otherwise
        // HomeActivity is started before this one closes.
        if (fromSaveBottomSheet!!) {
            // onBackPressed is a no-op here, so close the screen directly
            finish()
        } else {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
            // Runs after finish is requested, using this activity as the context for the
            // interstitial.
            ShowInterstitial.showAdmobInter(this)
        }
    }

    private fun applyForSubscription() {
        // Does nothing if the billing processor was never created.
        bp?.purchase(this, PRODUCT_ID)
    }


    override fun onDestroy() {
        if (bp != null) {
            bp!!.release()
        }
        super.onDestroy()
    }


    /**
     * Gathers ad consent and continues to the home screen once ads can be requested.
     */
    private fun showConsentDialog() {
        googleMobileAdsConsentManager.gatherConsent(this) { consentError: FormError? ->
            if (consentError != null) {
                // Consent not obtained in current session.

                Timber.d("consent error is ${consentError.errorCode}: ${consentError.message}")
            }

            // invalidateOptionsMenu asks the activity to rebuild its options menu after consent
            // changes.
            if (googleMobileAdsConsentManager.isPrivacyOptionsRequired) {
                invalidateOptionsMenu()
            }

            // If ads still cannot be requested, the user stays on this screen and can tap an exit
            // again.
            if (googleMobileAdsConsentManager.canRequestAds) {
                goToHomeScreen()
            }
        }
    }
}
