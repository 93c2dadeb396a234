/*
 * Enum lookup by constant name through a Class object, null and true checks that run a side block
 * and then hand back the receiver, and a test whether any activity can handle an Intent.
 */
package pl.quamerio.push.extension

import android.content.Context
import android.content.Intent

/**
 * Matches each constant's Enum name, case-insensitively by default; a null name or no match gives
 * null.
 */
internal fun <T : Any> Class<T>.toEnumOrNull(name: String?, ignoreCase: Boolean = true): T? {
    return enumConstants.find {
        name.equals((it as? Enum<*>)?.name, ignoreCase)
    }
}

internal fun <T : Any> Class<T>.toEnumOrDefault(name: String?, defaultEnum: T, ignoreCase: Boolean = true): T {
    return toEnumOrNull(name, ignoreCase) ?: defaultEnum
}

/**
 * Runs the block only for null, then returns the receiver so calls can keep chaining.
 */
internal fun <T : Any> T?.ifNull(block: () -> Unit): T? {
    if (this == null) {
        block()
    }
    return this
}

internal inline fun Boolean.alsoIfTrue(block: (Boolean) -> Unit): Boolean {
    if (this) {
        block(this)
    }
    return this
}

internal fun Intent.canBeHandled(context: Context): Boolean {
    val packageManager = context.packageManager
    return resolveActivity(packageManager) != null
}
