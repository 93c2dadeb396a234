/*
 * Posts one event as JSON to the events path of the API base url, with RestClient retrying the
 * call.
 */
package pl.quamerio.push.service.repository

import java.net.URL
import pl.quamerio.push.http.HttpClient
import pl.quamerio.push.http.Method
import pl.quamerio.push.http.Request
import pl.quamerio.push.http.Response
import pl.quamerio.push.http.RestClient
import pl.quamerio.push.provider.QuamerioIdProvider
import pl.quamerio.push.service.model.QuamerioEvent

internal class ApiRepositoryImpl(private val restClient: RestClient) : ApiRepository {

    /**
     * The base url is joined without a separator, so it must end with a slash. A null events token
     * is sent as an empty header, and a null event object sends no body.
     */
    override suspend fun sendEvent(event: QuamerioEvent): Response =
        restClient.asyncCallWithRetry(
            Request(
                URL(QuamerioIdProvider.quamerioApiUrl + "events"),
                Method.POST,
                event.toJsonObject()?.toString(),
                HttpClient.CONTENT_TYPE_JSON,
                mapOf(HEADER_EVENTS_TOKEN to QuamerioIdProvider.quamerioEventsToken.orEmpty())
            )
        )

    companion object {
        const val HEADER_EVENTS_TOKEN = "X-Quamerio-Events-Token"
    }
}
