/*
 * Reads and gathers ad consent through the User Messaging Platform. Both properties ask
 * ConsentInformation on every access, so they reflect the outcome of the latest gatherConsent.
 * gatherConsent runs two asynchronous steps in order, the consent info update and then the form.
 * onComplete receives either the form's error, null when there is none, or the update's error.
 */
package com.calvenex.video.recovery.admodule

import android.app.Activity
import android.content.Context

import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * Wraps the User Messaging Platform. The consent state lives in the platform's ConsentInformation,
 * so every instance sees the same state.
 */
class GoogleMobileAdsConsentManager private constructor(context: Context) {
    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(context)

    val canRequestAds: Boolean
        get() = consentInformation.canRequestAds()

    val isPrivacyOptionsRequired: Boolean
        get() = consentInformation.privacyOptionsRequirementStatus ==
            ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    /**
     * Updates the consent info, shows the consent form when one is required, and then reports the
     * error, if any, to onComplete.
     */
    fun gatherConsent(activity: Activity, onComplete: (FormError?) -> Unit) {
        consentInformation.requestConsentInfoUpdate(
            activity,
            ConsentRequestParameters.Builder().build(),
            { UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError -> onComplete(formError) } },
            { requestError -> onComplete(requestError) })
    }

    companion object {
        /**
         * The application context is used, so an instance holds no Activity reference even when an
         * Activity is passed in, as AdsTest does.
         */
        fun getInstance(context: Context) = GoogleMobileAdsConsentManager(context.applicationContext)
    }
}
