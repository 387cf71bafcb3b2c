/*
 * Imports a zipped album package from a content URI as a new project. A single pass over the zip
 * keeps manifest.json in memory and writes entries under photos/ into a fresh project directory.
 * Each page in the manifest is then rebuilt, with its relative photo paths turned into
 * FileProvider content URIs. The pages are saved, and only then is the project registered.
 * resolvePhotoUri links manifest paths to extracted files, so paths that escape the directory or
 * name no file on disk drop out of their page.
 */
package com.solvitix.photoalbum.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import com.solvitix.photoalbum.data.AlbumProject
import com.solvitix.photoalbum.data.AlbumRepository
import com.solvitix.photoalbum.data.Page
import com.solvitix.photoalbum.data.PhotoDisplayMode
import com.solvitix.photoalbum.data.ProjectRepository
import com.solvitix.photoalbum.data.TitleFont
import com.solvitix.photoalbum.data.TitlePosition
import com.solvitix.photoalbum.data.WritingDirection
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.zip.ZipInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object AlbumPackageImporter {
    suspend fun `import`(
        context: Context,
        sourceUri: Uri,
        projectRepository: ProjectRepository
    ): AlbumProject? = withContext(Dispatchers.IO) {
        // A random UUID gives every import its own directory, so importing the same package twice
        // yields two independent projects.
        val projectId = UUID.randomUUID().toString()
        val projectDir = projectRepository.projectsDir(projectId)
        // Any failure while reading, parsing or saving yields null, and removes what was extracted
        try {
            var manifest: JSONObject? = null
            // If the resolver returns null, the loop never runs and manifest stays null, so the
            // missing-manifest throw below triggers cleanup and a null result.
            context.contentResolver.openInputStream(sourceUri)?.use { input ->
                ZipInputStream(input).use { zis ->
                    var entry = zis.nextEntry
                    while (entry != null) {
                        when {
                            entry.name == "manifest.json" -> {
                                // readBytes reads only the current entry; if the archive holds
                                // several manifest.json entries, the last one read wins.
                                manifest = JSONObject(zis.readBytes().toString(Charsets.UTF_8))
                            }
                            // Directory entries, such as "photos/" itself, are made by the files' mkdirs.
                            entry.name.startsWith("photos/") && !entry.isDirectory -> {
                                val outFile = File(projectDir, entry.name)
                                // Skip entries whose path escapes the project directory
                                if (outFile.canonicalPath.startsWith(projectDir.canonicalPath + File.separator)) {
                                    outFile.parentFile?.mkdirs()
                                    FileOutputStream(outFile).use { zis.copyTo(it) }
                                }
                            }
                        }
                        // Ignored entries and rejected photo paths are skipped here before the
                        // next header is read.
                        zis.closeEntry()
                        entry = zis.nextEntry
                    }
                }
            }

            val parsed = manifest ?: throw IllegalArgumentException("no manifest.json")
            val projectName = parsed.optString("projectName", "読み込んだ写真集")
            val pages = mutableListOf<Page>()
            // A manifest without a "pages" array gives a project with zero pages, not an error.
            val pagesJson = parsed.optJSONArray("pages") ?: JSONArray()
            for (i in 0 until pagesJson.length()) {
                // getJSONObject throws when an element is not an object, which aborts the whole
                // import.
                val item = pagesJson.getJSONObject(i)
                val photos = mutableListOf<Uri>()
                val photoPaths = item.optJSONArray("photoPaths")
                if (photoPaths != null) {
                    for (j in 0 until photoPaths.length()) {
                        // Unresolvable paths are dropped, so photoUris can end up shorter than
                        // photoPaths, and positions in photoPaths and displayPaths need not stay
                        // aligned.
                        resolvePhotoUri(projectDir, context, photoPaths.getString(j))?.let { photos.add(it) }
                    }
                }
                val displayPhotos = mutableListOf<Uri>()
                val displayPaths = item.optJSONArray("displayPaths")
                if (displayPaths != null) {
                    for (j in 0 until displayPaths.length()) {
                        resolvePhotoUri(projectDir, context, displayPaths.getString(j))?.let { displayPhotos.add(it) }
                    }
                }
                // The safe cast turns a missing or non-string value into null, and resolvePhotoUri
                // then returns null for it.
                val bgPath = item.opt("backgroundPhotoPath") as? String
                val bgUri = resolvePhotoUri(projectDir, context, bgPath)

                pages.add(
                    Page(
                        id = item.optString("id", UUID.randomUUID().toString()),
                        photoUris = photos,
                        displayMode = try {
                            // enumValueOf throws on an unknown name such as "grid" in the wrong
                            // case; the catch falls back to GRID. The same pattern covers the
                            // three title enums below.
                            enumValueOf<PhotoDisplayMode>(item.optString("displayMode", PhotoDisplayMode.GRID.name))
                        } catch (_: Exception) {
                            PhotoDisplayMode.GRID
                        },
                        displayUris = displayPhotos,
                        title = item.optString("title"),
                        titlePosition = try {
                            enumValueOf<TitlePosition>(item.optString("titlePosition", TitlePosition.TOP.name))
                        } catch (_: Exception) {
                            TitlePosition.TOP
                        },
                        titleWritingDirection = try {
                            enumValueOf<WritingDirection>(item.optString("titleWritingDirection", WritingDirection.HORIZONTAL.name))
                        } catch (_: Exception) {
                            WritingDirection.HORIZONTAL
                        },
                        titleFont = try {
                            enumValueOf<TitleFont>(item.optString("titleFont", TitleFont.DEFAULT.name))
                        } catch (_: Exception) {
                            TitleFont.DEFAULT
                        },
                        titleColor = item.optString("titleColor", "#FFFFFF"),
                        keyword = item.optString("keyword"),
                        generatedText = item.optString("generatedText"),
                        editedText = item.optString("editedText"),
                        backgroundColor = item.optString("backgroundColor", "#FFFFFF"),
                        backgroundPhotoUri = bgUri,
                        isComplete = item.optBoolean("isComplete", false),
                        detectedInfo = item.optString("detectedInfo"),
                        recognizedText = item.optString("recognizedText"),
                        landmarkInfo = item.optString("landmarkInfo")
                    )
                )
            }

            // check turns a false result from save into an IllegalStateException, so a failed
            // write takes the same cleanup path as a parse error.
            check(AlbumRepository(context).save(projectRepository.pagesFile(projectId), pages))
            val now = System.currentTimeMillis()
            val project = AlbumProject(id = projectId, name = projectName, createdAt = now, updatedAt = now)
            // Registration follows the successful save, so a registered project always has its
            // pages written.
            projectRepository.registerProject(project)
            project
        } catch (_: Exception) {
            projectDir.deleteRecursively()
            null
        }
    }

    /**
     * Returns null for a blank, escaping or missing path, or when getUriForFile throws, for
     * example because the file lies outside the provider's configured roots.
     */
    private fun resolvePhotoUri(projectDir: File, context: Context, relativePath: String?): Uri? {
        if (relativePath.isNullOrBlank()) return null
        return try {
            val file = File(projectDir, relativePath)
            // For example, "../other/a.jpg" canonicalizes outside projectDir and is rejected.
            if (!file.canonicalPath.startsWith(projectDir.canonicalPath + File.separator)) return null
            if (!file.exists()) return null
            // The authority is the package name plus ".fileprovider" and must match the provider
            // declared for the app.
            FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        } catch (_: Exception) {
            null
        }
    }
}
