/*
 * Keeps a list of album projects as a JSON array in app storage, with one folder per project for
 * its pages.json and photos, and remembers the current project id in shared preferences. Reads
 * first call ensureAtLeastOneProject, which builds the index on first run and moves an old single
 * pages file into a new project if one exists. Each change reads the whole index, edits the list
 * and writes it back while holding indexLock. Save errors are swallowed, so callers never learn
 * that a write failed.
 */
package com.solvitix.photoalbum.data

import android.content.Context
import android.content.SharedPreferences
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * アルバム（プロジェクト）の一覧管理とファイル配置。
 *
 * ストレージ構造:
 *   filesDir/
 *     projects_index.json   ← プロジェクト一覧（メタのみ）
 *     projects/
 *       {projectId}/
 *         pages.json        ← 各プロジェクトのページ
 *         photos/
 */
class ProjectRepository(private val context: Context) {

    /**
     * Only a missing file triggers first-run setup in ensureAtLeastOneProject.
     */
    private val indexFile   = File(context.filesDir, "projects_index.json")
    /**
     * Holds only the current project id.
     */
    private val prefs       = context.getSharedPreferences("photoalbum_prefs", Context.MODE_PRIVATE)
    /**
     * Pages file from before projects existed. If the index is missing, its text is copied into a
     * new project and the file is then deleted.
     */
    private val legacyPagesFile = File(context.filesDir, "album_pages.json")

    companion object {
        // The stored id may name a deleted project, so getCurrentProjectId checks it against the
        // index before returning it.
        private const val KEY_CURRENT_PROJECT_ID = "current_project_id"
        /**
         * Held while the index file is read or written, and across each read, change and write
         * back: repositories on several threads share the file, and none may read it half-written
         * or write over another's change.
         */
        private val indexLock = Any()
    }

    // ─── パス ─────────────────────────────────────────────────────

    fun projectsDir(projectId: String): File =
        File(context.filesDir, "projects/$projectId").also { it.mkdirs() }

    /**
     * The project folder is created, but pages.json is not, so a new project has no pages file
     * until something writes one.
     */
    fun pagesFile(projectId: String): File =
        File(projectsDir(projectId), "pages.json")

    /**
     * Each call creates both folders, so callers can write photos here at once.
     */
    fun photosDir(projectId: String): File =
        File(projectsDir(projectId), "photos").also { it.mkdirs() }

    // ─── 一覧・現在プロジェクト ────────────────────────────────────

    fun listProjects(): List<AlbumProject> {
        // Runs before the read so a first launch gets a default or migrated project instead of an
        // empty list.
        ensureAtLeastOneProject()
        // Newest change comes first, so renameProject and touchProject move a project to the top.
        return listProjectsRaw().sortedByDescending { it.updatedAt }
    }

    fun getCurrentProjectId(): String {
        ensureAtLeastOneProject()
        val saved = prefs.getString(KEY_CURRENT_PROJECT_ID, null)
        val projects = listProjectsRaw()
        // The saved id counts only while the index still lists it. After the current project is
        // deleted, this check fails and the fallback runs.
        if (saved != null && projects.any { it.id == saved }) return saved
        // The fallback is the most recently updated project. createProject runs only when the
        // index reads as empty.
        val fallback = projects.maxByOrNull { it.updatedAt } ?: createProject("マイ写真集")
        // The fallback is stored so later calls return it directly.
        setCurrentProjectId(fallback.id)
        return fallback.id
    }

    fun setCurrentProjectId(projectId: String) {
        // apply() returns before the disk write finishes, but later reads in this process already
        // see the new value.
        prefs.edit().putString(KEY_CURRENT_PROJECT_ID, projectId).apply()
    }

    /**
     * Skips first-run setup, so it returns null before any index exists.
     */
    fun findProject(projectId: String): AlbumProject? =
        listProjectsRaw().find { it.id == projectId }

    // ─── CRUD ─────────────────────────────────────────────────────

    fun createProject(name: String): AlbumProject {
        // Both timestamps share one value, so a new project sorts first in listProjects.
        val now = System.currentTimeMillis()
        val p = AlbumProject(
            id        = UUID.randomUUID().toString(),
            name      = name.ifBlank { "無題の写真集" },
            createdAt = now,
            updatedAt = now
        )
        // Reading, adding and writing under one lock keeps another thread's change from being lost
        // between the read and the write.
        synchronized(indexLock) {
            val projects = listProjectsRaw().toMutableList()
            projects.add(p)
            saveIndex(projects)
        }
        // Called only to create the project folder.
        pagesFile(p.id) // ディレクトリ作成
        return p
    }

