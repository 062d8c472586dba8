/*
 * The reply is kept in a volatile field, so getInfo can read it from any thread once the
 * main-thread callback has stored it.
 */
package com.draratra.wiz.communication.webservicemgmt.api

import com.google.gson.JsonElement
import kotlin.reflect.KClass

/** The server's status info, fetched at start and kept for synchronous reads. */
object StatusRestAPI : BaseRestAPI() {
    @Volatile private var info: JsonElement? = null

    fun fetchInfo() = call("GET", "status/info", null, JsonElement::class.java, object : CallbackTaoAPI<JsonElement>() {
        // Only a success replaces info, so a failed fetch leaves the previous value. getInfo
        // parses that value again on every read.
        override fun onSuccess(obj: JsonElement?) { info = obj }
    })

    /** The last fetched info read as [kClass], or null before the first answer. */
    fun <T : Any> getInfo(kClass: KClass<T>): T? = info?.let { gson.fromJson(it, kClass.java) }
}
