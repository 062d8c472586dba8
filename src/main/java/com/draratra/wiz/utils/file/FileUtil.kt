/*
 * Reads an asset file whole as text; an open or read failure is logged and yields null instead of
 * throwing.
 */
package com.draratra.wiz.utils.file

import android.content.Context
import com.draratra.wiz.utils.log.logCrashlyticsException
import java.io.IOException

object FileUtil {
    fun loadFileFromAsset(context: Context, path: String): String? = try {
        context.assets.open(path).bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        logCrashlyticsException(e)
        null
    }
}
