/*
 * Turns pairing analytics into REST calls: the start and light-method AP events go to
 * pairingStart, pairing end goes to pairingEnd, and every other event is ignored. The payload must
 * carry a JSON PairingOutDto under the DATA key. Both calls share one callback that adds no
 * handling of its own.
 */
package com.draratra.wiz.analytic.strategies

import com.google.gson.Gson
import com.draratra.wiz.analytic.AnalyticEvents
import com.draratra.wiz.analytic.data.PayloadKey
import com.draratra.wiz.communication.dto.`in`.UpdateInDto
import com.draratra.wiz.communication.dto.out.PairingOutDto
import com.draratra.wiz.communication.webservicemgmt.api.BaseRestAPI
import com.draratra.wiz.communication.webservicemgmt.api.RoomRestAPI

class APIAnalyticStrategyImpl : AnalyticStrategy {
    val callback: BaseRestAPI.CallbackTaoAPI<UpdateInDto<Boolean>> =
        object : BaseRestAPI.CallbackTaoAPI<UpdateInDto<Boolean>>() {}
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
    }

    override fun send(analyticEvents: AnalyticEvents, data: Map<String, String>) {
        when (analyticEvents) {
            AnalyticEvents.PAIRING_START, AnalyticEvents.PAIRING2_LIGHT_METHOD_AP -> sendPairingStart(mapToOutDto(data))
            AnalyticEvents.PAIRING_END -> sendPairingEnd(mapToOutDto(data))
            else -> {}
        }
    }

    private fun mapToOutDto(data: Map<String, String>): PairingOutDto {
        // Only the DATA entry is read; other payload keys are not sent by this strategy.
        return Gson().fromJson(data[PayloadKey.DATA.key], PairingOutDto::class.java)
    }

    private fun sendPairingStart(outDto: PairingOutDto) {
        RoomRestAPI.pairingStart(
            outDto, callback
        )
    }

    private fun sendPairingEnd(outDto: PairingOutDto) {
        RoomRestAPI.pairingEnd(
            outDto = outDto, callback = callback
        )
    }
}
