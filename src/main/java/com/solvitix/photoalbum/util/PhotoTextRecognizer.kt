/*
 * Reads Japanese text from the image at a content URI. recognize first decodes a downsampled
 * bitmap, then runs the shared ML Kit Japanese recognizer on it and returns the trimmed text. A
 * failed decode or failed recognition gives an empty string, while cancellation is rethrown. The
 * bitmap is recycled only after recognition has finished.
 */
package com.solvitix.photoalbum.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object PhotoTextRecognizer {

    // デコード時点で縮小するための寸法の目安
    private const val MAX_DECODE_DIMENSION = 1600

    /**
     * Created on first use and then reused by every call.
     */
    private val recognizer: TextRecognizer by lazy {
        TextRecognition.getClient(JapaneseTextRecognizerOptions.Builder().build())
    }

    suspend fun recognize(context: Context, uri: Uri): String {
        // An unopenable or undecodable URI gives an empty result without running recognition.
        val bitmap = decodeScaledBitmap(context, uri) ?: return ""
        return try {
            // A rotation of 0 passes the bitmap to recognition exactly as it was decoded.
            val image = InputImage.fromBitmap(bitmap, 0)
            // A cancelled caller still waits for recognition to stop reading the bitmap, then the
            // cancellation is passed on instead of becoming an empty string.
            withContext(NonCancellable) { awaitRecognizedText(image) }.also { currentCoroutineContext().ensureActive() }
        } catch (e: CancellationException) {
            // Rethrown so the general catch below cannot turn cancellation into an empty string.
            throw e
        } catch (e: Exception) {
            ""
        } finally {
            // Freed only after recognition has finished with it.
            bitmap.recycle()
        }
    }

    private suspend fun awaitRecognizedText(image: InputImage): String {
        // Suspends until one of the listeners fires. The isActive checks make sure the
        // continuation is resumed at most once.
        return suspendCancellableCoroutine { continuation ->
            recognizer.process(image)
                .addOnSuccessListener { result ->
                    if (continuation.isActive) {
                        continuation.resume(result.text.trim())
                    }
                }
                .addOnFailureListener {
                    if (continuation.isActive) {
                        // A recognition failure becomes an empty string instead of an exception.
                        continuation.resume("")
                    }
                }
        }
    }

    private fun decodeScaledBitmap(context: Context, uri: Uri): Bitmap? {
        return try {
            val resolver = context.contentResolver

            // This first pass reads only the image size into boundsOptions and allocates no
            // pixels.
            val boundsOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(uri)?.use { stream ->
                BitmapFactory.decodeStream(stream, null, boundsOptions)
            }

            var sampleSize = 1
            val halfWidth = boundsOptions.outWidth / 2
            val halfHeight = boundsOptions.outHeight / 2
            // Doubles the sample size while either half-dimension still reaches the limit. For a
            // 6000x4000 image the halves are 3000 and 2000, so sampleSize becomes 2 and the
            // decoded bitmap is about 3000x2000.
            while (halfWidth / sampleSize >= MAX_DECODE_DIMENSION || halfHeight / sampleSize >= MAX_DECODE_DIMENSION) {
                sampleSize *= 2
            }

            val decodeOptions = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            // A second stream is opened because the first was consumed by the bounds pass. A null
            // stream gives a null bitmap.
            resolver.openInputStream(uri)?.use { stream ->
                BitmapFactory.decodeStream(stream, null, decodeOptions)
            }
        } catch (e: Exception) {
            // Any exception during opening or decoding gives null, so recognize returns an empty
            // string.
            null
        }
    }
}
