/*
 * Contract for reacting to a parsed push Action with the application context.
 */
package pl.quamerio.push.fcm

import android.content.Context

import pl.quamerio.push.fcm.action.Action

interface QuamerioActionHandler {

    fun handleAction(applicationContext: Context, action: Action)
}
