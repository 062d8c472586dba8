/*
 * Maps each home and invite operation to an HTTP method and a path under homes, all through
 * BaseRestAPI.call, so the callbacks arrive on the main thread.
 */
package com.draratra.wiz.communication.webservicemgmt.api

import com.draratra.wiz.communication.dto.`in`.HomeInDto
import com.draratra.wiz.communication.dto.`in`.InviteInDto

object HomeRestAPI : BaseRestAPI() {
    /**
     * jsonType keeps the element type, so each list item parses as a HomeInDto.
     */
    fun getHomes(cb: CallbackTaoAPI<List<HomeInDto>>) = call("GET", "homes", null, jsonType<List<HomeInDto>>(), cb)
    fun getHome(id: Int, cb: CallbackTaoAPI<HomeInDto>) = call("GET", "homes/$id", null, HomeInDto::class.java, cb)
    fun createHome(name: String, cb: CallbackTaoAPI<HomeInDto>) =
        call("POST", "homes", mapOf("name" to name), HomeInDto::class.java, cb)
    fun joinHome(code: String, cb: CallbackTaoAPI<HomeInDto>) =
        call("POST", "homes/join", mapOf("code" to code), HomeInDto::class.java, cb)
    /**
     * The fields map is sent as given, so mapOf("name" to "Kitchen") sends {"name":"Kitchen"}.
     * PATCH travels as POST with the override header.
     */
    fun updateHome(id: Int, fields: Map<String, Any?>, cb: CallbackTaoAPI<HomeInDto>) =
        call("PATCH", "homes/$id", fields, HomeInDto::class.java, cb)
    /**
     * The reply is parsed as Any, so the caller gets no typed content.
     */
    fun deleteHome(id: Int, cb: CallbackTaoAPI<Any>) = call("DELETE", "homes/$id", null, Any::class.java, cb)
    fun updateHomeUser(homeId: Int, homeUserId: Int, roleId: Int, cb: CallbackTaoAPI<HomeInDto>) =
        call("PATCH", "homes/$homeId/users/$homeUserId", mapOf("role_id" to roleId), HomeInDto::class.java, cb)
    fun removeHomeUser(homeId: Int, homeUserId: Int, cb: CallbackTaoAPI<HomeInDto>) =
        call("DELETE", "homes/$homeId/users/$homeUserId", null, HomeInDto::class.java, cb)
    fun createInvite(homeId: Int, name: String, roleId: Int, expiresAt: Long?, cb: CallbackTaoAPI<InviteInDto>) =
        call("POST", "homes/$homeId/invites", mapOf("name" to name, "role_id" to roleId, "expires_at" to expiresAt),
            InviteInDto::class.java, cb)
    fun getInvites(homeId: Int, cb: CallbackTaoAPI<List<InviteInDto>>) =
        call("GET", "homes/$homeId/invites", null, jsonType<List<InviteInDto>>(), cb)
}
