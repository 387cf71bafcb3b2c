/*
 * Exercises the page editor of MainActivity end to end: adding and switching pages and keeping
 * them across restarts, copying picked photos into the project, and choosing which photos a page
 * shows under each display mode. It also covers background colour or photo, generated and edited
 * text, title styling, and the preview tab with its page-turn animation. Most tests start from
 * editorWithPhotos, which turns auto search off so no lookup runs. They then drive the screen by
 * clicks followed by settle, so the app's background work and layout finish before each assertion.
 */
package com.solvitix.photoalbum

import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.solvitix.photoalbum.data.AlbumRepository
import com.solvitix.photoalbum.data.PhotoDisplayMode
import com.solvitix.photoalbum.data.ProjectRepository
import com.solvitix.photoalbum.data.TitleFont
import com.solvitix.photoalbum.data.TitlePosition
import com.solvitix.photoalbum.data.WritingDirection
import com.solvitix.photoalbum.ui.BookPageTransformer
import com.solvitix.photoalbum.ui.VerticalTextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EditorTest {
    /**
     * 320x100, 100x100 and 60x120 pixels give aspect ratios of 3.2, 1 and 0.5, which lets each
     * mode's suggestion be told apart.
     */
    private val wide = photoFile(320, 100)
    private val square = photoFile(100, 100)
    private val tall = photoFile(60, 120)

    /**
     * Non-null asserted, so a test fails here if no page is selected.
     */
    private val MainActivity.page get() = viewModel.currentPage()!!
    /**
     * Returns the laid-out child views in order, not adapter items, so an index matches a position
     * only while the list shows from its first item.
     */
    private fun MainActivity.rows(id: Int) = findViewById<RecyclerView>(id).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
    /**
     * The 200 ms settle lets the typed text reach the page before the next step.
     */
    private fun MainActivity.type(id: Int, text: String) { findViewById<EditText>(id).setText(text); settle(200) }

    /** Starts the editor with auto search off and the three photos (and one missing file) picked. */
    private fun editorWithPhotos(): MainActivity {
        val activity = launchMain()
        activity.tap(R.id.autoSearchSwitch)
        activity.tap(R.id.pickPhotosButton)
        // The missing file sits between real photos; the wait for three shown photos checks it is
        // skipped without stopping the others.
        answerPicker(activity, wide, square, Uri.fromFile(File("/no/such/photo.jpg")), tall)
        // The page's string is the failure message, showing its state if three shown photos never
        // appear within five seconds.
        assertTrue(activity.page.toString(), settle(5_000) { activity.page.displayUris.size == 3 })
        return activity
    }

    @Test
    fun pagesAreAddedSelectedAndKeptForTheNextStart() {
        val activity = launchMain()
        activity.tap(R.id.addPageButton)
        // A new page is selected as soon as it is added, so the counter moves to 2 of 2.
        assertEquals("2 / 2 ページ", activity.text(R.id.pageCounterTextView))
        activity.tap(R.id.addPageButton)
        // The title goes to the third page, which is current after the second add.
        activity.type(R.id.titleEditText, "三日目")
        activity.rows(R.id.pageListRecyclerView)[0].performClick()
        settle(300)
        assertEquals("1 / 3 ページ", activity.text(R.id.pageCounterTextView))
        // Selecting row 0 loads page 1, whose title is still empty, into the title field.
        assertEquals("", activity.text(R.id.titleEditText))
        // The extra wait lets saving finish before the pages file is read directly.
        settle(500)

        val context = RuntimeEnvironment.getApplication()
        val projects = ProjectRepository(context)
        // Reads the saved pages straight from the current project's pages file, bypassing the
        // activity.
        val saved = AlbumRepository(context).load(projects.pagesFile(projects.getCurrentProjectId()))
        assertEquals(listOf("", "", "三日目"), saved.map { it.title })
        // A second launch reloads from disk, so both the selected page (the first) and the third
        // page's title must survive.
        val again = launchMain()
        assertEquals("1 / 3 ページ", again.text(R.id.pageCounterTextView))
        assertEquals("三日目", again.viewModel.pages.value!![2].title)
    }

    @Test
    fun pickedPhotosAreCopiedShownSelectedToggledAndRemoved() {
        val activity = editorWithPhotos()
        val page = activity.page
        val photosDir = ProjectRepository(activity).photosDir(activity.viewModel.currentProjectId)
        // Each picked photo is copied into the project's photos folder and the missing file adds
        // no copy, giving three files and three photo URIs.
        assertEquals(3, photosDir.listFiles()!!.size)
        assertEquals(3, page.photoUris.size)
        // The copies are referenced by content URIs, not by the file URIs handed to the picker.
        assertTrue(page.photoUris.all { it.scheme == "content" })
        assertEquals(3, activity.rows(R.id.selectedPhotosRecyclerView).size)
        assertTrue(activity.text(R.id.displayModeStatusTextView).startsWith("表示中: 3枚 / 取り込み済み: 3枚"))

        // Tapping a shown photo takes it off the page; in グリッド up to four stay shown.
        val first = page.displayUris.first()
        // Rows follow photoUris order, so the row for a shown photo is found by its index there.
        activity.rows(R.id.selectedPhotosRecyclerView)[page.photoUris.indexOf(first)].performClick()
        settle(200)
        assertFalse(first in page.displayUris)
        assertEquals(2, page.displayUris.size)
        // The thumbnail's selected label is hidden once its photo is no longer shown.
        val label = activity.rows(R.id.selectedPhotosRecyclerView)[page.photoUris.indexOf(first)].findViewById<View>(R.id.photoThumbSelectedLabel)
        assertFalse(label.isVisible)

        // In 1枚 a tap replaces the one shown photo.
        activity.tap(R.id.modeSingleRadio, 1_000)
        activity.rows(R.id.selectedPhotosRecyclerView)[2].performClick()
        settle(200)
        assertEquals(listOf(page.photoUris[2]), page.displayUris)

        // With the box checked the first photo becomes the background, so removing that photo must
        // also clear the background.
        activity.tap(R.id.useBackgroundPhotoCheckBox)
        val removed = page.photoUris[0]
        activity.rows(R.id.selectedPhotosRecyclerView)[0].findViewById<View>(R.id.removePhotoButton).performClick()
        settle(200)
        assertFalse(removed in page.photoUris)
        assertNull(page.backgroundPhotoUri)
        // Row 1 now holds the photo that was third, the one shown in single mode; removing it
        // leaves one photo and nothing shown.
        activity.rows(R.id.selectedPhotosRecyclerView)[1].findViewById<View>(R.id.removePhotoButton).performClick()
        settle(200)
        assertEquals(1, page.photoUris.size)
        assertEquals(emptyList<Uri>(), page.displayUris)
    }

    @Test
    fun gridShowsUpToFourDroppingTheOldestAndSpreadShowsOne() {
        val activity = launchMain()
        val page = activity.page
        // The five URIs point to no image; only the view model's lists are checked, so nothing has
        // to load.
        val uris = (1..5).map { Uri.parse("content://photos/$it") }
        page.photoUris.addAll(uris)
        // Toggling five on in the default grid mode keeps four: the fifth pushes out the first one
        // added.
        uris.forEach { activity.viewModel.toggleDisplayUri(it) }
        assertEquals(uris.drop(1), page.displayUris)
        // Setting the mode on the page directly skips the suggestion the radio buttons make; in
        // SPREAD a toggle replaces the shown photo, and toggling the same one again empties the
        // list.
        page.displayMode = PhotoDisplayMode.SPREAD
        activity.viewModel.toggleDisplayUri(uris[0])
        assertEquals(listOf(uris[0]), page.displayUris)
        activity.viewModel.toggleDisplayUri(uris[0])
        assertEquals(emptyList<Uri>(), page.displayUris)
    }

    @Test
    fun displayModesSuggestThePhotoThatFitsTheirShape() {
        val activity = editorWithPhotos()
        val page = activity.page
        // The copies keep pick order, so destructuring names them by shape.
        val (wideCopy, squareCopy, tallCopy) = page.photoUris
        activity.tap(R.id.modeSpreadRadio, 1_000)
        assertEquals(PhotoDisplayMode.SPREAD, page.displayMode)
        // Spread mode suggests the wide 3.2:1 photo.
        assertEquals(listOf(wideCopy), page.displayUris)
        activity.tap(R.id.modeSingleRadio, 1_000)
        // Single mode suggests the square photo over the wide and tall ones.
        assertEquals(listOf(squareCopy), page.displayUris)
        activity.rows(R.id.selectedPhotosRecyclerView)[2].performClick()
        settle(200)
        assertEquals(listOf(tallCopy), page.displayUris)
        // Suggest photos replaces the hand-picked tall photo with the mode's suggestion, the
        // square one again.
        activity.tap(R.id.suggestPhotosButton, 1_000)
        assertEquals(listOf(squareCopy), page.displayUris)
        activity.tap(R.id.modeGridRadio, 1_000)
        // Grid shows all three, ordered square, tall, wide rather than in pick order.
        assertEquals(listOf(squareCopy, tallCopy, wideCopy), page.displayUris)
    }

    @Test
    fun backgroundIsAColourOrTheFirstPhoto() {
        val activity = editorWithPhotos()
        // The checkbox makes the page's first photo its background, and the status line says so.
        activity.tap(R.id.useBackgroundPhotoCheckBox)
        assertEquals(activity.page.photoUris[0], activity.page.backgroundPhotoUri)
        assertEquals("現在の背景: 選択した写真", activity.text(R.id.backgroundStatusTextView))

        // Picking swatch 3 switches the background to that colour, clears the photo background and
        // unchecks the box; only the picked swatch shows its border.
        activity.rows(R.id.colorSwatchRecyclerView)[3].performClick()
        settle(200)
        assertEquals("#E3F2FD", activity.page.backgroundColor)
        assertNull(activity.page.backgroundPhotoUri)
        assertFalse(activity.findViewById<android.widget.CheckBox>(R.id.useBackgroundPhotoCheckBox).isChecked)
        assertEquals("現在の背景: 色（#E3F2FD）", activity.text(R.id.backgroundStatusTextView))
        assertTrue(activity.rows(R.id.colorSwatchRecyclerView)[3].findViewById<View>(R.id.colorSwatchBorder).isVisible)
        assertFalse(activity.rows(R.id.colorSwatchRecyclerView)[0].findViewById<View>(R.id.colorSwatchBorder).isVisible)
    }

    @Test
    fun textIsGeneratedFromTheKeywordAndAnEditIsKept() {
        val activity = editorWithPhotos()
        // The keyword shows up in the generated text, which is also stored as the page's
        // generatedText.
        activity.type(R.id.keywordEditText, "夏祭り")
        activity.tap(R.id.generateTextButton)
        val generated = activity.text(R.id.editedTextEditText)
        assertTrue(generated, generated.contains("夏祭り"))
        assertEquals(generated, activity.page.generatedText)

        // After an edit, generating again leaves the edit in place: displayText keeps the edit
        // while generatedText keeps the earlier generation.
        activity.type(R.id.editedTextEditText, "花火がきれいだった。")
        activity.tap(R.id.generateTextButton)
        assertEquals("花火がきれいだった。", activity.text(R.id.editedTextEditText))
        assertEquals("花火がきれいだった。", activity.page.displayText)
        assertTrue(activity.page.generatedText.contains("夏祭り"))
    }

    @Test
    fun titleSettingsCompletionAndPreviewShowEachPage() {
        val activity = editorWithPhotos()
        activity.type(R.id.titleEditText, "夏休み")
        activity.tap(R.id.titlePositionLeft)
        activity.tap(R.id.titleDirectionVertical)
        // Font spinner position 1 maps to SERIF, and title colour swatch 2 maps to #FFD700.
        activity.findViewById<Spinner>(R.id.titleFontSpinner).setSelection(1)
        settle(200)
        activity.rows(R.id.titleColorSwatchRecyclerView)[2].performClick()
        activity.type(R.id.editedTextEditText, "海へ行った。")
        // Spread mode puts the first page's photo in the spread container that the preview check
        // looks for.
        activity.tap(R.id.modeSpreadRadio, 1_000)
        val first = activity.page
        assertEquals(TitlePosition.LEFT, first.titlePosition)
        assertEquals(WritingDirection.VERTICAL, first.titleWritingDirection)
        assertEquals(TitleFont.SERIF, first.titleFont)
        assertEquals("#FFD700", first.titleColor)

        // The second page gets a bottom title, background swatch 6 (#212121, checked on its card)
        // and no text, so its preview hides the text view.
        activity.tap(R.id.addPageButton)
        activity.type(R.id.titleEditText, "帰り道")
        activity.tap(R.id.titlePositionBottom)
        activity.rows(R.id.colorSwatchRecyclerView)[6].performClick()
        // Completing the page switches to the preview tab at position 1 and hides the edit pane.
        activity.tap(R.id.completePageButton, 1_000)

        val tabs = activity.findViewById<TabLayout>(R.id.modeTabLayout)
        assertEquals(1, tabs.selectedTabPosition)
        assertFalse(activity.findViewById<View>(R.id.editPane).isVisible)

        val pager = activity.findViewById<ViewPager2>(R.id.viewerPager)
        // ViewPager2's first child is its internal RecyclerView, whose view holders give each
        // page's views.
        val pages = pager.getChildAt(0) as RecyclerView
        assertEquals(2, pages.adapter!!.itemCount)
        // Both page views must be bound before they are read, since the pager lays them out after
        // the tab switch.
        assertTrue(settle(2_000) { pages.findViewHolderForAdapterPosition(0) != null && pages.findViewHolderForAdapterPosition(1) != null })
        val one = pages.findViewHolderForAdapterPosition(0)!!.itemView
        val vertical = one.findViewById<VerticalTextView>(R.id.titleVerticalView)
        assertTrue(vertical.isVisible)
        // A vertical title on the left uses VerticalTextView in the left band; a horizontal one
        // uses the plain title TextView in the band of its position.
        assertEquals(R.id.titleBandLeft, (vertical.parent as View).id)
        assertTrue(one.findViewById<View>(R.id.spreadContainer).isVisible)
        assertEquals("海へ行った。", one.findViewById<TextView>(R.id.viewerText).text)
        val two = pages.findViewHolderForAdapterPosition(1)!!.itemView
        val horizontal = two.findViewById<TextView>(R.id.titleTextView)
        assertEquals("帰り道", horizontal.text)
        assertEquals(R.id.titleBandBottom, (horizontal.parent as View).id)
        assertEquals(Color.parseColor("#212121"), two.findViewById<MaterialCardView>(R.id.pageCard).cardBackgroundColor.defaultColor)
        assertFalse(two.findViewById<View>(R.id.viewerText).isVisible)

        // A page coming in from the right turns flat as it settles, as the one leaving turns away.
        fun tilt(position: Float) = View(activity).also { BookPageTransformer().transformPage(it, position) }.rotationY
        // Rounded rotationY from BookPageTransformer: -0.9 gives -63, 0.1 gives 7 and 0.9 gives
        // 63, so these points fit 70 degrees per unit of position.
        assertEquals(listOf(-63f, 7f, 63f), listOf(tilt(-0.9f), tilt(0.1f), tilt(0.9f)).map { Math.round(it).toFloat() })

        // Turning the preview back to the first page selects it in the editor.
        pager.currentItem = 0
        settle(300)
        assertEquals("1 / 2 ページ", activity.text(R.id.pageCounterTextView))
        assertEquals("夏休み", activity.text(R.id.titleEditText))
        tabs.getTabAt(0)!!.select()
        settle(300)
        val labels = activity.rows(R.id.pageListRecyclerView).map { it.findViewById<TextView>(R.id.pageThumbLabel).text }
        // The page list marks completed pages with a check, and only page 2 was completed.
        assertEquals(listOf("ページ1", "ページ2 ✓"), labels)
    }
}
