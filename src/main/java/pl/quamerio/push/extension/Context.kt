/*
 * Looks up app resources by name in the current package through Resources.getIdentifier and turns
 * the platform's 0 for "not found" into null. Drawable and raw lookups drop the text after the
 * last dot, so a file name like "icon.png" matches the resource "icon". String lookups use the
 * name as given. A drawable is also rejected when it is a vector drawable on a platform below
 * Lollipop.
 */
package pl.quamerio.push.extension

import android.content.ContentResolver
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

private const val INVALID_RESOURCE_ID = 0

private const val PLATFORM_VD_CLAZZ = "android.graphics.drawable.VectorDrawable"

internal fun Context.getDrawableResourceIdByName(name: String): Int? {
    // For "ic_push.png" the lookup uses "ic_push"; a name with no dot is used whole. The drawable
    // is loaded here only to check its type.
    return resources.getIdentifier(name.substringBeforeLast("."), "drawable", packageName)
        .takeIf { id ->
            id != INVALID_RESOURCE_ID && isDrawableProcessible(ContextCompat.getDrawable(this, id))
        }
}

internal fun Context.getStringResourceByName(name: String): String? {
    return resources.getIdentifier(name, "string", packageName).let {
        if (it != INVALID_RESOURCE_ID) this.getString(it) else null
    }
}

internal fun Context.getRawResourceIdByName(name: String): Int? {
    return resources.getIdentifier(name.substringBeforeLast("."), "raw", packageName)
        .takeIf { id ->
            id != INVALID_RESOURCE_ID
        }
}

internal fun Context.getRawResourceUriByName(name: String): Uri? {
    return getRawResourceIdByName(name)?.let {
        Uri.parse(
            ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + packageName + "/raw/" +
                    name.substringBeforeLast(".")
        )
    }
}

/**
 * Checks if given drawable resource is a [VectorDrawable][android.graphics.drawable.VectorDrawable] or [VectorDrawableCompat][androidx.vectordrawable.graphics.drawable.VectorDrawableCompat]
 */
private fun isVectorDrawable(drawable: Drawable?): Boolean {
    // The platform class is compared by its name, so no direct reference to it is needed; a null
    // drawable gives false.
    return drawable is VectorDrawableCompat || (PLATFORM_VD_CLAZZ == drawable?.javaClass?.name)
}

/**
 * Checks if Vector Drawable (SVG) is supported by platform
 */
private fun isVectorSupport(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}

/**
 * Check if drawable resource is compatible with current platform
 */
private fun isDrawableProcessible(drawable: Drawable?): Boolean {
    // False only when vectors are unsupported and the drawable is a vector; any other drawable,
    // including null, passes.
    return !(!isVectorSupport() && isVectorDrawable(drawable))
}
