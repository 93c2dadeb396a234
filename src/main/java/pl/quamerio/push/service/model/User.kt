/*
 * Assembles the user payload for PUT devices/{token}/user from the stored QuamerioUser, or from an
 * empty QuamerioUserData when none is stored.
 */
package pl.quamerio.push.service.model

import org.json.JSONObject
import pl.quamerio.push.manager.user.CustomUserData
import pl.quamerio.push.manager.user.QuamerioUser
import pl.quamerio.push.manager.user.QuamerioUserData

/**
 * The stored user: its fields, its custom values as the four field maps, and the device's data.
 */
class User : CustomData() {

	private val userData = QuamerioUser.get() ?: QuamerioUserData()

	/**
	 * Hands the stored custom values to the CustomData field maps before anything is serialised.
	 */
	init {
		booleanFields = userData.customBooleanValues
		integerFields = userData.customIntValues
		stringFields = userData.customStringValues
		dateFields = userData.customDateValues
	}

	/**
	 * Built-in values and the device object under device are added on top of the parent's JSON;
	 * nothing is added when the parent returns null.
	 */
	override fun toJsonObject(): JSONObject? = super.toJsonObject()?.apply {
		userData.getQuamerioValues().forEach { (key, value) -> put(key, value) }
		put(JSON_KEY_DEVICE, CustomUserData.toJsonObject())
	}

	companion object {
		private const val JSON_KEY_DEVICE = "device"
	}
}
