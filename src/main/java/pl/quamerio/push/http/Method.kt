/*
 * HTTP verbs, each with the exact method string sent in a request.
 */
package pl.quamerio.push.http

enum class Method(val value: String) {
    GET("GET"), POST("POST"), PUT("PUT"), PATCH("PATCH"), DELETE("DELETE")
}
