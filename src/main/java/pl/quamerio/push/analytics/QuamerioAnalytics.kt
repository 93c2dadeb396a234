/*
 * Records named analytics events that carry typed parameters. trackEvent checks the name, the
 * parameter keys and the optional userData JSON. prepareEvent turns a passing event into an Event,
 * which the database helper stores before EventsService.enqueueRequest is called. Both fields are
 * set only by init, which QuamerioApp calls once its requirements pass. Before that, validation
 * still logs, but inserting and enqueueing are skipped without error.
 */
package pl.quamerio.push.analytics

import android.annotation.SuppressLint
import android.content.Context
import java.util.Date
import pl.quamerio.push.Logger
import pl.quamerio.push.database.Event
import pl.quamerio.push.database.EventsDatabaseHelper
import pl.quamerio.push.extension.isJson
import pl.quamerio.push.service.EventsService

@SuppressLint("StaticFieldLeak")
object QuamerioAnalytics {

    private const val MAX_EVENT_NAME_LENGTH = 64
    private const val MAX_ADDITIONAL_KEY_NAME_LENGTH = 64
    private const val CHAR_SPACE = " "
    private const val TIME_DIVIDER = 1000

    private var context: Context? = null
    private var eventsDatabaseHelper: EventsDatabaseHelper? = null

    internal fun init(context: Context, eventsDatabaseHelper: EventsDatabaseHelper) {
        this.context = context
        this.eventsDatabaseHelper = eventsDatabaseHelper
    }

    @JvmStatic
    fun trackEvent(name: String, params: Map<String, Any> = emptyMap(), userDataJson: String? = null) {
        when {
            !isEventNameValid(name) -> Logger.error("Invalid event name -> $name (Event names can be up to $MAX_EVENT_NAME_LENGTH, can't contain spaces")
            // areParamsValid has already logged each bad key, so nothing more is logged here.
            !areParamsValid(params) -> Unit
            !isUserDataValid(userDataJson) -> Logger.error("Invalid JSON content in userData")
            else -> {
                // If init has not run, the helper is null and no event is stored.
                eventsDatabaseHelper?.insertEvent(prepareEvent(name, params, userDataJson))
                context?.let {
                    EventsService.enqueueRequest(it)
                }
            }
        }
    }

    @JvmStatic
    fun trackEvent(name: String, key: String, value: String) = trackEvent(name, mapOf(key to value))

    @JvmStatic
    fun trackEvent(name: String, key: String, value: Int) = trackEvent(name, mapOf(key to value))

    @JvmStatic
    fun trackEvent(name: String, key: String, value: Boolean) = trackEvent(name, mapOf(key to value))

    @JvmStatic
    fun trackEvent(name: String, key: String, value: Date) = trackEvent(name, mapOf(key to value))

    internal fun prepareEvent(name: String, params: Map<String, Any>, userDataJson: String? = null): Event =
        Event(name = name, timestamp = System.currentTimeMillis() / TIME_DIVIDER, userData = userDataJson).run {
            params.forEach {
                // The when has no else branch, so values of other types, such as Long or Double,
                // are dropped without any log. A Date is stored as whole seconds cast to Int.
                when (val value = it.value) {
                    is String -> stringParams.put(it.key, value)
                    is Int -> integerParams.put(it.key, value)
                    is Boolean -> booleanParams.put(it.key, value)
                    is Date -> dateParams.put(it.key, (value.time / TIME_DIVIDER).toInt())
                }
            }

            return@run this
        }

    /**
     * A null userData is valid. A non-null value passes only when isJson returns true, and a null
     * result from isJson counts as invalid.
     */
    private fun isUserDataValid(userDataJson: String?) = userDataJson?.let { it.isJson() ?: false } ?: true

    /**
     * Only the space character is rejected, so "app open" fails while a tab passes. A 64-character
     * name is accepted and a 65-character name is rejected.
     */
    private fun isEventNameValid(name: String): Boolean = !name.contains(CHAR_SPACE) && name.length <= MAX_EVENT_NAME_LENGTH

    // Reports every key that is too long, not only the first one.
    private fun areParamsValid(params: Map<String, Any>): Boolean {
        var isValid = true
        params.forEach { (key) ->
            when {
                key.length > MAX_ADDITIONAL_KEY_NAME_LENGTH -> {
                    Logger.error("Invalid event param key -> $key (Key names can be up to $MAX_ADDITIONAL_KEY_NAME_LENGTH long")
                    isValid = false
                }
            }
        }
        return isValid
    }
}
