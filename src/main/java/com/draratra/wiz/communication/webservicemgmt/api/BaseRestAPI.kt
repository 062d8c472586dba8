/*
 * call joins apiBaseUrl and the path and reads the access token on the calling thread. It then
 * sends the body as JSON and parses the reply with Gson into the given Type. The outcome is held
 * as a closure and posted once. The API objects only choose method, path, body and result type.
 */
package com.draratra.wiz.communication.webservicemgmt.api

import android.os.Handler
import android.os.Looper
import com.draratra.wiz.application.Wiz
import com.draratra.wiz.communication.dto.`in`.ErrorInDto
import com.draratra.wiz.managers.TokenManager
import com.draratra.wiz.utils.constants.NetworkConstants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * JSON over HTTP to the server at [NetworkConstants.WEB.apiBaseUrl]. Requests run on a background
 * executor; callbacks run on the main thread.
 */
open class BaseRestAPI {

    /**
     * A reply: onSuccess with the parsed body; onFailure when the server could not be reached, or
     * when it answered an error with a message to show; onError with the HTTP status otherwise.
     */
    abstract class CallbackTaoAPI<T> {
        open fun onSuccess(obj: T?) {}
        open fun onError(errorCode: Int) {}
        open fun onFailure(errorInDto: ErrorInDto?) {}
    }

    companion object {
        val gson = Gson()
        private val executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }

        /**
         * The reified TypeToken keeps generic arguments, so List<HomeInDto> parses into HomeInDto
         * items rather than raw maps.
         */
        inline fun <reified T> jsonType(): Type = object : TypeToken<T>() {}.type

        fun <T> call(method: String, path: String, body: Any?, type: Type, callback: CallbackTaoAPI<T>?) {
            val url = NetworkConstants.WEB.apiBaseUrl + path
            // No stored token means no Authorization header is sent.
            val token = TokenManager(Wiz.sSharedPreferences, NetworkConstants.WEB).accessToken
            executor.execute {
                val deliver: () -> Unit = try {
                    val c = URL(url).openConnection() as HttpURLConnection
                    // HttpURLConnection has no PATCH; the server honours the override header.
                    c.requestMethod = if (method == "PATCH") "POST" else method
                    // The override header goes with every method, so a GET also carries
                    // X-HTTP-Method-Override: GET.
                    c.setRequestProperty("X-HTTP-Method-Override", method)
                    c.setRequestProperty("Content-Type", "application/json")
                    c.connectTimeout = 10_000
                    c.readTimeout = 15_000
                    token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
                    if (body != null) {
                        c.doOutput = true
                        c.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
                    }
                    val status = c.responseCode
                    // A failed reply may have no error stream, which leaves text null.
                    val text = (if (status < 400) c.inputStream else c.errorStream)?.bufferedReader()?.use { it.readText() }
                    if (status < 400) {
                        // Gson gives null for a null or empty body, so onSuccess can receive null.
                        val result: T? = gson.fromJson(text, type)
                        ({ callback?.onSuccess(result) })
                    } else {
                        // A 404 with {"code":404,"message":"Not found"} goes to onFailure, while a
                        // 500 with an HTML page does not parse and goes to onError(500).
                        val error = runCatching { gson.fromJson(text, ErrorInDto::class.java) }.getOrNull()
                        if (error?.message != null) ({ callback?.onFailure(error) }) else ({ callback?.onError(status) })
                    }
                } catch (e: Exception) {
                    // A connection, timeout or success-body parsing failure becomes an ErrorInDto
                    // with no code and the exception text as its message.
                    val error = ErrorInDto(null, e.toString())
                    ({ callback?.onFailure(error) })
                }
                Handler(Looper.getMainLooper()).post(deliver)
            }
        }
    }
}
