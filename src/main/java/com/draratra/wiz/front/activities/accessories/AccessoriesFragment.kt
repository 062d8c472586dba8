/*
 * Lists the current home's accessories in a RecyclerView. onViewCreated wires the list to a new
 * AccessoriesModel, listens on its output and then sends one request through its input; each
 * OnAccessoriesUpdated replaces items wholesale and redraws the list. The model's subscriptions
 * live for the view's life and are disposed in onDestroyView.
 */
package com.draratra.wiz.front.activities.accessories

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draratra.wiz.R
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.managers.HomeManager

/**
 * The current home's rooms with their accessories, as AccessoriesModel lists them.
 */
class AccessoriesFragment : ContentFragment() {

    /**
     * Kept so onDestroyView can dispose the model made for the current view.
     */
    private var model: AccessoriesModel? = null
    private var items: List<AccessoryListItem> = emptyList()

    override fun getLayoutResId(): Int = R.layout.fragment_accessories

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rvAccessories = view.findViewById<RecyclerView>(R.id.rvAccessories)
        rvAccessories.layoutManager = LinearLayoutManager(context)
        rvAccessories.adapter = Adapter()
        val model = AccessoriesModel().also { this.model = it }
        // Subscribing before sending the request matters: output is a PublishSubject, so anything
        // emitted before this subscription would be lost.
        model.compositeDisposable.add(model.output.subscribe {
            if (it is AccessoriesModelOutput.OnAccessoriesUpdated) {
                items = it.items
                rvAccessories.adapter?.notifyDataSetChanged()
            }
        })
        // With no current home no request is sent and the list stays empty.
        HomeManager.currentHome?.let { model.input.onNext(AccessoriesModelInput.GetAllAccessoriesInHome(it)) }
    }

    override fun onDestroyView() {
        model?.compositeDisposable?.dispose()
        super.onDestroyView()
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        override fun getItemViewType(position: Int) = items[position].itemType

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Type 3 rows use the divider layout; types 1 and 2 share the accessory row layout.
            val layout = if (viewType == 3) R.layout.item_accessory_divider else R.layout.item_accessory
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            // Divider rows have no icon or name views to fill.
            if (item.itemType == 3) return
            holder.itemView.findViewById<ImageView>(R.id.ivAccessoryIcon).setImageResource(item.iconRes)
            holder.itemView.findViewById<TextView>(R.id.tvAccessoryName).apply {
                text = item.itemName
                // Example: a room header (type 1) is drawn bold, an accessory (type 2) in normal
                // weight.
                setTypeface(null, if (item.itemType == 1) Typeface.BOLD else Typeface.NORMAL)
            }
        }
    }
}
