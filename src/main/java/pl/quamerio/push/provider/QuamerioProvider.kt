/*
 * Initializes the library from a content provider's onCreate at startup, logging an error when no
 * context exists.
 */
package pl.quamerio.push.provider

import pl.quamerio.push.Logger
import pl.quamerio.push.QuamerioApp

class QuamerioProvider : EmptyProvider() {

    override fun onCreate(): Boolean {
        context?.let { context ->
            QuamerioApp.initQuamerioApp(context)
        } ?: Logger.error("Quamerio app cannot be initialized - context is null")
        return false
    }
}
