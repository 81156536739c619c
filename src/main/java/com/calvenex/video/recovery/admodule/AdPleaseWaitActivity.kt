/*
 * Shows a waiting screen for one second, then shows an interstitial through MyApplication and
 * closes itself; the boolean "admob" extra chooses between showInterstitialAdmobOnly and
 * showInterstitial.
 */
package com.calvenex.video.recovery.admodule

import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AppCompatActivity

import com.calvenex.video.recovery.MyApplication
import com.calvenex.video.recovery.R

class AdPleaseWaitActivity : AppCompatActivity() {

    /**
     * Back is swallowed so the user cannot leave before the delayed ad call runs.
     */
    override fun onBackPressed() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ads_please_wait)

        // A missing extra reads as false, so the general showInterstitial path runs.
        if (intent.getBooleanExtra("admob", false)) {
            Handler(Looper.getMainLooper()).postDelayed({
                MyApplication.showInterstitialAdmobOnly(this);
                finish()
            }, 1000)
        } else{
            Handler(Looper.getMainLooper()).postDelayed({
                MyApplication.showInterstitial(this);
                finish()
            }, 1000)
        }

    }
}
