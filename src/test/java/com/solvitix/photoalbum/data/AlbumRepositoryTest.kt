/*
 * Tests AlbumRepository's saving and loading of album pages as JSON under the app's files
 * directory. Both tests share the path projects/p/pages.json. Loading is expected to give no pages
 * for a missing file or for an array that holds a non-object entry, and to drop photo URIs whose
 * files no longer exist.
 */
package com.solvitix.photoalbum.data

import android.net.Uri
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AlbumRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val repository = AlbumRepository(context)
    private val file = File(context.filesDir, "projects/p/pages.json")

    @Test
    fun missingOrBrokenFilesGiveNoPages() {
        assertTrue(repository.load(file).isEmpty())
        file.parentFile!!.mkdirs()
        // The array mixes an object with only an id and a bare number; the whole load must come
        // out empty rather than keep the object.
        file.writeText("[{\"id\":\"a\"}, 12]")
        assertTrue(repository.load(file).isEmpty())
    }

    @Test
    fun photosThatAreGoneAreDroppedAndUnknownSettingsFallBack() {
        // createTempFile makes kept a real file, while gone names a path that is never written.
        val kept = Uri.fromFile(File.createTempFile("kept", ".jpg").apply { writeText("jpeg") })
        val gone = Uri.fromFile(File(context.filesDir, "gone.jpg"))
        val page = Page(
            photoUris = mutableListOf(kept, gone), displayUris = mutableListOf(gone, kept),
            backgroundPhotoUri = gone, displayMode = PhotoDisplayMode.SPREAD, isComplete = true, title = "海",
        )
        repository.save(file, listOf(page, Page()))
        val loaded = repository.load(file)
        assertEquals(2, loaded.size)
        assertEquals(listOf(kept), loaded[0].photoUris)
        assertEquals(listOf(kept), loaded[0].displayUris)
        assertNull(loaded[0].backgroundPhotoUri)
        assertEquals(page.copy(photoUris = loaded[0].photoUris, displayUris = loaded[0].displayUris, backgroundPhotoUri = null), loaded[0])

        // The saved text is edited to hold names that neither enum has, so load is expected to
        // fall back to GRID and TOP instead of failing.
        file.writeText(file.readText().replace("\"SPREAD\"", "\"PANORAMA\"").replace("\"TOP\"", "\"MIDDLE\""))
        val fallback = repository.load(file)[0]
        assertEquals(PhotoDisplayMode.GRID, fallback.displayMode)
        assertEquals(TitlePosition.TOP, fallback.titlePosition)
    }
}
