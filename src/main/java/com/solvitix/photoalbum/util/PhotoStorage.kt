/*
 * Copies picked photos into a project's photo directory and returns FileProvider content URIs for
 * the copies, in the same order as the sources. A source that can't be opened, copies as empty or
 * throws is dropped, so the result can be shorter than the input.
 */
package com.solvitix.photoalbum.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream

object PhotoStorage {
    fun copyToProjectStorage(context: Context, projectPhotosDir: File, sourceUris: List<Uri>): List<Uri> {
        projectPhotosDir.mkdirs()
        return sourceUris.mapIndexedNotNull { index, sourceUri ->
            val destination = File(projectPhotosDir, "photo_${System.currentTimeMillis()}_$index.jpg")
            try {
                context.contentResolver.openInputStream(sourceUri)?.use { input ->
                    FileOutputStream(destination).use { output ->
                        input.copyTo(output)
                    }
                }
                // When openInputStream returns null no file is written, so this check also covers
                // that case; an empty copy is deleted rather than returned.
                if (!destination.exists() || destination.length() == 0L) {
                    destination.delete()
                    null
                } else {
                    // The authority is the app's package name plus ".fileprovider".
                    FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.fileprovider",
                        destination
                    )
                }
            } catch (_: Exception) {
                null
            }
        }
    }
}
