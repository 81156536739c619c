/*
 * Keeps the item binding so the adapter reaches imgBtn and title directly, with no further
 * lookups.
 */
package com.calvenex.video.recovery.ui.activities.premium.adapters

import androidx.recyclerview.widget.RecyclerView

import com.calvenex.video.recovery.databinding.ItemPremiumBinding

class PremiumAdapterViewHolder(val binding: ItemPremiumBinding) : RecyclerView.ViewHolder(binding.root)
