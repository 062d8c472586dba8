/*
 * Shows every room type in a grid and marks the one matching the room loaded from the local room
 * DAO. On a tap it moves the mark at once and sends the new type id to the server through
 * HomeManager. Only a failure reports back, as a toast.
 */
package com.draratra.wiz.front.activities.myrooms.content_fragment.E_roomsettings

import android.os.Bundle
import android.view.View
import android.widget.GridView
import com.draratra.wiz.R
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.comcontrollers.CommandCallback
import com.draratra.wiz.data.entities.WizRoomEntity
import com.draratra.wiz.data.enums.types.RoomTypeEnum
import com.draratra.wiz.front.activities.ContentFragment
import com.draratra.wiz.front.activities.myrooms.content_fragment.E_roomsettings.adapter.RoomIconAdapter
import com.draratra.wiz.managers.HomeManager
import com.draratra.wiz.utils.Constants

/** A room's settings: the room icon, picked from the room types. */
class RoomSettingsFragment : ContentFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_room_settings

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If no stored room has the id from the arguments, the view is left without an adapter or
        // listener.
        val room = Wiz.roomDao.getById(requireArguments().getInt(ARG_ROOM_ID)) ?: return
        activity?.title = room.name
        val types = RoomTypeEnum.values().toList()
        val adapter = RoomIconAdapter(layoutInflater, types)
        // A type that is not in the list gives indexOf -1, which coerceAtLeast(0) turns into 0; so
        // an unknown typeId marks the first type.
        adapter.setSelected(types.indexOf(RoomTypeEnum.fromId(room.typeId)).coerceAtLeast(0))
        (view as GridView).adapter = adapter
        view.setOnItemClickListener { _, _, position, _ ->
            adapter.setSelected(position)
            adapter.notifyDataSetChanged()
            HomeManager.updateRoom(room.id!!, mapOf("type_id" to types[position].id), object : CommandCallback<WizRoomEntity>() {
                override fun onError(errorCode: Constants.WizStatusCode?) = failed()
                override fun onFailure(msg: String?) = failed()
                fun failed() {
                    // The answer can arrive after the fragment has left its activity, so the toast
                    // is shown only while it is still added.
                    if (isAdded) showToastMessage(R.string.General_Error)
                }
            })
        }
    }

    companion object {
        const val ARG_ROOM_ID = "room_id"
    }
}
