/*
 * Result of HttpClient.execute: either server data or a captured error with status -1.
 */
package pl.quamerio.push.http

import java.io.InputStream

data class Response(
        val url: String,
        val status: Int = -1,
        val stream: InputStream? = null,
        val headers: Map<String, List<String>> = emptyMap(),
        val error: Throwable? = null
) {
        /**
         * Reads the whole stream as UTF-8 at construction, which leaves the stream consumed.
         */
        val body = stream?.readBytes()?.toString(Charsets.UTF_8)

        /**
         * Only 2xx codes count, so the -1 failure default is never a success.
         */
        fun isSuccess() = status in 200..299
}
