/*
 * Builds a function that writes one HTTP exchange to Logger: request headers and body, then
 * response status, URL and body, in blocks split by separator lines.
 */
package pl.quamerio.push.http.interceptor

import org.json.JSONObject
import pl.quamerio.push.Logger
import pl.quamerio.push.http.Request
import pl.quamerio.push.http.Response

val loggerInterceptor: (Request, Response) -> Unit = { request, response ->

    with(Logger) {
        info("- - - - - - - - - - - - -")

        info("Request")
        info("Headers" + request.headers.toString())

        // A body that parses as a JSON object is printed with a three-space indent; anything else
        // lands in the catch and is logged as plain text.
        try {
            val jsonObject = JSONObject(request.body.toString())
            info("Body: ${jsonObject.toString(3)}")
        } catch (ignored: Exception) {
            info("Body: ${request.body.toString()}")
        }

        info("- - - - - - - - - - - - -")
        info("Response")
        info("HTTP Status code: ${response.status} | ${response.url}")
        info("Body:")

        info(response.body ?: "")
        info("- - - - - - - - - - - - -")
    }
}
