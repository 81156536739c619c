/*
 * One premium feature card: an Int named drawable and the feature's name.
 */
package com.calvenex.video.recovery.ui.activities.premium.models

data class PremiumModel(val drawable: Int, val name: String)
