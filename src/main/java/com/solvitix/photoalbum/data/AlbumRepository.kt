/*
 * Saves an album's pages to one file as a JSON array, and reads them back. save turns each Page
 * into a JSONObject with pageToJson and writes the array text. load parses the file, rebuilds each
 * Page with jsonToPage, then passes it through sanitizePage, which drops photo URIs the content
 * resolver can no longer open. Neither direction throws: save returns false on failure. load
 * returns an empty list when the file is missing or when any parse error occurs.
 */
package com.solvitix.photoalbum.data

import android.content.Context
import android.net.Uri
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class AlbumRepository(private val context: Context) {

    /**
     * Returns whether the file was written; a failure is not thrown, so callers that can't act on
     * it may ignore the result.
     */
    fun save(file: File, pages: List<Page>): Boolean {
        try {
            // Creates missing folders first; otherwise the write throws and save returns false.
            file.parentFile?.mkdirs()
            val array = JSONArray()
            pages.forEach { array.put(pageToJson(it)) }
            file.writeText(array.toString())
            return true
        } catch (e: Exception) { return false }
    }

    fun load(file: File): List<Page> {
        return try {
            if (!file.exists()) return mutableListOf()
            // The whole file must be one JSON array; malformed text throws and yields an empty
            // list, losing every page.
            val array = JSONArray(file.readText())
            (0 until array.length()).map { sanitizePage(jsonToPage(array.getJSONObject(it))) }
        } catch (e: Exception) { mutableListOf() }
    }

    // 読み込んだページの写真・背景写真URIが現在アクセス可能かチェック
    private fun sanitizePage(page: Page): Page {
        page.photoUris = page.photoUris.filter { isUriAccessible(it) }.toMutableList()
        // This runs after photoUris is filtered, so displayUris stays a subset of it; e.g.
        // photoUris [a,b] and displayUris [b] with b unreadable become [a] and [].
        page.displayUris = page.displayUris.filter { it in page.photoUris }.toMutableList()
        page.backgroundPhotoUri = page.backgroundPhotoUri?.takeIf { isUriAccessible(it) }
        return page
    }

    private fun isUriAccessible(uri: Uri): Boolean {
        return try {
            // Opening and closing a stream checks read access; a null stream or any exception
            // counts as inaccessible.
            context.contentResolver.openInputStream(uri)?.use { true } ?: false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Each URI is stored as its string form; jsonToUris reverses this with Uri.parse.
     */
    private fun urisToJson(uris: List<Uri>): JSONArray = JSONArray().also { a -> uris.forEach { a.put(it.toString()) } }

    private fun jsonToUris(json: JSONObject, key: String): MutableList<Uri> {
        val result = mutableListOf<Uri>()
        // A missing or non-array key gives an empty list instead of failing.
        json.optJSONArray(key)?.let { arr ->
            for (i in 0 until arr.length()) {
                result.add(Uri.parse(arr.getString(i)))
            }
        }
        return result
    }

    private fun pageToJson(page: Page): JSONObject = JSONObject().apply {
        put("id", page.id)
        put("photoUris", urisToJson(page.photoUris))
        // Enums are stored by name, so renaming a constant makes older files fall back to the
        // default on load.
        put("displayMode", page.displayMode.name)
        put("displayUris", urisToJson(page.displayUris))
        put("title", page.title)
        put("titlePosition", page.titlePosition.name)
        put("titleWritingDirection", page.titleWritingDirection.name)
        put("titleFont", page.titleFont.name)
        put("titleColor", page.titleColor)
        put("keyword", page.keyword)
        put("generatedText", page.generatedText)
        put("editedText", page.editedText)
        put("backgroundColor", page.backgroundColor)
        put("backgroundPhotoUri", page.backgroundPhotoUri?.toString() ?: JSONObject.NULL)
        put("isComplete", page.isComplete)
        put("detectedInfo", page.detectedInfo)
        put("recognizedText", page.recognizedText)
        put("landmarkInfo", page.landmarkInfo)
    }

    private fun jsonToPage(json: JSONObject): Page {
        // An absent key gives the empty default, which becomes a null background below.
        val bgPhotoStr = json.optString("backgroundPhotoUri", "")
        // An unknown enum name falls back to a fixed default, e.g. an unrecognized displayMode
        // becomes GRID; missing colors default to #FFFFFF.
        return Page(
            id = json.optString("id"),
            photoUris = jsonToUris(json, "photoUris"),
            displayMode = try { PhotoDisplayMode.valueOf(json.optString("displayMode", "GRID")) } catch (e: IllegalArgumentException) { PhotoDisplayMode.GRID },
            displayUris = jsonToUris(json, "displayUris"),
            title = json.optString("title"),
            titlePosition = try { TitlePosition.valueOf(json.optString("titlePosition", "TOP")) } catch (e: IllegalArgumentException) { TitlePosition.TOP },
            titleWritingDirection = try { WritingDirection.valueOf(json.optString("titleWritingDirection", "HORIZONTAL")) } catch (e: IllegalArgumentException) { WritingDirection.HORIZONTAL },
            titleFont = try { TitleFont.valueOf(json.optString("titleFont", "DEFAULT")) } catch (e: IllegalArgumentException) { TitleFont.DEFAULT },
            titleColor = json.optString("titleColor", "#FFFFFF"),
            keyword = json.optString("keyword"),
            generatedText = json.optString("generatedText"),
            editedText = json.optString("editedText"),
            backgroundColor = json.optString("backgroundColor", "#FFFFFF"),
            backgroundPhotoUri = if (bgPhotoStr.isBlank()) null else Uri.parse(bgPhotoStr),
            isComplete = json.optBoolean("isComplete", false),
            detectedInfo = json.optString("detectedInfo"),
            recognizedText = json.optString("recognizedText"),
            landmarkInfo = json.optString("landmarkInfo")
        )
    }
}
