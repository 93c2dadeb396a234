/*
 * Describes one HTTP call for HttpClient and is Parcelable, so it can be put into a Bundle or
 * Intent.
 */
package pl.quamerio.push.http

import java.net.URL
import kotlinx.android.parcel.Parcelize
import android.os.Parcelable

@Parcelize
data class Request(
        val url: URL,
        val method: Method,
        val body: String? = null,
        val contentType: String? = null,
        val headers: Map<String, String> = emptyMap()
) : Parcelable
