@file:JvmName("KeyValueKt")

package pl.quamerio.push.service.model

/**
 * These are the field names KeyValue.fromJson reads. JvmName exposes them to Java as KeyValueKt
 * members.
 */
const val KEY_KEY = "key"
const val KEY_VALUE = "value"
