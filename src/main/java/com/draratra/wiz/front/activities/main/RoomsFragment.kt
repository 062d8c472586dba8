/*
 * Lists the current home's rooms in a ListView fed by an observable from the room DAO. Each
 * emission clears the adapter and refills it sorted by displayOrder; a tap pushes
 * RoomSettingsFragment for that room onto the back stack. The subscription is made per view and
 * disposed in onDestroyView.
 */
package com.draratra.wiz.front.activities.main

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.data.entities.WizRoomEntity
import com.draratra.wiz.front.activities.BackMenuActivity
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.myrooms.content_fragment.E_roomsettings.RoomSettingsFragment
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.utils.extensions.subscribeWithErrorHandled
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** The current home's rooms, each with its name and icon; a room opens its settings. */
class RoomsFragment : ContentFragment() {
    private var rooms: Disposable? = null

    override fun getLayoutResId(): Int = R.layout.fragment_rooms

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.title = HomeManager.currentHome?.name // back from a room, too
        val adapter = object : ArrayAdapter<WizRoomEntity>(view.context, android.R.layout.simple_list_item_1) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                (super.getView(position, convertView, parent) as TextView).apply {
                    val room = getItem(position)!!
                    text = room.name
                    setCompoundDrawablesWithIntrinsicBounds(room.iconResId, 0, 0, 0)
                }
        }
        (view as ListView).adapter = adapter
        view.setOnItemClickListener { _, _, position, _ ->
            replaceContentFragment(RoomSettingsFragment(), Bundle().apply { putInt(RoomSettingsFragment.ARG_ROOM_ID, adapter.getItem(position)!!.id!!) },
                true, BackMenuActivity.PageTransitionAnimation.SLIDE_HORIZONTAL, null, 0)
        }
        // Null when there is no current home, leaving the list empty.
        rooms = HomeManager.currentHome?.let { Wiz.roomDao.getAllRoomsInHomeAsObservable(it) }
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribeWithErrorHandled { list ->
                adapter.clear()
                // sortedBy is stable, so rooms sharing a displayOrder keep the DAO's order;
                // example: orders 2, 1, 1 show as the two 1s first, in their original order, then
                // 2.
                adapter.addAll(list.sortedBy { it.displayOrder })
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rooms?.dispose()
    }
}
