/*
 * Tests ProjectRepository's index of album projects in the app's files directory. The cases are
 * moving a legacy album_pages.json into a first project, picking the current project after a
 * deletion or an unreadable index, and keeping registrations while another instance rewrites the
 * index. Results are read back through listProjects, so its order is checked too.
 */
package com.solvitix.photoalbum.data

import java.io.File
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProjectRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val repository = ProjectRepository(context)

    @Test
    fun theOldSingleAlbumMovesIntoTheFirstProject() {
        val legacy = File(context.filesDir, "album_pages.json").apply { writeText("""[{"id":"p1","title":"旧アルバム"}]""") }
        val projects = repository.listProjects()
        assertEquals(listOf("マイ写真集"), projects.map { it.name })
        assertFalse(legacy.exists())
        assertEquals("旧アルバム", AlbumRepository(context).load(repository.pagesFile(projects[0].id)).single().title)
        assertEquals(projects[0].id, repository.getCurrentProjectId())
    }

    @Test
    fun aMissingCurrentProjectFallsBackToTheNewestAndABrokenIndexToANewProject() {
        val old = repository.createProject("古い")
        // The pause gives the two projects different timestamps.
        Thread.sleep(5)
        val newer = repository.createProject("新しい")
        repository.setCurrentProjectId(old.id)
        repository.deleteProject(old.id)
        assertEquals(newer.id, repository.getCurrentProjectId())
        repository.touchProject("no-such-id")
        assertEquals(listOf("新しい"), repository.listProjects().map { it.name })

        // An index whose only entry lacks an id lists as empty, and asking for the current id is
        // then expected to create a fresh マイ写真集 project.
        File(context.filesDir, "projects_index.json").writeText("[{\"name\":\"idがない\"}]")
        assertTrue(repository.listProjects().isEmpty())
        val created = repository.getCurrentProjectId()
        assertEquals(listOf("マイ写真集"), repository.listProjects().map { it.name })
        assertEquals(created, repository.listProjects()[0].id)

        // A bad entry beside good ones is skipped; the good ones outlive the next change.
        File(context.filesDir, "projects_index.json").writeText("[{\"name\":\"idがない\"},{\"id\":\"k\",\"name\":\"京都\",\"updatedAt\":1}]")
        // 京都 has updatedAt 1 and 奈良 is new, so the expected order puts the most recently updated
        // first.
        repository.createProject("奈良")
        assertEquals(listOf("奈良", "京都"), repository.listProjects().map { it.name })
    }

    @Test
    fun projectsRegisteredWhileAnotherThreadTouchesTheIndexAreKept() {
        val edited = repository.createProject("編集中")
        // Another instance on its own thread touches one project 300 times meanwhile; all 101 ids
        // must remain, so neither writer may save an index read before the other's change.
        val saves = thread { repeat(300) { ProjectRepository(context).touchProject(edited.id) } }
        val imported = (1..100).map { AlbumProject("import$it", "読込$it", 0, 0).also(repository::registerProject) }
        saves.join()
        assertEquals(setOf(edited.id) + imported.map { it.id }, repository.listProjects().map { it.id }.toSet())
    }
}
