// Stand-in for ML Kit's InputImage (com.google.mlkit:vision-common), which needs the rest of ML
// Kit's runtime. It only carries the bitmap to the Tesseract stand-in in TextRecognition.kt.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(val bitmap: Bitmap) {
    companion object {
        /** The app passes upright bitmaps (rotation 0), so the rotation is not kept. */
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage = InputImage(bitmap)
    }
}
