/*
 * Renders each completed page to a bitmap and stores it as a JPEG in the shared image collection
 * through MediaStore, returning the URIs of the images that were stored. exportCompletedPages
 * renders the pages on the IO dispatcher and hands each bitmap to saveBitmapToGallery, which
 * inserts the MediaStore row and writes the bytes. A page whose save fails is left out, so the
 * result can be shorter than the number of completed pages.
 */
package com.solvitix.photoalbum.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import com.solvitix.photoalbum.data.Page

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AlbumExporter {

    private const val ALBUM_FOLDER_NAME = "写真集メーカー"

    /**
     * 完成済みページをギャラリーに保存する
     *
     * @param context Android Context
     * @param pages 対象ページリスト（isComplete のみ保存）
     * @return 保存できたファイルのURIリスト
     */
    suspend fun exportCompletedPages(
        context: Context,
        pages: List<Page>
    ): List<Uri> = withContext(Dispatchers.IO) {
        val completedPages = pages.filter { it.isComplete }
        val uris = mutableListOf<Uri>()

        // Numbering follows position among completed pages only, so the third completed page
        // becomes album_page_3_ plus the current millis, wherever it sat in the original list. An
        // exception from rendering is not caught here and ends the whole export.
        completedPages.forEachIndexed { index, page ->
            val bitmap = PageRenderer.renderPage(context, page)
            val fileName = "album_page_${index + 1}_${System.currentTimeMillis()}"
            val uri = saveBitmapToGallery(context, bitmap, fileName)
            uri?.let { uris.add(it) }
            // The bitmap is recycled whether or not the save succeeded, so it must not be used
            // after this point.
            bitmap.recycle()
        }

        uris
    }

    /**
     * ビットマップを MediaStore 経由でギャラリーに保存
     * Android 10+ (Q以降) は保存先フォルダを指定する
     *
     * @param context Android Context
     * @param bitmap 保存するビットマップ
     * @param displayName ファイル名（拡張子なし）
     * @return 保存先のURI。失敗時はnull
     */
    private fun saveBitmapToGallery(
        context: Context,
        bitmap: Bitmap,
        displayName: String
    ): Uri? {
        return try {
            val resolver = context.contentResolver

            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, "$displayName.jpg")
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")

                // Android 10+ はフォルダを指定できる
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Below Android 10 no relative path is set on the row.
                    put(MediaStore.Images.Media.RELATIVE_PATH,
                        "Pictures/$ALBUM_FOLDER_NAME")
                }
            }

            // When insert gives no row there is nothing to clean up, so null is returned at once.
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                ?: return null

            // written is true only if the stream opened and compress reported success at quality
            // 92. A missing stream or a thrown exception both count as not written.
            val written = runCatching {
                resolver.openOutputStream(uri)?.use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 92, outputStream)
                }
            }.getOrNull() == true
            // A row whose image could not be written is removed, so no empty entry stays behind.
            if (!written) resolver.delete(uri, null, null)

            uri.takeIf { written }
        } catch (e: Exception) {
            null
        }
    }
}
