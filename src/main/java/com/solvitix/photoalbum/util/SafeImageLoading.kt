/*
 * Loads a URI into an ImageView and clears the image when the URI is null or loading throws.
 */
package com.solvitix.photoalbum.util

import android.net.Uri
import android.widget.ImageView

fun ImageView.setImageUriSafely(uri: Uri?) {
    if (uri == null) {
        setImageDrawable(null)
        return
    }

    try {
        setImageURI(uri)
    } catch (e: Exception) {
        setImageDrawable(null)
    }
}
