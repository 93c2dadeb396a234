/*
 * Holds one mutable CustomTabsIntent builder that module code can configure.
 */
package pl.quamerio.push.fcm

import androidx.browser.customtabs.CustomTabsIntent

class CustomTabProvider {
    internal var customTabBuilder = CustomTabsIntent.Builder()
}
