/*
 * Binds link items to title rows and routes row taps to the click listener.
 */
package com.draratra.wiz.front.activities.AboutWiz

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draratra.wiz.R

class AboutWizListAdapter(private val items: List<ExternalLinkItem>,
                          private val context: Context,
                          private val clickListener: AboutWizItemClickListener) :
    RecyclerView.Adapter<AboutWizListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tvAboutWizItemTitle)
    }

    override fun getItemCount() = items.size

    /**
     * Inflates without attaching, because RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_about_wiz, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTitle.text = items[position].title
        // Reads adapterPosition at tap time, not the bound position, so the link matches the row's
        // current place after list changes.
        holder.itemView.setOnClickListener { clickListener.onItemClick(holder.adapterPosition) }
    }
}
