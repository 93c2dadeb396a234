/*
 * Contract for the push backend: device registration, status reports, user data and the device's
 * last push.
 */
package pl.quamerio.push.service.repository

import pl.quamerio.push.http.Response
import pl.quamerio.push.service.model.Device
import pl.quamerio.push.service.model.Status
import pl.quamerio.push.service.model.User

/**
 * The push backend's calls, each sent with the app id, token and secret.
 */
interface PushRepository {

    suspend fun registerDevice(device: Device): Response

    suspend fun pushStatus(status: Status): Response

    /**
     * token identifies the device in the request path.
     */
    suspend fun updateUserData(token: String, user: User): Response

    /**
     * 404 when the backend holds no push for the device.
     */
    suspend fun lastPush(token: String): Response
}
