/*
 * Packs an album project into a ZIP-based .pbook file and saves it under a folder in the shared
 * Downloads area, returning its URI or null on any failure. export writes the package to a
 * temporary file in the cache directory, copies that file out with saveToDownloads, and then
 * deletes the temporary copy. writePackage streams each referenced photo into photos/ the first
 * time it meets that URI, deduplicating through a URI-to-path map. It writes manifest.json last,
 * because the manifest needs the paths of every page. On Android 10 and later the copy goes
 * through MediaStore; older versions write the file directly and return a FileProvider URI.
 */
package com.solvitix.photoalbum.util

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.FileProvider

import com.solvitix.photoalbum.data.AlbumProject
import com.solvitix.photoalbum.data.Page

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * 独自形式（.pbook）の生成・Downloadsへの保存。
 *
 * .pbook = ZIP コンテナ
 *   manifest.json          ... プロジェクト名・作成日時・全ページの設定値
 *   photos/photo_0000.jpg  ... 参照写真（元画像をそのままコピー）
 *   photos/photo_0001.jpg
 *   ...
 *
 * 写真は共通フォルダ photos/ に連番で格納し、
 * 各ページは同じファイルを参照する（共有写真を正しく保持）。
 */
object AlbumPackageExporter {

    /**
     * The MIME type and extension are given to the saved Downloads entry; the extension also names
     * the temporary file.
     */
    const val MIME_TYPE = "application/vnd.creator7.pbook"
    const val FILE_EXTENSION = "pbook"
    private const val ALBUM_FOLDER_NAME = "写真集メーカー"

    suspend fun export(
        context: Context,
        project: AlbumProject,
        pages: List<Page>
    ): Uri? = withContext(Dispatchers.IO) {
        try {
            val tempFile = File.createTempFile("export_", ".$FILE_EXTENSION", context.cacheDir)
            try {
                writePackage(context, tempFile, project, pages)
                saveToDownloads(context, tempFile, sanitizeFileName(project.name))
            } finally {
                // This runs after success or failure alike. By then the bytes have already been
                // copied out, so the temporary file is no longer needed.
                tempFile.delete()
            }
        } catch (e: Exception) {
            // Any failure, including one while writing the package, is reported only as a null
            // result.
            null
        }
    }

