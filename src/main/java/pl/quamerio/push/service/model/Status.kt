/*
 * Describes one delivery or reaction report for a push and serialises it to the JSON body that
 * PushRepositoryImpl posts to statuses.
 */
package pl.quamerio.push.service.model

import org.json.JSONObject

/**
 * occurredAt is in seconds, as QuamerioNotification passes it; the tests read actionId back for
 * button reactions and details for taps, swipes and dismissals.
 */
data class Status(
	val pushId: String,
	val status: ReportPushStatus,
	val deviceType: Device.Type,
	val fcmToken: String,
	val occurredAt: Long,
	val actionId: String? = null,
	val details: String? = null
) {
	/**
	 * Each constant's name is sent as it stands, e.g. "REACTED_ON".
	 */
	enum class ReportPushStatus {
		DELIVERED, REACTED_ON
	}

	/**
	 * A null actionId or details drops its key, as JSONObject.put removes null values.
	 */
	internal fun toJson(): String = JSONObject()
		.put(JSON_KEY_PUSH_ID, pushId)
		.put(JSON_KEY_STATUS, status.name)
		.put(JSON_KEY_DEVICE_TYPE, deviceType.value)
		.put(JSON_KEY_FCM_TOKEN, fcmToken)
		.put(JSON_KEY_OCCURRED_AT, occurredAt)
		.put(JSON_KEY_ACTION_ID, actionId)
		.put(JSON_KEY_DETAILS, details)
		.toString()

	companion object {
		private const val JSON_KEY_PUSH_ID = "push_id"
		private const val JSON_KEY_STATUS = "status"
		private const val JSON_KEY_DEVICE_TYPE = "device_type"
		private const val JSON_KEY_FCM_TOKEN = "fcm_token"
		private const val JSON_KEY_OCCURRED_AT = "occurred_at"
		private const val JSON_KEY_ACTION_ID = "action_id"
		private const val JSON_KEY_DETAILS = "details"
	}
}
