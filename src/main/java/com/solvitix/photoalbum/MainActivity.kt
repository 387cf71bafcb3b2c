/*
 * MainActivity runs the album editor screen, with an edit pane and a preview pane that the mode
 * tabs switch between. onCreate wires each widget to an AlbumViewModel call. The observers on
 * pages, currentIndex and autoSearchEnabled then write the current page back into the widgets
 * through refreshEditorFields. When the code itself changes a widget, that widget's listener would
 * fire and send the value straight back to the model, so suppress flags are raised around those
 * writes. Photo picking, the storage permission and .pbook picking use result launchers registered
 * as fields. Image export, package export and import run in lifecycleScope coroutines.
 */
package com.solvitix.photoalbum

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.activity.viewModels
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.widget.ViewPager2
import com.solvitix.photoalbum.data.Page
import com.solvitix.photoalbum.data.PhotoDisplayMode
import com.solvitix.photoalbum.data.ProjectRepository
import com.solvitix.photoalbum.data.TitleFont
import com.solvitix.photoalbum.data.TitlePosition
import com.solvitix.photoalbum.data.WritingDirection
import com.solvitix.photoalbum.databinding.ActivityMainBinding
import com.solvitix.photoalbum.ui.BookPageTransformer
import com.solvitix.photoalbum.ui.ColorSwatchAdapter
import com.solvitix.photoalbum.ui.PageListAdapter
import com.solvitix.photoalbum.ui.PhotoThumbAdapter
import com.solvitix.photoalbum.ui.ViewerPagerAdapter
import com.solvitix.photoalbum.util.AlbumExporter
import com.solvitix.photoalbum.util.AlbumPackageExporter
import com.solvitix.photoalbum.util.AlbumPackageImporter
import com.solvitix.photoalbum.util.LandmarkInfoService
import com.solvitix.photoalbum.util.TitleFontMapper
import com.solvitix.photoalbum.viewmodel.AlbumViewModel
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.launch

/**
 * 編集タブ（タブ0）: ページ一覧・写真一覧・写真表示モード・背景・タイトル・検出情報・テキスト編集。
 *
 * 「プレビュー」タブ（タブ1）: ページをめくれるプレビュー。
 */