    private fun writePackage(
        context: Context,
        outFile: File,
        project: AlbumProject,
        pages: List<Page>
    ) {
        ZipOutputStream(FileOutputStream(outFile)).use { zip ->
            // 写真URI文字列 -> photos/ 配下の相対パス（参照共有のためマップ化）
            val photoPathMap = mutableMapOf<String, String>()
            // This counter names the photo files. It advances even when a copy fails, so numbering
            // can have gaps: if photo_0001 cannot be read, the next photo becomes photo_0002.
            var photoIndex = 0

            // Returns the archive path for a URI, copying its bytes into a new entry on first use.
            // A null URI or an unreadable source gives null.
            fun registerPhoto(uri: Uri?): String? {
                if (uri == null) return null
                val key = uri.toString()
                photoPathMap[key]?.let { return it }
                // The index is zero-padded to four digits, so index 7 gives photos/photo_0007.jpg;
                // from 10000 on, the name simply grows longer.
                val path = "photos/photo_${photoIndex.toString().padStart(4, '0')}.jpg"
                photoIndex++
                val copied = try {
                    context.contentResolver.openInputStream(uri)?.use { input ->
                        zip.putNextEntry(ZipEntry(path))
                        input.copyTo(zip)
                        zip.closeEntry()
                        true
                    } ?: false
                } catch (e: Exception) {
                    false
                }
                // A failed copy is not recorded in the map, so a later reference to the same URI
                // tries again under a new index.
                if (!copied) return null
                photoPathMap[key] = path
                return path
            }

            val pagesJson = JSONArray()
            pages.forEach { page ->
                val photoPaths = JSONArray().apply {
                    // Photos are numbered in the order they are met: each page's photoUris, then
                    // its displayUris, then its background. Photos that could not be copied are
                    // dropped, so these arrays may be shorter than the page's lists.
                    page.photoUris.forEach { uri -> registerPhoto(uri)?.let { put(it) } }
                }
                val displayPaths = JSONArray().apply {
                    page.displayUris.forEach { uri ->
                        (photoPathMap[uri.toString()] ?: registerPhoto(uri))?.let { put(it) }
                    }
                }
                val bgPath = page.backgroundPhotoUri?.let { registerPhoto(it) }
                pagesJson.put(JSONObject().apply {
                    put("id", page.id)
                    put("photoPaths", photoPaths)
                    put("displayPaths", displayPaths)
                    // Enum settings are stored by constant name.
                    put("displayMode", page.displayMode.name)
                    put("title", page.title)
                    put("titlePosition", page.titlePosition.name)
                    put("titleWritingDirection", page.titleWritingDirection.name)
                    put("titleFont", page.titleFont.name)
                    put("titleColor", page.titleColor)
                    put("keyword", page.keyword)
                    put("generatedText", page.generatedText)
                    put("editedText", page.editedText)
                    put("backgroundColor", page.backgroundColor)
                    // A missing background, or one that could not be copied, is stored as JSON
                    // null rather than omitted.
                    put("backgroundPhotoPath", bgPath ?: JSONObject.NULL)
                    put("isComplete", page.isComplete)
                    put("detectedInfo", page.detectedInfo)
                    put("recognizedText", page.recognizedText)
                    put("landmarkInfo", page.landmarkInfo)
                })
            }

            // The manifest is built only after all pages, so its entry comes after every photo
            // entry in the archive.
            val manifest = JSONObject().apply {
                put("formatVersion", 1)
                put("appId", "com.solvitix.photoalbum")
                put("projectName", project.name)
                put("createdAt", project.createdAt)
                put("pages", pagesJson)
            }
            zip.putNextEntry(ZipEntry("manifest.json"))
            zip.write(manifest.toString().toByteArray(Charsets.UTF_8))
            zip.closeEntry()
        }
    }

    private fun sanitizeFileName(name: String): String {
        // A blank name falls back to the default, and each of \ / : * ? " < > | becomes an
        // underscore. For example, "Trip: A?" becomes "Trip_ A_", and the current millis is then
        // appended after another underscore.
        val base = name.ifBlank { "写真集" }
            .replace(Regex("[\\\\/:*?\"<>|]"), "_")
        return "${base}_${System.currentTimeMillis()}"
    }

    private fun saveToDownloads(context: Context, tempFile: File, displayName: String): Uri? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val resolver = context.contentResolver
                val contentValues = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, "$displayName.$FILE_EXTENSION")
                    put(MediaStore.MediaColumns.MIME_TYPE, MIME_TYPE)
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/$ALBUM_FOLDER_NAME")
                }
                val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
                    ?: return null
                // copyTo returns the byte count, so a non-null result means the stream opened and
                // the whole temporary file was copied. A null stream or an exception counts as not
                // written.
                val written = runCatching {
                    resolver.openOutputStream(uri)?.use { out ->
                        tempFile.inputStream().use { input -> input.copyTo(out) }
                    }
                }.getOrNull() != null
                // An entry that could not be filled is removed, so no empty package stays behind.
                if (!written) resolver.delete(uri, null, null)
                uri.takeIf { written }
            } catch (e: Exception) {
                null
            }
        } else {
            saveLegacy(context, tempFile, displayName)
        }
    }

    @Suppress("DEPRECATION")
    private fun saveLegacy(context: Context, tempFile: File, displayName: String): Uri? {
        return try {
            // Before Android 10 the file is written directly into the public Downloads directory.
            val downloads = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )
            val dir = File(downloads, ALBUM_FOLDER_NAME).apply { mkdirs() }
            val outFile = File(dir, "$displayName.$FILE_EXTENSION")
            // A file with the same name in that folder is replaced.
            tempFile.copyTo(outFile, overwrite = true)
            // The authority must match a FileProvider declared by the app that covers this path.
            // If it does not, the exception is caught and null is returned, while the copied file
            // stays in Downloads.
            FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                outFile
            )
        } catch (e: Exception) {
            null
        }
    }
}
