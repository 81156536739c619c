/*
 * Keeps the premium flag in appPrefs. apply() saves in the background while reads see the new
 * value at once, and an unset flag reads as false.
 */
package com.calvenex.video.recovery.utilities

import android.content.Context

class AppSharedPrefs(context: Context) {
    private val preferences = context.getSharedPreferences("appPrefs", Context.MODE_PRIVATE)

    fun setpremium(premium: Boolean) {
        preferences.edit().putBoolean("premium", premium).apply()
    }

    fun getpremium(): Boolean = preferences.getBoolean("premium", false)
}
