/*
 * Sends the HTTP request described by a Request through HttpURLConnection and returns the outcome
 * as a Response. It sets up the connection, writes the body, then reads the status, body and
 * headers. If anything fails, it returns a Response that holds the exception rather than throwing.
 */
package pl.quamerio.push.http

import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets
import pl.quamerio.push.extension.empty

class HttpClient {

    fun execute(request: Request): Response {

        // The connection is opened outside the try, so catch and finally can disconnect it; a
        // failure while opening propagates to the caller.
        val connection = connect(request)

        try {
            connection.requestMethod = request.method.value

            request.contentType?.let {
                // Blank content types are skipped so no empty header is sent.
                if (it.isNotBlank()) {
                    connection.setRequestProperty("content-type", it)
                }
            }
            
            request.headers.forEach {
                connection.setRequestProperty(it.key, it.value)
            }

            connection.doOutput = doOutput(request.method)

            request.body?.let {
                connection.run {
                    val content = it.toByteArray(StandardCharsets.UTF_8)
                    val wr = DataOutputStream(outputStream)
                    wr.write(content)
                    wr.flush()
                }
            }

        } catch (exception: Exception) {
            exception.printStackTrace()
            connection.disconnect()
            // The status stays at its default of -1, so isSuccess() reports false.
            return Response(url = connection.url.toString(), stream = empty(), error = exception)
        }

        return try {
            Response(
                    status = connection.responseCode,
                    stream = connection.errorStream ?: connection.inputStream,
                    url = connection.url.toString(),
                    headers = connection.headerFields
            ).also { it.stream?.close() }
        } catch (exception: IOException) {
            Response(
                    url = connection.url.toString(),
                    stream = empty(),
                    error = exception
            )
        } finally {
            // Runs on both the success and the IOException path.
            connection.disconnect()
        }
    }

    private fun connect(request: Request) = request.url.openConnection() as HttpURLConnection
    
    private fun doOutput(method: Method) = when(method){
        Method.GET -> false
        Method.DELETE, Method.POST, Method.PUT, Method.PATCH -> true
    }

    companion object {
        const val CONTENT_TYPE_JSON = "application/json"
    }
}
