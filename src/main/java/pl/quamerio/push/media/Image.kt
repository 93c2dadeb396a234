/*
 * Downloads an image over HTTP and decodes it into a Bitmap; a non-HTTP URL yields null, and an
 * IOException is logged and also yields null.
 */
package pl.quamerio.push.media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import pl.quamerio.push.Logger

internal fun getIcon(url: String): Bitmap? {
    return try {
        val connection = URL(url).openConnection()
        if (connection is HttpURLConnection) {
            with(connection) {
                doInput = true
                connect()
            }
            // The stream is closed before disconnect runs; decodeStream returns null for data it
            // cannot decode.
            return connection.inputStream.use { BitmapFactory.decodeStream(it) }.also { connection.disconnect() }
        } else null
    } catch (e: IOException) {
        Logger.stackTrace(e)
        null
    }
}
