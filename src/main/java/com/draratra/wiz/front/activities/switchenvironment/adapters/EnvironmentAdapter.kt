/*
 * Lists Environment entries and ticks the one equal to Environment.curEnvironment. Rows are
 * recycled through a ViewHolder kept in each row's tag, so findViewById runs only when a row is
 * first inflated. Each bind sets the label, tints the tick with R.color.tao_main_color and then
 * sets the tick's visibility.
 */
package com.draratra.wiz.front.activities.switchenvironment.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.utils.Environment

/**
 * Positions index directly into data, and getItem throws for any position outside it.
 */
class EnvironmentAdapter(context: Context, var data: List<Environment>) : BaseAdapter() {

    class ViewHolder {
        internal lateinit  var tvEnvironmentlabel : TextView
        internal lateinit  var ivTick : ImageView
    }

    private val mLayoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getItem(position: Int): Environment {
        return data[position]
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getView(position: Int, v: View?, viewGroup: ViewGroup): View? {
        var view = v
        val holder: ViewHolder

        // Only newly inflated rows get a holder. A recycled row must carry the holder set here, or
        // the cast below fails.
        if (view == null) {
            holder = ViewHolder()
            view = mLayoutInflater.inflate(R.layout.listitem_environment, viewGroup, false)
            if (view != null)
            {
                holder.tvEnvironmentlabel = view.findViewById(R.id.tvEnvironmentlabel)
                holder.ivTick = view.findViewById(R.id.ivTick)
                view.tag = holder
            }
        }
        else {
            holder = view.tag as ViewHolder
        }

        val envi = data[position]

        holder.tvEnvironmentlabel.text = envi.environment

        // The same tint is applied on every bind, whether the row is new or recycled.
        holder.ivTick.setColorFilter(ResourcesCompat.getColor(Wiz.getResources(), R.color.tao_main_color, null))

        // Matching uses equals against the current environment. A non-matching row uses INVISIBLE
        // rather than GONE, so the tick still takes up space and labels stay aligned across rows.
        holder.ivTick.visibility = if (envi == Environment.curEnvironment)  View.VISIBLE else View.INVISIBLE

        return view
    }

    /**
     * Ids are the list positions, so they change whenever data is replaced or reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
