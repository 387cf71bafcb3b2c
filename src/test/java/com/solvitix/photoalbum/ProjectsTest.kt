/*
 * Walks the project list screen through creating, listing, renaming, deleting and reopening
 * projects. Each action goes through a dialog, and the chosen project is handed back to
 * MainActivity by intent. The second test opens two projects back to back and checks that the last
 * one chosen wins even when the first loads slower. It also checks that an edit made between the
 * switches is saved to the project open at that time.
 */
package com.solvitix.photoalbum

import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.solvitix.photoalbum.data.AlbumRepository
import com.solvitix.photoalbum.data.Page
import com.solvitix.photoalbum.data.ProjectRepository
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProjectsTest {
    private fun openList(from: MainActivity): ProjectListActivity {
        from.tap(R.id.projectListButton)
        // The list is started by intent and built here, since Robolectric does not launch started
        // activities by itself.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(ProjectListActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ProjectListActivity::class.java, intent).setup().get().also { settle(500) }
    }

    private fun ProjectListActivity.rows(): List<String> {
        val list = findViewById<RecyclerView>(R.id.projectRecyclerView)
        // Each row's visible text, trimmed, with the name on the first line and the page count
        // after it.
        return (0 until list.childCount).map { screenText(list.getChildAt(it)).trim() }
    }

    /** Creates a project from the list's button and opens it in MainActivity, as the list hands it on. */
    private fun create(list: ProjectListActivity, name: String): MainActivity {
        list.tap(R.id.newProjectButton)
        confirmLatestDialog(name)
        settle(500)
        val open = shadowOf(list).nextStartedActivity
        // Creating a project finishes the list and starts MainActivity with the new project.
        assertTrue(list.isFinishing)
        return launchMain(open)
    }

    @Test
    fun projectsAreCreatedListedRenamedOpenedAndDeleted() {
        val trip = create(openList(launchMain()), "沖縄旅行")
        assertEquals("沖縄旅行", trip.title)
        assertEquals("沖縄旅行", trip.findViewById<android.widget.TextView>(R.id.projectNameHeaderText).text)
        trip.tap(R.id.addPageButton, 500)

        // The pause keeps the two creations out of the same millisecond; rows are ordered most
        // recently changed first, as the renames below show.
        Thread.sleep(5)
        // A blank name falls back to the default untitled name.
        val untitled = create(openList(trip), "  ")
        assertEquals("無題の写真集", untitled.title)

        var list = openList(untitled)
        val rows = list.rows()
        assertEquals(3, rows.size)
        assertTrue(rows.toString(), rows[0].startsWith("無題の写真集\n1ページ ・ "))
        assertTrue(rows.toString(), rows[1].startsWith("沖縄旅行\n2ページ ・ "))
        assertTrue(rows.toString(), rows[2].startsWith("マイ写真集\n1ページ ・ "))

        // A blank new name keeps the old one.
        list.findViewById<RecyclerView>(R.id.projectRecyclerView).getChildAt(1).findViewById<android.view.View>(R.id.renameButton).performClick()
        confirmLatestDialog("")
        settle(500)
        assertTrue(list.rows()[0].startsWith("沖縄旅行\n"))
        list.findViewById<RecyclerView>(R.id.projectRecyclerView).getChildAt(0).findViewById<android.view.View>(R.id.renameButton).performClick()
        confirmLatestDialog("沖縄旅行2024")
        settle(500)
        assertTrue(list.rows()[0].startsWith("沖縄旅行2024\n2ページ"))

        val repository = ProjectRepository(RuntimeEnvironment.getApplication())
        val untitledId = repository.listProjects().first { it.name == "無題の写真集" }.id
        // Row 1 is now the untitled project, and deleting it removes its folder under projects.
        list.findViewById<RecyclerView>(R.id.projectRecyclerView).getChildAt(1).findViewById<android.view.View>(R.id.deleteButton).performClick()
        confirmLatestDialog()
        settle(500)
        assertEquals("削除しました", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("沖縄旅行2024", "マイ写真集"), list.rows().map { it.substringBefore('\n') })
        assertFalse(File(RuntimeEnvironment.getApplication().filesDir, "projects/$untitledId").exists())

        // Tapping a row opens that project in MainActivity at its first page.
        list.findViewById<RecyclerView>(R.id.projectRecyclerView).getChildAt(0).performClick()
        val reopened = launchMain(shadowOf(list).nextStartedActivity)
        assertEquals("沖縄旅行2024", reopened.title)
        assertTrue(screenText(reopened.window.decorView).contains("1 / 2 ページ"))
    }

    @Test
    fun afterQuickSwitchesTheLastProjectIsShownAndAnEditMeanwhileStaysWithItsOwnProject() {
        val activity = launchMain()
        val context = RuntimeEnvironment.getApplication()
        val repository = ProjectRepository(context)
        val albums = AlbumRepository(context)
        val first = activity.viewModel.currentProjectId
        val large = repository.createProject("大きい")
        // Each of the 3000 pages also carries a photo URI, so this project's pages file is far
        // larger than the small one's.
        albums.save(repository.pagesFile(large.id), List(3000) { Page(title = "大$it", photoUris = mutableListOf(Uri.parse("file:///no/$it.jpg"))) })
        val small = repository.createProject("小さい")
        albums.save(repository.pagesFile(small.id), listOf(Page(title = "小")))

        // The large project's pages load last, after the small one has been chosen.
        activity.viewModel.openProject(large.id)
        // The title edit comes while the large project is still loading, so it applies to the
        // project that was open, the first one, as the last check shows.
        activity.viewModel.updateTitle("最初")
        activity.viewModel.openProject(small.id)
        settle(3_000)
        // take(2) would show a second title if the large project's pages had replaced the small
        // one's.
        assertEquals(listOf("小"), activity.viewModel.pages.value!!.map { it.title }.take(2))
        assertEquals("小さい", activity.title)
        // The large project's pages file still holds its 3000 pages after the switches.
        assertEquals(3000, albums.load(repository.pagesFile(large.id)).size)
        assertEquals(listOf("最初"), albums.load(repository.pagesFile(first)).map { it.title })
    }
}