    fun renameProject(projectId: String, newName: String) {
        synchronized(indexLock) {
            val projects = listProjectsRaw().toMutableList()
            projects.find { it.id == projectId }?.let {
                // A blank name keeps the old one but still updates updatedAt. An unknown id
                // changes nothing, yet the index is rewritten anyway.
                it.name = newName.ifBlank { it.name }
                it.updatedAt = System.currentTimeMillis()
            }
            saveIndex(projects)
        }
    }

    fun touchProject(projectId: String) {
        synchronized(indexLock) {
            val projects = listProjectsRaw().toMutableList()
            projects.find { it.id == projectId }?.let {
                it.updatedAt = System.currentTimeMillis()
                // Saves only when the id was found, unlike renameProject.
                saveIndex(projects)
            }
        }
    }

    fun deleteProject(projectId: String) {
        synchronized(indexLock) {
            val projects = listProjectsRaw().toMutableList()
            // An unknown id leaves the list unchanged.
            projects.removeAll { it.id == projectId }
            saveIndex(projects)
        }
        // Files are removed after the index entry and outside the lock. The current-project
        // preference is not cleared here.
        projectsDir(projectId).deleteRecursively()
    }

    /** プロジェクトをインデックスに登録する（同じIDのものは置き換える）。 */
    fun registerProject(project: AlbumProject) {
        synchronized(indexLock) {
            val projects = listProjectsRaw().toMutableList()
            // Removing first keeps each id unique. The replacement is appended at the end of the
            // array.
            projects.removeAll { it.id == project.id }
            projects.add(project)
            saveIndex(projects)
        }
    }

    // ─── マイグレーション ────────────────────────────────────────

    private fun ensureAtLeastOneProject() {
        // An index that exists but holds no readable project is left as it is.
        if (indexFile.exists()) return
        val projects = mutableListOf<AlbumProject>()
        if (legacyPagesFile.exists()) {
            val legacy = AlbumProject(
                id        = UUID.randomUUID().toString(),
                name      = "マイ写真集",
                createdAt = System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            )
            try {
                pagesFile(legacy.id).writeText(legacyPagesFile.readText())
                // A failed copy is ignored. The project is still indexed without pages, and the
                // legacy file is kept because this delete is never reached.
                legacyPagesFile.delete() // 移行後に元ファイルを削除
            } catch (_: Exception) {}
            projects.add(legacy)
        } else {
            projects.add(AlbumProject(
                id        = UUID.randomUUID().toString(),
                name      = "マイ写真集",
                createdAt = System.currentTimeMillis(),
                updatedAt = System.currentTimeMillis()
            ))
        }
        // Writing the index marks setup as done, so this path runs only while the file is missing.
        saveIndex(projects)
    }

    // ─── JSON 変換 ────────────────────────────────────────────────

    private fun listProjectsRaw(): List<AlbumProject> {
        return try {
            // A bad entry is skipped, so the others survive the next save; unreadable text yields
            // an empty list.
            if (!indexFile.exists()) return emptyList()
            // Only the file read holds the lock. Parsing happens outside it.
            val arr = JSONArray(synchronized(indexLock) { indexFile.readText() })
            (0 until arr.length()).mapNotNull { runCatching { jsonToProject(arr.getJSONObject(it)) }.getOrNull() }
        } catch (_: Exception) { emptyList() }
    }

    private fun saveIndex(projects: List<AlbumProject>) {
        try {
            val arr = JSONArray()
            projects.forEach { arr.put(projectToJson(it)) }
            synchronized(indexLock) { indexFile.writeText(arr.toString()) }
        } catch (_: Exception) {}
    }

    /**
     * These keys must match the ones jsonToProject reads.
     */
    private fun projectToJson(p: AlbumProject): JSONObject = JSONObject().apply {
        put("id", p.id)
        put("name", p.name)
        put("createdAt", p.createdAt)
        put("updatedAt", p.updatedAt)
    }

    /**
     * A missing id throws, which drops this entry; missing timestamps default to the current
     * time.
     */
    private fun jsonToProject(json: JSONObject): AlbumProject = AlbumProject(
        id        = json.getString("id"),
        name      = json.optString("name", "無題の写真集"),
        createdAt = json.optLong("createdAt", System.currentTimeMillis()),
        updatedAt = json.optLong("updatedAt", System.currentTimeMillis())
    )
}
