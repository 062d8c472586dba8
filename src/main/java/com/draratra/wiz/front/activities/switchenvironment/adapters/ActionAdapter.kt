/*
 * Backs a list view with AlarmNextAction values, showing each value's string resource as the row
 * text. Rows are inflated once and then recycled. A ViewHolder stored in each row's tag keeps the
 * TextView lookup, so rebinding only updates the text.
 */
package com.draratra.wiz.front.activities.switchenvironment.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.data.enums.types.AlarmNextAction

/**
 * getCount and getItem both read data, so positions always index into the current list.
 */
class ActionAdapter(context: Context, var data: List<AlarmNextAction> ) : BaseAdapter() {

    class ViewHolder {
        internal lateinit  var tvActionName : TextView
    }

    private val mLayoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getItem(position: Int): AlarmNextAction {
        return data[position]
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getView(position: Int, v: View?, viewGroup: ViewGroup): View? {
        var view = v
        val holder: ViewHolder

        // A null convertView means a new row is inflated and its holder is attached as the tag. A
        // recycled row reuses the holder it already carries.
        if (view == null) {
            holder = ViewHolder()
            view = mLayoutInflater.inflate(R.layout.action_name_list_item, viewGroup, false)
            if (view != null)
            {
                holder.tvActionName = view.findViewById(R.id.tv_actionname)
                view.tag = holder
            }
        }
        else {

            holder = view.tag as ViewHolder
        }

        // Resolves the action's stringResId through Wiz.getString on every bind, because a
        // recycled row may still show a different action.
        holder.tvActionName.text = Wiz.getString(data[position].stringResId)
        return view
    }

    /**
     * Row ids are the positions, so they are unique only within the current list order.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
