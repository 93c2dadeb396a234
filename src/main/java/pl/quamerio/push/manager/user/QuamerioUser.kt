/*
 * Persists the user profile as JSON in the shared preferences and checks it before saving. Edit
 * loads the stored user, changes fields in memory, then save validates and writes it and, if init
 * supplied a context, enqueues a UserUpdateService request.
 */
package pl.quamerio.push.manager.user

import android.annotation.SuppressLint
import android.content.Context
import pl.quamerio.push.Logger
import pl.quamerio.push.extension.isEmail
import pl.quamerio.push.manager.PREFS_KEY_USER
import pl.quamerio.push.manager.PreferencesManager
import pl.quamerio.push.service.UserUpdateService
import java.util.Date

@SuppressLint("StaticFieldLeak")
object QuamerioUser {

    private var context: Context? = null

    fun init(context: Context) {
        this.context = context
    }

    /**
     * The stored value, or an empty string if there is none, is parsed; whenever fromJson returns
     * null a default user is returned, so the result is never null.
     */
    @JvmStatic
    fun get(): QuamerioUserData? =
        QuamerioUserData.fromJson(PreferencesManager.get(PREFS_KEY_USER) ?: "") ?: QuamerioUserData()

    @JvmStatic
    fun remove() {
        PreferencesManager.remove(PREFS_KEY_USER)
    }

    /**
     * Returns true only if validation passes and serialization yields a string; the old entry is
     * removed just before the write, so a failed serialization leaves it in place.
     */
    private fun put(user: QuamerioUserData) =
        if (user.isValid()) {
            user.toJsonString()?.let {
                remove()
                PreferencesManager.put(PREFS_KEY_USER, it)
                true
            } ?: false
        } else {
            false
        }

    /**
     * Runs every check so that each violation is logged; a blank email passes, and a 65-character
     * first name fails.
     */
    private fun QuamerioUserData.isValid(): Boolean {
        var result = true
        if (email.isNotBlank() && (!email.isEmail() || email.length > MAX_FIELD_SIZE)) {
            Logger.error("E-mail can be up to $MAX_FIELD_SIZE long and format have to be valid ($email)")
            result = false
        }
        if (companyName.length > MAX_FIELD_SIZE) {
            Logger.error("Company name can be up to $MAX_FIELD_SIZE long ($companyName)")
            result = false
        }
        if (firstName.length > MAX_FIELD_SIZE) {
            Logger.error("First name can be up to $MAX_FIELD_SIZE long ($firstName)")
            result = false
        }
        if (lastName.length > MAX_FIELD_SIZE) {
            Logger.error("Last name can be up to $MAX_FIELD_SIZE long ($lastName)")
            result = false
        }
        return result
    }

    private const val MAX_FIELD_SIZE = 64

    /**
     * Loads the user once at construction, so save overwrites anything stored after that.
     */
    class Edit {

        private val user = get() ?: QuamerioUserData()

        fun email(email: String) = apply { user.email = email }

        fun phone(phone: String) = apply { user.phone = phone }

        fun firstName(firstName: String) = apply { user.firstName = firstName }

        fun lastName(lastName: String) = apply { user.lastName = lastName }

        fun companyName(companyName: String) = apply { user.companyName = companyName }

        fun customValue(key: String, value: String) =
            apply { user.customStringValues[key] = value }

        fun customValue(key: String, value: Int) =
            apply { user.customIntValues[key] = value }

        fun customValue(key: String, value: Boolean) =
            apply { user.customBooleanValues[key] = value }

        // dates are stored as Unix time in seconds
        fun customValue(key: String, value: Date) =
            apply { user.customDateValues[key] = (value.time / 1000).toInt() }

        fun removeCustomValues() = apply {
            user.customStringValues.clear()
            user.customIntValues.clear()
            user.customBooleanValues.clear()
            user.customDateValues.clear()
        }

        /**
         * The update request is enqueued even when put returns false.
         */
        fun save() = put(user).also {
            context?.let { context ->
                UserUpdateService.enqueueRequest(context)
            }
        }

    }

}
