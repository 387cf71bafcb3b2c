/*
 * Holds a page's editable state: photos, display mode, title styling, text and background. The id
 * defaults to a random UUID string, and the other fields are vars changed in place.
 */
package com.solvitix.photoalbum.data

import android.net.Uri
import java.util.UUID

data class Page(
    val id: String = UUID.randomUUID().toString(),
    var photoUris: MutableList<Uri> = mutableListOf(),
    var displayMode: PhotoDisplayMode = PhotoDisplayMode.GRID,
    var displayUris: MutableList<Uri> = mutableListOf(),
    var title: String = "",
    var titlePosition: TitlePosition = TitlePosition.TOP,
    var titleWritingDirection: WritingDirection = WritingDirection.HORIZONTAL,
    var titleFont: TitleFont = TitleFont.DEFAULT,
    var titleColor: String = "#FFFFFF",
    var keyword: String = "",
    var generatedText: String = "",
    var editedText: String = "",
    var backgroundColor: String = "#FFFFFF",
    var backgroundPhotoUri: Uri? = null,
    var isComplete: Boolean = false,
    var detectedInfo: String = "",
    var recognizedText: String = "",
    var landmarkInfo: String = ""
) {
    /**
     * Edited text wins whenever it has any non-whitespace character; otherwise the generated text
     * is shown, even if that is empty.
     */
    val displayText: String
        get() = if (editedText.isNotBlank()) editedText else generatedText
}
