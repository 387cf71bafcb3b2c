// Stand-in for ML Kit's text recognition API (text-recognition-japanese, not served): the client
// writes the bitmap to a PNG file, runs Debian's Tesseract on it (`tesseract FILE stdout -l jpn`)
// off the caller's thread and completes the real play-services Task with the recognised text, or
// fails it.
package com.google.mlkit.vision.text

import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions
import java.io.File
import java.util.concurrent.Executors

class Text(val text: String)

interface TextRecognizer {
    fun process(image: InputImage): Task<Text>
}

object TextRecognition {
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "tesseract").apply { isDaemon = true } }

    @JvmStatic
    fun getClient(options: JapaneseTextRecognizerOptions): TextRecognizer = object : TextRecognizer {
        override fun process(image: InputImage): Task<Text> {
            val source = TaskCompletionSource<Text>()
            worker.execute {
                val png = File.createTempFile("ocr_", ".png")
                try {
                    png.outputStream().use { image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    val process = ProcessBuilder("tesseract", png.path, "stdout", "-l", options.tesseractLanguage)
                        .redirectError(ProcessBuilder.Redirect.DISCARD)
                        .start()
                    val output = process.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                    if (process.waitFor() == 0) source.setResult(Text(output))
                    else source.setException(IllegalStateException("tesseract exited with ${process.exitValue()}"))
                } catch (e: Exception) {
                    source.setException(e)
                } finally {
                    png.delete()
                }
            }
            return source.task
        }
    }
}