class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra key for a project id. handleIncomingIntent passes its value to
         * viewModel.openProject.
         */
        const val EXTRA_PROJECT_ID = "extra_project_id"
    }
    /**
     * Assigned in onCreate before any setup method runs. Every listener and observer below reads
     * it, so none of them may run earlier.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * The activity-scoped ViewModel survives configuration changes. That is why onCreate handles
     * the launch intent only when savedInstanceState is null.
     */
    private val viewModel: AlbumViewModel by viewModels()
    /**
     * These adapters are created in the setup methods. The observers use them, so each setup call
     * must come before observeViewModel.
     */
    private lateinit var pageListAdapter: PageListAdapter
    private lateinit var photoThumbAdapter: PhotoThumbAdapter
    private lateinit var viewerPagerAdapter: ViewerPagerAdapter
    private lateinit var colorSwatchAdapter: ColorSwatchAdapter
    /**
     * There are two separate ColorSwatchAdapter instances, one for background colours and one for
     * title colours. Each tracks its own selected colour.
     */
    private lateinit var titleColorSwatchAdapter: ColorSwatchAdapter

    /**
     * Holds the action that waits for the storage permission result. writePermissionLauncher runs
     * it only on grant and clears it on both outcomes.
     */
    private var pendingExportAction: (() -> Unit)? = null

    /** 表示モードのラジオをプログラムから切り替える時はリスナを止める */
    private var suppressDisplayModeListener = false

    /** 表示テキストをプログラムから書き換えた時に ViewModel へ送り返さないようにするためのフラグ */
    private var suppressTextWatcher = false

    /** タイトルやオプションをプログラムから入れ替える時は入力リスナを止める */
    private var suppressTitleControlListener = false

    /** 背景色の候補 */
    private val backgroundColors = listOf(
        "#FFFFFF",
        "#FDF6E3",
        "#FCE4EC",
        "#E3F2FD",
        "#E8F5E9",
        "#FFF3E0",
        "#212121",
        "#000000",
    )

    /** タイトルに使う色 */
    private val titleColors = listOf(
        "#FFFFFF",
        "#000000",
        "#FFD700",
        "#FF5252",
        "#4FC3F7",
        "#81C784",
        "#FF8A65",
        "#CE93D8",
    )

    /** タイトルに使う書体候補 */
    private val titleFonts = listOf(
        TitleFont.DEFAULT,
        TitleFont.SERIF,
        TitleFont.SANS_SERIF,
        TitleFont.MONOSPACE,
    )

    /**
     * Registered as a property initializer, so registration happens before the activity starts, as
     * result launchers require. A cancelled picker returns an empty list, and nothing is added in
     * that case.
     */
    private val pickPhotosLauncher =
        registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
            if (uris.isNotEmpty()) {
                // The picked URIs go to whichever page is current when the result arrives.
                viewModel.addPhotosToCurrent(this, uris)
            }
        }

    /**
     * Second half of runWithStoragePermissionIfNeeded. It completes the deferred export only if
     * the user grants the write permission.
     */
    private val writePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                pendingExportAction?.invoke()
            } else {
                Toast.makeText(this, "保存するには権限が必要です", Toast.LENGTH_LONG).show()
            }
            // The action is cleared in both branches, so a later unrelated grant cannot re-run an
            // old export.
            pendingExportAction = null
        }

    /**
     * For a new intent, setIntent makes the intent property return the newest intent. It is then
     * handled like a first launch.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIncomingIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // 画面に戻った時にプロジェクト名を最新へ同期する
        viewModel.refreshCurrentProjectName()
    }

    /**
     * Both inputs can be present. The project id is opened at once, while the data URI import
     * opens its own project only after the import coroutine completes.
     */
    private fun handleIncomingIntent(intent: Intent) {
        intent.getStringExtra(EXTRA_PROJECT_ID)?.let { projectId ->
            viewModel.openProject(projectId)
        }
        val importUri = intent.data
        if (importUri != null) {
            importPackageFile(importUri)
        }
    }


    private val importPbookLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) importPackageFile(uri)
        }

    /**
     * Order matters: binding first, then the setup calls that create adapters and listeners, then
     * the observers. The observers deliver once the activity starts and use those adapters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupModeTabs()
        setupPageList()
        setupPhotoRow()
        setupDisplayModeControls()
        setupColorSwatches()
        setupTitleControls()
        setupViewer()
        setupEditControls()
        setupExport()
        setupProjectControls()
        observeViewModel()

        // プロジェクト一覧から開かれた場合は対象プロジェクトを表示、
        // .pbook ファイルから開かれた場合はそれを読み込む（再生成時は済んでいるので行わない）
        if (savedInstanceState == null) handleIncomingIntent(intent)
    }

    // --------------------------------------------------------------------
    // 画面切替（編集 / プレビュー）
    // --------------------------------------------------------------------

    private fun setupModeTabs() {
        // Only a tab change calls showPane. Reselecting the active tab does nothing.
        binding.modeTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showPane(tab.position)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * Index 0 shows the edit pane and index 1 the preview pane. Any other index hides both.
     */
    private fun showPane(tabIndex: Int) {
        binding.editPane.visibility = if (tabIndex == 0) View.VISIBLE else View.GONE
        binding.viewerPane.visibility = if (tabIndex == 1) View.VISIBLE else View.GONE
    }

    /** ページ完了ボタン押下後、自動でプレビュータブへ切り替える */
    private fun switchToPreviewTab() {
        // Selecting the tab fires onTabSelected, which calls showPane(1). If the preview tab is
        // already selected, the reselect callback does nothing and the pane stays shown.
        binding.modeTabLayout.getTabAt(1)?.select()
    }

    // --------------------------------------------------------------------
    // ページ一覧
    // --------------------------------------------------------------------

    private fun setupPageList() {
        // Starts empty with index 0. The pages and currentIndex observers fill it through update.
        pageListAdapter = PageListAdapter(
            pages = emptyList(),
            selectedIndex = 0,
            onPageClick = { index -> viewModel.selectPage(index) },
        )
        binding.pageListRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.pageListRecyclerView.adapter = pageListAdapter
        // The ViewModel owns page creation. The list redraws when the pages LiveData changes.
        binding.addPageButton.setOnClickListener { viewModel.addPage() }
    }

    // --------------------------------------------------------------------
    // 写真一覧
    // --------------------------------------------------------------------

    private fun setupPhotoRow() {
        // photos is every imported photo of the page, and displayUris is the subset shown on the
        // page. Removing a photo and toggling whether it shows are separate ViewModel calls.
        photoThumbAdapter = PhotoThumbAdapter(
            photos = emptyList(),
            displayUris = emptyList(),
            onRemove = { uri -> viewModel.removePhotoFromCurrent(uri) },
            onToggleDisplay = { uri -> viewModel.toggleDisplayUri(uri) },
        )
        binding.selectedPhotosRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.selectedPhotosRecyclerView.adapter = photoThumbAdapter

        binding.pickPhotosButton.setOnClickListener { pickPhotosLauncher.launch("image/*") }
        // The autoSearchEnabled observer writes this switch only when it differs from the model.
        // That write still triggers this listener, which sends back the value the model already
        // holds.
        binding.autoSearchSwitch.setOnCheckedChangeListener { _, isChecked ->
            viewModel.setAutoSearchEnabled(isChecked)
        }
        binding.searchLandmarkButton.setOnClickListener { viewModel.requestLandmarkSearch() }
    }

    // --------------------------------------------------------------------
    // 写真表示モード（1枚 / 見開き / グリッド）
    // --------------------------------------------------------------------

    private fun setupDisplayModeControls() {
        // Any checked id other than the single or spread radio, including -1 after the group is
        // cleared, maps to GRID.
        binding.photoDisplayModeGroup.setOnCheckedChangeListener { _, checkedId ->
            if (suppressDisplayModeListener) return@setOnCheckedChangeListener
            val displayMode = when (checkedId) {
                R.id.modeSingleRadio -> PhotoDisplayMode.SINGLE
                R.id.modeSpreadRadio -> PhotoDisplayMode.SPREAD
                else -> PhotoDisplayMode.GRID
            }
            viewModel.setDisplayMode(displayMode)
        }
        binding.suggestPhotosButton.setOnClickListener { viewModel.requestPhotoSuggestion() }
    }

    // --------------------------------------------------------------------
    // 背景色スウォッチ
    // --------------------------------------------------------------------

    private fun setupColorSwatches() {
        // onSelect first unchecks the background-photo box, whose listener clears the background
        // photo when the box was checked. Only after that is the colour set, so a colour pick
        // always replaces a photo background.
        colorSwatchAdapter = ColorSwatchAdapter(
            colors = backgroundColors,
            selectedColor = backgroundColors.first(),
            onSelect = { color ->
                binding.useBackgroundPhotoCheckBox.isChecked = false
                viewModel.setBackgroundColor(color)
            },
        )
        binding.colorSwatchRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.colorSwatchRecyclerView.adapter = colorSwatchAdapter
    }

    // --------------------------------------------------------------------
    // タイトル（配置・方向・書体・色）
    // --------------------------------------------------------------------

    private fun setupTitleControls() {
        // No updateTitle call is made while refreshTitleControls rewrites the field from the
        // current page.
        binding.titleEditText.addTextChangedListener(SimpleTextWatcher { text ->
            if (suppressTitleControlListener) return@SimpleTextWatcher
            viewModel.updateTitle(text)
        })

        // The else branch covers the top radio and any other id, so an unmatched id falls back to
        // TOP.
        binding.titlePositionGroup.setOnCheckedChangeListener { _, checkedId ->
            if (suppressTitleControlListener) return@setOnCheckedChangeListener
            viewModel.setTitlePosition(
                when (checkedId) {
                    R.id.titlePositionCenter -> TitlePosition.CENTER
                    R.id.titlePositionBottom -> TitlePosition.BOTTOM
                    R.id.titlePositionLeft -> TitlePosition.LEFT
                    R.id.titlePositionRight -> TitlePosition.RIGHT
                    else -> TitlePosition.TOP
                }
            )
        }

        // Only the vertical radio gives VERTICAL. Every other id is treated as horizontal.
        binding.titleDirectionGroup.setOnCheckedChangeListener { _, checkedId ->
            if (suppressTitleControlListener) return@setOnCheckedChangeListener
            viewModel.setTitleWritingDirection(
                if (checkedId == R.id.titleDirectionVertical) WritingDirection.VERTICAL else WritingDirection.HORIZONTAL
            )
        }

        // Labels are built from titleFonts in the same order, so a spinner position indexes
        // titleFonts directly. The two orders must stay aligned.
        binding.titleFontSpinner.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            titleFonts.map { TitleFontMapper.label(it) },
        )
        binding.titleFontSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (suppressTitleControlListener) return
                // position is an index into titleFonts, matching the label order set just above.
                viewModel.setTitleFont(titleFonts[position])
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        // Selection starts on the first title colour. refreshTitleControls then moves it to the
        // current page's titleColor.
        titleColorSwatchAdapter = ColorSwatchAdapter(
            colors = titleColors,
            selectedColor = titleColors.first(),
            onSelect = { color -> viewModel.setTitleColor(color) },
        )
        binding.titleColorSwatchRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.titleColorSwatchRecyclerView.adapter = titleColorSwatchAdapter
    }

    // --------------------------------------------------------------------
    // プレビュータブのページ送り
    // --------------------------------------------------------------------

    private fun setupViewer() {
        // offscreenPageLimit 1 keeps one page on each side of the current one laid out, next to
        // the BookPageTransformer animation.
        viewerPagerAdapter = ViewerPagerAdapter(emptyList())
        binding.viewerPager.adapter = viewerPagerAdapter
        binding.viewerPager.setPageTransformer(BookPageTransformer())
        binding.viewerPager.offscreenPageLimit = 1
        // Swiping selects the page in the ViewModel. The currentIndex observer calls
        // setCurrentItem only when the pager is not already on that index, so the two sides do not
        // loop.
        binding.viewerPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                viewModel.selectPage(position)
            }
        })
    }

    // --------------------------------------------------------------------
    // 編集コントロール
    // --------------------------------------------------------------------

    private fun setupEditControls() {
        // Has no suppress flag. refreshEditorFields only calls setText when the text differs, so
        // an echo sends the value the page already holds.
        binding.keywordEditText.addTextChangedListener(SimpleTextWatcher { text ->
            viewModel.updateKeyword(text)
        })
        binding.generateTextButton.setOnClickListener {
            viewModel.generateText()
        }
        // suppressTextWatcher is raised while refreshEditorFields writes displayText, so that
        // write is not sent back as a user edit.
        binding.editedTextEditText.addTextChangedListener(SimpleTextWatcher { text ->
            if (!suppressTextWatcher) viewModel.updateEditedText(text)
        })
        // When checked, the background becomes the current page's first photo. When unchecked, or
        // when the page has no photos, it is null. For example, checked with photos [a, b] gives
        // a, and checked with no photos gives null.
        binding.useBackgroundPhotoCheckBox.setOnCheckedChangeListener { _, isChecked ->
            val currentPage = viewModel.currentPage()
            viewModel.setBackgroundPhoto(currentPage?.photoUris?.firstOrNull().takeIf { isChecked })
        }
        // The page is marked complete in the ViewModel before the preview tab is shown.
        binding.completePageButton.setOnClickListener {
            viewModel.completeCurrentPage()
            // ページ完了後、プレビュータブへ自動遷移
            switchToPreviewTab()
        }
    }

    // --------------------------------------------------------------------
    // 写真集の出力
    // --------------------------------------------------------------------

    private fun setupExport() {
        binding.exportButton.setOnClickListener {
            runWithStoragePermissionIfNeeded {
                startExport()
            }
        }
    }

    /**
     * A runtime request happens only on API 28 (P) and below when WRITE_EXTERNAL_STORAGE is not
     * granted. For example, API 28 without the grant stores the action and asks, while API 29 runs
     * the action at once.
     */
    private fun runWithStoragePermissionIfNeeded(action: () -> Unit) {
        val needPermission = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        if (needPermission) {
            pendingExportAction = action
            writePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            action()
        }
    }

    /**
     * Works on a snapshot of the pages taken at click time. A null pages value becomes an empty
     * list, which also fails the completeness check.
     */
    private fun startExport() {
        val pages = viewModel.pages.value.orEmpty()
        // 少なくとも1ページが完成していなければエクスポートさせない
        if (pages.none { it.isComplete }) {
            Toast.makeText(this, "先に編集タブで「ページ完了」を押して、少なくとも1ページを完成させてください", Toast.LENGTH_LONG).show()
            return
        }
        // The button stays disabled while the coroutine runs, so a second tap cannot start a
        // parallel export.
        binding.exportButton.isEnabled = false
        lifecycleScope.launch {
            // An empty result list is treated as a failure. Otherwise the count shown in the toast
            // is the number of returned URIs, for example 3 saved images gives "3枚".
            val uris = AlbumExporter.exportCompletedPages(applicationContext, pages)
            binding.exportButton.isEnabled = true
            if (uris.isEmpty()) {
                Toast.makeText(this@MainActivity, "画像の保存に失敗しました", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this@MainActivity, "${uris.size}枚の画像をギャラリー（写真集メーカー フォルダ）に保存しました", Toast.LENGTH_LONG).show()
                shareImages(uris)
            }
        }
    }

    /**
     * Shares every saved image in one ACTION_SEND_MULTIPLE intent. The read-URI grant lets the
     * chosen app open the content URIs.
     */
    private fun shareImages(uris: List<Uri>) {
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            type = "image/jpeg"
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, "写真集を共有"))
    }

    // --------------------------------------------------------------------
    // ViewModel の変更監視
    // --------------------------------------------------------------------

    private fun observeViewModel() {
        // The counter is built from the current index plus one and the page count. For example,
        // index 2 with 5 pages shows "3 / 5 ページ". A null index is treated as 0.
        viewModel.pages.observe(this) { pages ->
            val index = viewModel.currentIndex.value ?: 0
            pageListAdapter.update(pages, index)
            viewerPagerAdapter.update(pages)
            binding.pageCounterTextView.text = "${index + 1} / ${pages.size} ページ"
            refreshEditorFields()
        }

        // Both the pages observer and this one redraw the page list and the editor. A page switch
        // and a content change each keep every widget in step.
        viewModel.currentIndex.observe(this) { index ->
            val pages = viewModel.pages.value.orEmpty()
            pageListAdapter.update(pages, index)
            if (binding.viewerPager.currentItem != index) {
                binding.viewerPager.setCurrentItem(index, true)
            }
            binding.pageCounterTextView.text = "${index + 1} / ${pages.size} ページ"
            refreshEditorFields()
        }

        // Auto-search state changes the hint texts in refreshEditorFields, so those are rebuilt
        // here as well.
        viewModel.autoSearchEnabled.observe(this) { enabled ->
            if (binding.autoSearchSwitch.isChecked != enabled) {
                binding.autoSearchSwitch.isChecked = enabled
            }
            refreshEditorFields()
        }
    }

    /** 現在ページの状態を、写真一覧・背景・背景色・表示モード・検出情報・編集テキストのUIへ反映する */
    private fun refreshEditorFields() {
        // With no current page it returns before touching any widget, so the editor keeps showing
        // whatever was there before.
        val page = viewModel.currentPage() ?: return
        photoThumbAdapter.update(page.photoUris, page.displayUris)

        // setText runs only on a real difference, and the cursor is then moved to the end. Without
        // the check, each refresh would reset the cursor while the user types.
        if (binding.keywordEditText.text.toString() != page.keyword) {
            binding.keywordEditText.setText(page.keyword)
            binding.keywordEditText.setSelection(binding.keywordEditText.text?.length ?: 0)
        }

        // The flag stays raised across the possible setText, so the edited-text watcher ignores
        // this write.
        suppressTextWatcher = true
        if (binding.editedTextEditText.text.toString() != page.displayText) {
            binding.editedTextEditText.setText(page.displayText)
        }
        suppressTextWatcher = false

        // No suppress flag here. If this changes the checked state, the box's listener runs and
        // sends the first photo or null to setBackgroundPhoto.
        binding.useBackgroundPhotoCheckBox.isChecked = page.backgroundPhotoUri != null
        colorSwatchAdapter.updateSelectedColor(page.backgroundColor)
        binding.backgroundStatusTextView.text = if (page.backgroundPhotoUri != null) {
            "現在の背景: 選択した写真"
        } else {
            "現在の背景: 色（${page.backgroundColor}）"
        }

        refreshTitleControls(page)

        // Calling check on the radio group fires its listener, so the flag stops the page's own
        // mode from being sent back to setDisplayMode.
        suppressDisplayModeListener = true
        val targetId = when (page.displayMode) {
            PhotoDisplayMode.SINGLE -> R.id.modeSingleRadio
            PhotoDisplayMode.SPREAD -> R.id.modeSpreadRadio
            PhotoDisplayMode.GRID -> R.id.modeGridRadio
        }
        if (binding.photoDisplayModeGroup.checkedRadioButtonId != targetId) {
            binding.photoDisplayModeGroup.check(targetId)
        }
        suppressDisplayModeListener = false
        // The status shows how many photos are displayed against how many are imported, for
        // example "表示中: 2枚 / 取り込み済み: 5枚".
        binding.displayModeStatusTextView.text = if (page.photoUris.isEmpty()) {
            "サムネイルをタップすると、表示する写真を手動で切り替えられます"
        } else {
            "表示中: ${page.displayUris.size}枚 / 取り込み済み: ${page.photoUris.size}枚（サムネイルをタップして切り替え、または上のボタンでおすすめ直せます）"
        }

        // A null auto-search value is treated as on, matching how the hints are chosen.
        val autoSearchOn = viewModel.autoSearchEnabled.value ?: true
        // Detected info takes priority. The on and off hints appear only while the page has no
        // detected info.
        binding.detectedInfoTextView.text = when {
            page.detectedInfo.isNotBlank() -> "検出情報:\n${page.detectedInfo}"
            autoSearchOn -> "写真を追加すると、撮影日や場所を自動検出します"
            else -> "自動検索はオフになっています（手動でキーワードを入力してください）"
        }

        if (page.recognizedText.isNotBlank()) {
            binding.recognizedTextView.visibility = View.VISIBLE
            binding.recognizedTextView.text = "写真から読み取った文字:\n${page.recognizedText}"
        } else {
            binding.recognizedTextView.visibility = View.GONE
        }

        // Decodes the page's stored landmark string into entries. Each entry becomes a category,
        // title and summary block, and blocks are separated by blank lines.
        val landmarks = LandmarkInfoService.decode(page.landmarkInfo)
        binding.landmarkInfoTextView.text = if (landmarks.isNotEmpty()) {
            landmarks.joinToString(separator = "\n\n") { info ->
                "【${info.category}】${info.title}\n${info.summary}"
            }
        } else if (autoSearchOn) {
            "写真情報の自動検索がONの場合、撮影場所・写真内の文字・キーワードから関連する名所・名物・行事の情報をそれぞれ自動検索します"
        } else {
            "自動検索がOFFのため、関連情報は検索されません（「関連情報を再検索」ボタンは自動検索がONのときのみ動作します）"
        }
    }

    /** 現在ページのタイトル・位置・文字方向・書体・色のUIへ反映する（入力リスナは一時停止） */
    private fun refreshTitleControls(page: Page) {
        // The title is rewritten only when it differs, with the cursor moved to the end. The flag
        // covers just this write.
        if (binding.titleEditText.text.toString() != page.title) {
            suppressTitleControlListener = true
            binding.titleEditText.setText(page.title)
            binding.titleEditText.setSelection(binding.titleEditText.text?.length ?: 0)
            suppressTitleControlListener = false
        }
        // One raised flag covers the position radios, the direction radios and the font spinner.
        // Each is only changed when it differs from the page.
        suppressTitleControlListener = true
        val titlePositionId = when (page.titlePosition) {
            TitlePosition.BOTTOM -> R.id.titlePositionBottom
            TitlePosition.CENTER -> R.id.titlePositionCenter
            TitlePosition.LEFT -> R.id.titlePositionLeft
            TitlePosition.RIGHT -> R.id.titlePositionRight
            TitlePosition.TOP -> R.id.titlePositionTop
        }
        if (binding.titlePositionGroup.checkedRadioButtonId != titlePositionId) {
            binding.titlePositionGroup.check(titlePositionId)
        }
        val directionId = if (page.titleWritingDirection == WritingDirection.VERTICAL) {
            R.id.titleDirectionVertical
        } else {
            R.id.titleDirectionHorizontal
        }
        if (binding.titleDirectionGroup.checkedRadioButtonId != directionId) {
            binding.titleDirectionGroup.check(directionId)
        }
        // A font that is not in titleFonts gives index -1, which falls back to 0, the first entry.
        val fontIndex = titleFonts.indexOf(page.titleFont).takeIf { it >= 0 } ?: 0
        if (binding.titleFontSpinner.selectedItemPosition != fontIndex) {
            binding.titleFontSpinner.setSelection(fontIndex)
        }
        suppressTitleControlListener = false

        // Swatch selection has no listener to suppress. It only updates which colour is
        // highlighted.
        titleColorSwatchAdapter.updateSelectedColor(page.titleColor)
    }

    // --------------------------------------------------------------------
    // プロジェクト一覧への遷移・.pbook 書き出し／読み込み
    // --------------------------------------------------------------------

    private fun setupProjectControls() {
        // Opens the project list as a separate activity. onResume re-syncs the project name on
        // return.
        binding.projectListButton.setOnClickListener {
            startActivity(Intent(this, ProjectListActivity::class.java))
        }
        binding.exportPackageButton.setOnClickListener {
            exportPackageFile()
        }
        binding.importPackageButton.setOnClickListener {
            importPbookLauncher.launch("*/*")
        }

        // 現在開いているプロジェクト名をヘッダーと画面タイトルに反映する
        viewModel.currentProjectName.observe(this) { name ->
            binding.projectNameHeaderText.text = name
            // The name is written to both the header text and the activity title.
            title = name
        }
    }

    /** 現在のプロジェクトを .pbook ファイルに書き出して共有シートを開く */
    private fun exportPackageFile() {
        // Needs at least one page of any kind. Unlike image export, the pages do not have to be
        // complete.
        val pages = viewModel.pages.value.orEmpty()
        if (pages.isEmpty()) {
            Toast.makeText(this, "書き出すページがありません", Toast.LENGTH_LONG).show()
            return
        }
        // The project is captured before the coroutine starts, so the toast names the project that
        // was actually exported.
        val project = viewModel.currentProject
        binding.exportPackageButton.isEnabled = false
        lifecycleScope.launch {
            // A null URI means the export failed. The button is re-enabled before the result is
            // checked, so it comes back in both cases.
            val uri = AlbumPackageExporter.export(applicationContext, project, pages)
            binding.exportPackageButton.isEnabled = true
            if (uri == null) {
                Toast.makeText(this@MainActivity, "書き出しに失敗しました", Toast.LENGTH_LONG).show()
                return@launch
            }
            Toast.makeText(
                this@MainActivity,
                "「${project.name}」を .pbook ファイルとして保存しました（ダウンロード／写真集メーカー フォルダ）",
                Toast.LENGTH_LONG
            ).show()
            // Shares the single package file with the exporter's MIME type. A read grant is
            // attached to the URI.
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = AlbumPackageExporter.MIME_TYPE
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(shareIntent, "写真集ファイルを共有"))
        }
    }

    /** 外部から受け取った .pbook ファイルを、新しいプロジェクトとして読み込んで開く */
    private fun importPackageFile(uri: Uri) {
        // Creates a ProjectRepository for the import. A null project from the importer is reported
        // as a failed read, and nothing else changes.
        lifecycleScope.launch {
            val projectRepository = ProjectRepository(applicationContext)
            val project = AlbumPackageImporter.import(applicationContext, uri, projectRepository)
            if (project == null) {
                Toast.makeText(this@MainActivity, "写真集ファイルの読み込みに失敗しました", Toast.LENGTH_LONG).show()
                return@launch
            }
            Toast.makeText(this@MainActivity, "「${project.name}」を読み込みました", Toast.LENGTH_LONG).show()
            // The imported project is marked current in the repository first, and is then opened
            // in the ViewModel.
            projectRepository.setCurrentProjectId(project.id)
            viewModel.openProject(project.id)
        }
    }


}
