/*
 * Stand-in for the Quamerio backend, which can't be had here (see README): a small HTTP server on
 * this machine answering the endpoints the SDK's repositories call. It checks the credentials the SDK
 * sends, keeps devices by registration id (a device sent with old_registration_id replaces the old
 * one), push statuses, users by token and events as received, and answers a device's last push from
 * the pushes queued for it, 404 when there is none. Tests start it at the SDK's quamerio_api_url.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class QuamerioBackend(
    apiUrl: String,
    var appId: String,
    var token: String,
    var secret: String,
    var eventsToken: String
) {
    val devices = ConcurrentHashMap<String, JSONObject>()
    val statuses = CopyOnWriteArrayList<JSONObject>()
    val users = ConcurrentHashMap<String, JSONObject>()
    val events = CopyOnWriteArrayList<JSONObject>()
    private val pushes = ConcurrentHashMap<String, MutableList<Map<String, String>>>()

    private val basePath = URL(apiUrl).path
    private val server = URL(apiUrl).let { HttpServer.create(InetSocketAddress(it.host, it.port), 0) }

    init {
        server.createContext(basePath) { exchange -> exchange.use { answer(it) } }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /**
     * Queues a push for the device with this registration id; the newest queued is its last push.
     */
    fun queuePush(registrationId: String, data: Map<String, String>) {
        pushes.getOrPut(registrationId) { CopyOnWriteArrayList() }.add(data)
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath.removePrefix(basePath).split("/").map { URLDecoder.decode(it, "UTF-8") }
        val route = exchange.requestMethod + " " + path.mapIndexed { index, part -> if (index == 1) "{id}" else part }.joinToString("/")
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val (status, answer) = try {
            when {
                route == "POST events" -> if (exchange.header("X-Quamerio-Events-Token") != eventsToken) UNAUTHORIZED else {
                    events.add(JSONObject(body))
                    CREATED
                }
                exchange.header("X-Quamerio-App-Id") != appId || exchange.header("X-Quamerio-Token") != token ||
                    exchange.header("X-Quamerio-Secret") != secret -> UNAUTHORIZED
                route == "POST devices" -> register(JSONObject(body))
                route == "POST statuses" -> {
                    statuses.add(JSONObject(body))
                    CREATED
                }
                route == "PUT devices/{id}/user" -> {
                    users[path[1]] = JSONObject(body)
                    200 to "{}"
                }
                route == "GET devices/{id}/last-push" ->
                    pushes[path[1]]?.lastOrNull()?.let { 200 to JSONObject(it).toString() } ?: NOT_FOUND
                else -> NOT_FOUND
            }
        } catch (exception: Exception) {
            400 to JSONObject().put("error", exception.toString()).toString()
        }
        val bytes = answer.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun register(device: JSONObject): Pair<Int, String> {
        val registrationId = device.getString("registration_id")
        device.optString("old_registration_id").takeIf { it.isNotEmpty() }?.let { devices.remove(it) }
        devices[registrationId] = device
        return CREATED
    }

    private fun HttpExchange.header(name: String): String? = requestHeaders.getFirst(name)

    private companion object {
        val CREATED = 201 to "{}"
        val UNAUTHORIZED = 401 to "{\"error\":\"wrong credentials\"}"
        val NOT_FOUND = 404 to "{\"error\":\"not found\"}"
    }
}
