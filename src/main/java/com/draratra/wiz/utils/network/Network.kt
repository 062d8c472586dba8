/*
 * Reports whether the active network is connected; when there is no active network, the result is
 * false rather than null.
 */
package com.draratra.wiz.utils.network

import android.content.Context
import android.net.ConnectivityManager

object Network {
    fun hasInternetConnection(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
