/*
 * Checks the two ways an album leaves the app and the way it comes back. Completed pages are
 * rendered to JPEG images in the shared pictures folder. A whole project is written as a .pbook
 * zip of a manifest plus photos, shared through a chooser and imported again as a new project.
 * Imports started from a VIEW intent are covered too, along with bad input: a file that is not a
 * zip, a page that is not a JSON object, folder entries, and photo paths that climb out of the
 * project folder.
 */
package com.solvitix.photoalbum

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import com.solvitix.photoalbum.data.AlbumProject
import com.solvitix.photoalbum.data.Page
import com.solvitix.photoalbum.data.PhotoDisplayMode
import com.solvitix.photoalbum.data.ProjectRepository
import com.solvitix.photoalbum.util.AlbumPackageExporter
import com.solvitix.photoalbum.util.AlbumPackageImporter
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ExportImportTest {
    /**
     * The Robolectric application, used for MediaStore queries and project folders.
     */
    private val context = RuntimeEnvironment.getApplication()

    /** Two pages with two photos each, the first photo also the first page's background. */
    private fun albumWithTwoPages(): MainActivity {
        val activity = launchMain()
        activity.tap(R.id.autoSearchSwitch)
        activity.findViewById<android.widget.EditText>(R.id.titleEditText).setText("一日目")
        activity.tap(R.id.pickPhotosButton)
        answerPicker(activity, photoFile(320, 100), photoFile(100, 100))
        // The first page keeps grid mode, so both of its photos are shown.
        assertTrue(settle(5_000) { activity.viewModel.currentPage()!!.displayUris.size == 2 })
        activity.tap(R.id.useBackgroundPhotoCheckBox)
        activity.tap(R.id.addPageButton)
        // Spread mode on the second page shows one of its two photos, which the wait below checks.
        activity.tap(R.id.modeSpreadRadio)
        activity.tap(R.id.pickPhotosButton)
        answerPicker(activity, photoFile(300, 100), photoFile(90, 120))
        assertTrue(settle(5_000) { activity.viewModel.currentPage()!!.displayUris.size == 1 })
        return activity
    }

    /**
     * Asks MediaStore for the item's relative path and drops the trailing slash, giving for
     * example Pictures/写真集メーカー.
     */
    private fun folderOf(uri: Uri) = context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.RELATIVE_PATH), null, null, null)!!
        .use { it.moveToFirst(); it.getString(0).trimEnd('/') }

    private fun sharedStreams(activity: MainActivity): List<Uri> {
        // The app starts a chooser wrapping the share intent; its streams are read as a list
        // first, falling back to a single URI.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        return share.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)
            ?: listOf(share.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)
    }

    @Test
    fun completedPagesAreSavedAsImagesAndShared() {
        val activity = albumWithTwoPages()
        // Exporting before any page is completed shows a toast pointing to the edit tab's complete
        // button and starts nothing.
        activity.tap(R.id.exportButton, 1_000)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("先に編集タブで「ページ完了」"))
        assertNull(shadowOf(activity).nextStartedActivity)

        // Completing page 2, which is current, and then page 1 gives two pages to export.
        activity.tap(R.id.completePageButton)
        activity.viewModel.selectPage(0)
        activity.tap(R.id.completePageButton)
        activity.tap(R.id.exportButton)
        // The toast with the image count appears once rendering has finished.
        assertTrue(settle(10_000) { ShadowToast.getTextOfLatestToast().startsWith("2枚の画像") })
        val images = sharedStreams(activity)
        assertEquals(2, images.size)
        images.forEach { uri ->
            assertEquals("Pictures/写真集メーカー", folderOf(uri))
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, bounds) }
            // Every exported page image is a 1600x1000 JPEG, whatever the sizes of its photos.
            assertEquals(1600 to 1000, bounds.outWidth to bounds.outHeight)
            assertEquals("image/jpeg", bounds.outMimeType)
        }
    }

    @Test
    fun aPackageIsExportedSharedAndImportedBackAsANewProject() {
        val activity = albumWithTwoPages()
        // Pages are copied before export and compared with the imported ones below, without their
        // photo fields.
        val pages = activity.viewModel.pages.value!!.map { it.copy() }
        activity.tap(R.id.exportPackageButton)
        assertTrue(settle(10_000) { ShadowToast.getTextOfLatestToast()?.startsWith("「マイ写真集」を .pbook") == true })
        val exported = sharedStreams(activity).single()
        assertEquals("Download/写真集メーカー", folderOf(exported))

        val entries = mutableMapOf<String, ByteArray>()
        ZipInputStream(context.contentResolver.openInputStream(exported)).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entries[it.name] = zip.readBytes() }
        }
        // Four photos over two pages become photo_0000 to photo_0003 beside the manifest, which
        // refers to photos by these package paths, the first page's background included.
        assertEquals(setOf("manifest.json", "photos/photo_0000.jpg", "photos/photo_0001.jpg", "photos/photo_0002.jpg", "photos/photo_0003.jpg"), entries.keys)
        val manifest = JSONObject(String(entries.getValue("manifest.json")))
        assertEquals("マイ写真集", manifest.getString("projectName"))
        assertEquals("photos/photo_0000.jpg", manifest.getJSONArray("pages").getJSONObject(0).getString("backgroundPhotoPath"))

        // The exported content is copied to a plain file so it can be picked as a file URI.
        val file = File.createTempFile("album", ".pbook")
        context.contentResolver.openInputStream(exported)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        activity.tap(R.id.importPackageButton)
        answerPicker(activity, Uri.fromFile(file))
        assertTrue(settle(10_000) { ShadowToast.getTextOfLatestToast() == "「マイ写真集」を読み込みました" })
        settle(500)
        val projects = ProjectRepository(context).listProjects()
        assertEquals(2, projects.size)
        // The open project differs from the last one listed, which the test takes as the original.
        assertTrue(activity.viewModel.currentProjectId != projects.last().id)
        val imported = activity.viewModel.pages.value!!
        // Apart from photo references, which now name the new project's copies, every page field
        // survives the round trip.
        assertEquals(pages.map { it.copy(photoUris = mutableListOf(), displayUris = mutableListOf(), backgroundPhotoUri = null) },
            imported.map { it.copy(photoUris = mutableListOf(), displayUris = mutableListOf(), backgroundPhotoUri = null) })
        assertEquals(listOf(2, 2), imported.map { it.photoUris.size })
        // The background still points to the first page's first photo after import.
        assertEquals(imported[0].photoUris[0], imported[0].backgroundPhotoUri)
        assertEquals(PhotoDisplayMode.SPREAD, imported[1].displayMode)
        imported.flatMap { it.photoUris }.forEach { uri ->
            assertEquals("content", uri.scheme)
            // Each imported photo is a content URI with readable, non-empty data.
            assertTrue(context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }.isNotEmpty())
        }
    }

    @Test
    fun aViewIntentImportsAndAFileThatIsNoPackageAddsNoProject() {
        val notAPackage = File.createTempFile("memo", ".pbook").apply { writeText("メモ") }
        // A text file with the .pbook extension fails to import with a toast and adds no project
        // beside the default one.
        launchMain(Intent(Intent.ACTION_VIEW, Uri.fromFile(notAPackage)))
        assertTrue(settle(5_000) { ShadowToast.getTextOfLatestToast() == "写真集ファイルの読み込みに失敗しました" })
        assertEquals(1, ProjectRepository(context).listProjects().size)

        val album = File.createTempFile("trip", ".pbook")
        ZipOutputStream(album.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("manifest.json"))
            // A manifest-only package with no photos; the first page sets SINGLE and the second
            // gives no displayMode.
            zip.write("""{"projectName":"京都","pages":[{"title":"金閣","displayMode":"SINGLE"},{"title":"祇園"}]}""".toByteArray())
        }
        // Built through a controller so recreate() can simulate a configuration change.
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.fromFile(album))).setup()
        val opened = controller.get()
        assertTrue(settle(5_000) { opened.title == "京都" })
        assertEquals("「京都」を読み込みました", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("金閣", "祇園"), opened.viewModel.pages.value!!.map { it.title })
        assertEquals(PhotoDisplayMode.SINGLE, opened.viewModel.pages.value!![0].displayMode)

        // Turning the device recreates the activity, which does not import the file again.
        val turned = controller.recreate().get()
        settle(2_000)
        assertEquals("京都", turned.title)
        assertEquals(2, ProjectRepository(context).listProjects().size)
    }

    @Test
    fun aSharedPhotoIsStoredOnceFolderEntriesAreSkippedAndPathsOutsideTheProjectOrPagesThatAreNoObjectsAreRefused() {
        val photo = photoFile()
        val project = AlbumProject("p", "共有", 0, 0)
        // The same photo appears on two pages and as a background; export stores it once as
        // photo_0000, written before the manifest.
        val shared = listOf(Page(photoUris = mutableListOf(photo)), Page(photoUris = mutableListOf(photo), backgroundPhotoUri = photo))
        prepareHost()
        val uri = runBlocking { AlbumPackageExporter.export(context, project, shared) }!!
        ZipInputStream(context.contentResolver.openInputStream(uri)).use { zip ->
            assertEquals(listOf("photos/photo_0000.jpg", "manifest.json"), generateSequence { zip.nextEntry }.map { it.name }.toList())
        }

        val repository = ProjectRepository(context)
        // Zips the given entries, three bytes each, with names ending in / left as empty folder
        // entries and the manifest last, then imports the zip into the repository.
        fun import(manifest: String, vararg photos: String): AlbumProject? {
            val file = File.createTempFile("package", ".pbook")
            ZipOutputStream(file.outputStream()).use { zip ->
                photos.forEach { zip.putNextEntry(ZipEntry(it)); if (!it.endsWith("/")) zip.write(byteArrayOf(1, 2, 3)) }
                zip.putNextEntry(ZipEntry("manifest.json"))
                zip.write(manifest.toByteArray())
            }
            return runBlocking { AlbumPackageImporter.import(context, Uri.fromFile(file), repository) }
        }
        // The photos/ folder entry is skipped, the ../ path is refused, and photos/a.jpg lands
        // inside the new project's folder while no evil.jpg appears in filesDir.
        val escaped = import("""{"projectName":"外","pages":[{"photoPaths":["photos/../../../evil.jpg","photos/a.jpg"]}]}""", "photos/", "photos/../../../evil.jpg", "photos/a.jpg")!!
        assertTrue(File(repository.projectsDir(escaped.id), "photos/a.jpg").exists())
        assertTrue(!File(context.filesDir, "evil.jpg").exists())
        val count = repository.listProjects().size
        // A page that is the number 2 instead of an object makes the whole import return null and
        // leaves the project count unchanged.
        assertNull(import("""{"projectName":"壊れ","pages":[{"title":"一"}, 2]}"""))
        assertEquals(count, repository.listProjects().size)
    }
}
