/*
 * Maps each push backend call to a method, a path under the API base url and an optional JSON
 * body. All of them go through call, which adds the three credential headers and sends the request
 * through RestClient with retry.
 */
package pl.quamerio.push.service.repository

import java.net.URL
import java.net.URLEncoder
import pl.quamerio.push.http.HttpClient
import pl.quamerio.push.http.Method
import pl.quamerio.push.http.Request
import pl.quamerio.push.http.Response
import pl.quamerio.push.http.RestClient
import pl.quamerio.push.provider.QuamerioIdProvider
import pl.quamerio.push.service.model.Device
import pl.quamerio.push.service.model.Status
import pl.quamerio.push.service.model.User

internal class PushRepositoryImpl(private val restClient: RestClient) : PushRepository {

    override suspend fun registerDevice(device: Device): Response = call(Method.POST, "devices", device.toJson())

    override suspend fun pushStatus(status: Status): Response = call(Method.POST, "statuses", status.toJson())

    /**
     * The token is form-encoded before it enters the path, so e.g. "ab:c/d" becomes "ab%3Ac%2Fd"
     * and cannot split into extra segments; a null user object sends no body.
     */
    override suspend fun updateUserData(token: String, user: User): Response =
        call(Method.PUT, "devices/${URLEncoder.encode(token, "UTF-8")}/user", user.toJsonObject()?.toString())

    override suspend fun lastPush(token: String): Response =
        call(Method.GET, "devices/${URLEncoder.encode(token, "UTF-8")}/last-push")

    /**
     * Reads QuamerioIdProvider on every request, so changed credentials apply at once; null values
     * go out as empty headers rather than being dropped. GET calls keep the default null body.
     */
    private suspend fun call(method: Method, path: String, body: String? = null): Response =
        with(QuamerioIdProvider) {
            restClient.asyncCallWithRetry(
                Request(
                    URL(quamerioApiUrl + path),
                    method,
                    body,
                    HttpClient.CONTENT_TYPE_JSON,
                    mapOf(
                        HEADER_APP_ID to quamerioAppId.orEmpty(),
                        HEADER_TOKEN to quamerioToken.orEmpty(),
                        HEADER_SECRET to quamerioSecret.orEmpty()
                    )
                )
            )
        }

    companion object {
        const val HEADER_APP_ID = "X-Quamerio-App-Id"
        const val HEADER_TOKEN = "X-Quamerio-Token"
        const val HEADER_SECRET = "X-Quamerio-Secret"
    }
}
