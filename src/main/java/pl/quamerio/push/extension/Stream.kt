/*
 * Turns any object into bytes and back with Java object serialization, returning null on I/O
 * errors, and gives an empty input stream.
 */
package pl.quamerio.push.extension

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

internal fun empty() = ByteArrayInputStream(ByteArray(0))

/**
 * The receiver must be Serializable: otherwise writeObject throws NotSerializableException, which
 * is an IOException, so the result is null.
 */
internal fun Any.toByteArray(): ByteArray? {
    return try {
        ByteArrayOutputStream().use { byteArrayOutputStream ->
            ObjectOutputStream(byteArrayOutputStream).use { objectOutputStream ->
                objectOutputStream.writeObject(this)
                byteArrayOutputStream.toByteArray()
            }
        }
    } catch (ioException: IOException) {
        null
    }
}

/**
 * Reverses toByteArray by reading one object back; an empty or corrupt array raises an IOException
 * and yields null.
 */
internal fun ByteArray.toAny(): Any? {
    return try {
        ObjectInputStream(ByteArrayInputStream(this)).use { objectInputStream ->
            return objectInputStream.readObject()
        }
    } catch (ioException: IOException) {
        null
    }
}
