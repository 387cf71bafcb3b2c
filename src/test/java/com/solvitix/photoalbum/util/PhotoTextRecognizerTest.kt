/*
 * Tests PhotoTextRecognizer.recognize on a bundled image of a sign, on a call cancelled midway and
 * on a file that is not an image. Each call runs on Dispatchers.IO in GlobalScope while the test
 * thread waits through settle for the deferred or job to complete.
 */
package com.solvitix.photoalbum.util

import android.net.Uri
import org.robolectric.RuntimeEnvironment
import com.solvitix.photoalbum.settle
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class, kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class PhotoTextRecognizerTest {
    private fun recognize(uri: Uri): String {
        val context = RuntimeEnvironment.getApplication()
        val result = GlobalScope.async(Dispatchers.IO) { PhotoTextRecognizer.recognize(context, uri) }
        settle(60_000) { result.isCompleted }
        return result.getCompleted()
    }

    /** The test image of a sign reading 金龍山浅草寺, as a file. */
    private fun signPhoto(): Uri {
        val file = File.createTempFile("sign", ".png")
        javaClass.getResourceAsStream("/sign.png")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return Uri.fromFile(file)
    }

    @Test
    fun readsJapaneseTextFromAnImageFile() {
        // Spaces are removed first, so the recognizer may return the characters separated.
        assertEquals("金龍山浅草寺", recognize(signPhoto()).replace(" ", ""))
    }

    @Test
    fun aCancelledCallerIsNotGivenAnEmptyTextToGoOnWith() {
        var wentOn = false
        val job = GlobalScope.launch(Dispatchers.IO) {
            PhotoTextRecognizer.recognize(RuntimeEnvironment.getApplication(), signPhoto())
            wentOn = true
        }
        // The sleep lets recognition begin before the cancel; wentOn staying false means recognize
        // must end by cancellation rather than return a result.
        Thread.sleep(100)
        job.cancel()
        settle(60_000) { job.isCompleted }
        assertFalse(wentOn)
    }

    @Test
    fun aFileThatIsNoImageGivesNoText() {
        val file = File.createTempFile("note", ".png").apply { writeText("not an image") }
        // Text bytes under a .png name are expected to give an empty string, not an exception.
        assertEquals("", recognize(Uri.fromFile(file)))
    }
}
