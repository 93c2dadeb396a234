/*
 * Wraps an HttpClient to send GET and POST requests on the Default dispatcher, passing each
 * response to a caller callback, and retries failed calls with exponential back-off. Every request
 * passes through call, which executes it and then hands request and response to each interceptor
 * in order.
 */
package pl.quamerio.push.http

import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import pl.quamerio.push.http.interceptor.loggerInterceptor
import kotlin.coroutines.CoroutineContext

class RestClient(private val client: HttpClient) : CoroutineScope {

    private val responseInterceptors = mutableListOf<(Request, Response) -> Unit>(loggerInterceptor)

    /**
     * Each access creates a fresh SupervisorJob, so coroutines started by get and post share no
     * parent job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + SupervisorJob()

    fun get(url: String, responseCallback: (Response) -> Unit): Deferred<Unit> = async {
        responseCallback(request(url, method = Method.GET))
    }

    fun post(url: String, body: String?, responseCallback: (Response) -> Unit): Deferred<Unit> =
        async {
            responseCallback(request(url, body, Method.POST))
        }

    private fun request(url: String, body: String? = null, method: Method): Response {
        val request = Request(URL(url), method, body)
        return call(request)
    }

    fun call(request: Request): Response {
        val response = client.execute(request)
        responseInterceptors.forEach { it(request, response) }
        return response
    }


    suspend fun asyncCallWithRetry(request: Request, times: Int = 4): Response =
        backOffRetry(times) {
            call(request)
        }

    private suspend fun backOffRetry(
        times: Int = Int.MAX_VALUE,
        initialDelay: Long = 100, // 0.1 second
        maxDelay: Long = 1000,    // 1 second
        factor: Double = 2.0,
        block: suspend () -> Response
    ): Response {
        var currentDelay = initialDelay
        // Makes times minus one attempts that can be retried; for times = 4 the delays are 100,
        // 200, then 400 ms, capped at maxDelay. If times is 1 or less, the loop is skipped.
        repeat(times - 1) {
            val response = block()
            if (response.isSuccess()) {
                return response
            }
            println("Request failed, retry in $currentDelay ms")
            delay(currentDelay)
            currentDelay = (currentDelay * factor).toLong().coerceAtMost(maxDelay)
        }
        // This last attempt is returned even when it failed.
        return block()
    }

}
