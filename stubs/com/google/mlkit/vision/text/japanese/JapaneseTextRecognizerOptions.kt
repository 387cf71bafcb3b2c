// Stand-in for ML Kit's Japanese text recognition options (text-recognition-japanese, not served).
// TextRecognition.getClient reads Tesseract's language from it.
package com.google.mlkit.vision.text.japanese

class JapaneseTextRecognizerOptions private constructor() {
    val tesseractLanguage = "jpn"

    class Builder {
        fun build(): JapaneseTextRecognizerOptions = JapaneseTextRecognizerOptions()
    }
}
