/*
 * Binds the premium feature list to grid tiles: each holder inflates ItemPremiumBinding, loads the
 * model's drawable into imgBtn through Glide and sets the title from name. The list is kept as
 * given and read by position, and its size is the item count.
 */
package com.calvenex.video.recovery.ui.activities.premium.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.calvenex.video.recovery.databinding.ItemPremiumBinding
import com.calvenex.video.recovery.ui.activities.premium.models.PremiumModel

class PremiumAdapter(val list: List<PremiumModel>) : RecyclerView.Adapter<PremiumAdapterViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PremiumAdapterViewHolder {
        val binding = ItemPremiumBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PremiumAdapterViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PremiumAdapterViewHolder, position: Int) {
        // Glide loads the drawable resource asynchronously into the recycled image view.
        Glide.with(holder.itemView.context).load(list.get(position).drawable).into(holder.binding.imgBtn)
        holder.binding.title.text = list.get(position).name
    }

    override fun getItemCount() = list.size
}
