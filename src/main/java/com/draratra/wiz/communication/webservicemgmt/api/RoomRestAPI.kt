/*
 * Sends pairing start and end records and room updates through BaseRestAPI.call; both pairing
 * calls read their reply as UpdateInDto<Boolean>.
 */
package com.draratra.wiz.communication.webservicemgmt.api

import com.draratra.wiz.communication.dto.`in`.UpdateInDto
import com.draratra.wiz.communication.dto.out.PairingOutDto
import com.draratra.wiz.data.entities.WizRoomEntity

object RoomRestAPI : BaseRestAPI() {
    fun pairingStart(outDto: PairingOutDto, callback: CallbackTaoAPI<UpdateInDto<Boolean>>) =
        call("POST", "pairing/start", outDto, jsonType<UpdateInDto<Boolean>>(), callback)

    fun pairingEnd(outDto: PairingOutDto, callback: CallbackTaoAPI<UpdateInDto<Boolean>>) =
        call("POST", "pairing/end", outDto, jsonType<UpdateInDto<Boolean>>(), callback)

    /**
     * Only the given fields are sent, and the reply is parsed straight into WizRoomEntity.
     */
    fun updateRoom(roomId: Int, fields: Map<String, Any?>, callback: CallbackTaoAPI<WizRoomEntity>) =
        call("PATCH", "rooms/$roomId", fields, WizRoomEntity::class.java, callback)
}
