/*
 * Contract for sending analytics events; ApiRepositoryImpl posts them to the events endpoint.
 */
package pl.quamerio.push.service.repository

import pl.quamerio.push.http.Response
import pl.quamerio.push.service.model.QuamerioEvent

/**
 * The events backend's calls, each sent with the events token.
 */
interface ApiRepository {

    suspend fun sendEvent(event: QuamerioEvent): Response
}
