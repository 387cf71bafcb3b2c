/*
 * Holds the pages of the open album project, applies page edits from the UI to them, publishes the
 * list through LiveData and saves it. Pages are loaded on the IO dispatcher for the current
 * project id and installed on the main thread only if that project is still current;
 * pagesProjectId then names the project that saves go to. Photo import copies files into project
 * storage, may run a display suggestion and, when auto search is on, runs metadata, text and
 * landmark lookups whose results are applied back by page id rather than by index. Most edits
 * change a Page in place and call notifyPagesChanged, which republishes the same list and queues a
 * snapshot save on a one-at-a-time dispatcher.
 */
package com.solvitix.photoalbum.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.solvitix.photoalbum.data.AlbumProject
import com.solvitix.photoalbum.data.AlbumRepository
import com.solvitix.photoalbum.data.Page
import com.solvitix.photoalbum.data.PhotoDisplayMode
import com.solvitix.photoalbum.data.ProjectRepository
import com.solvitix.photoalbum.data.TitleFont
import com.solvitix.photoalbum.data.TitlePosition
import com.solvitix.photoalbum.data.WritingDirection
import com.solvitix.photoalbum.util.LandmarkInfoService
import com.solvitix.photoalbum.util.PhotoInfoExtractor
import com.solvitix.photoalbum.util.PhotoStorage
import com.solvitix.photoalbum.util.PhotoSuggestionEngine
import com.solvitix.photoalbum.util.PhotoTextRecognizer
import com.solvitix.photoalbum.util.TextGenerator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads, imports, suggestions and saves run in viewModelScope, so they are cancelled when the
 * ViewModel is cleared.
 */
class AlbumViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AlbumRepository(application)
    internal val projectRepository = ProjectRepository(application)

    /**
     * Only openProject changes this, and it changes before the new pages arrive, which is how a
     * late load for the previous project is recognised and dropped.
     */
    var currentProjectId: String = projectRepository.getCurrentProjectId()
        private set

    /**
     * Starts as the stored project's name, or the fallback name when no project with this id is
     * found.
     */
    private val _currentProjectName =
        MutableLiveData(projectRepository.findProject(currentProjectId)?.name ?: "写真集メーカー")
    val currentProjectName: LiveData<String> = _currentProjectName

    /**
     * The same MutableList instance is republished after each change, and the Page objects inside
     * it are changed in place rather than replaced.
     */
    private val _pages = MutableLiveData<MutableList<Page>>(mutableListOf())
    val pages: LiveData<MutableList<Page>> = _pages

    /** The project whose pages _pages holds; null until the first load, so nothing is saved before it. */
    private var pagesProjectId: String? = null

    /** Saves run one at a time, in the order they were asked for. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val saveDispatcher = Dispatchers.IO.limitedParallelism(1)

    /**
     * Reset to 0 by each load and moved to the new last page by addPage.
     */
    private val _currentIndex = MutableLiveData(0)
    val currentIndex: LiveData<Int> = _currentIndex

    // 写真からの自動検索（場所・ランドマーク／テキスト）をするか否か。
    private val _autoSearchEnabled = MutableLiveData(true)
    val autoSearchEnabled: LiveData<Boolean> = _autoSearchEnabled

    init {
        loadCurrentProjectPages()
    }

    /**
     * The id is captured before launching so the main-thread check can compare it with
     * currentProjectId after a switch. An empty load becomes one blank Page, so a new project
     * shows a single editable page at index 0.
     */
    private fun loadCurrentProjectPages() {
        val projectId = currentProjectId
        viewModelScope.launch(Dispatchers.IO) {
            val loaded = repository.load(projectRepository.pagesFile(projectId))
            withContext(Dispatchers.Main) {
                // A load for a project that is no longer current is dropped.
                if (projectId != currentProjectId) return@withContext
                // Set only once these pages belong to the project; before this, persist returns
                // without saving.
                pagesProjectId = projectId
                _pages.value = if (loaded.isEmpty()) mutableListOf(Page()) else loaded.toMutableList()
                _currentIndex.value = 0
            }
        }
    }

    /**
     * When the repository has no entry, a new AlbumProject is built on each read with the current
     * id, the fallback name and both timestamps set to now.
     */
    val currentProject: AlbumProject
        get() = projectRepository.findProject(currentProjectId)
            ?: AlbumProject(currentProjectId, "写真集メーカー", System.currentTimeMillis(), System.currentTimeMillis())

    /**
     * Unlike openProject, a missing project leaves the name unchanged, and an equal name is not
     * reassigned, so observers get no extra emission.
     */
    fun refreshCurrentProjectName() {
        val name = projectRepository.findProject(currentProjectId)?.name ?: return
        if (name != _currentProjectName.value) {
            _currentProjectName.value = name
        }
    }

    /** 別プロジェクトを開く(選択中のプロジェクトを切り替え、ページを読み込み直す)。 */
    fun openProject(projectId: String) {
        // Reopening the current project is a no-op, so its pages are not reloaded. Until the new
        // load lands, pagesProjectId still names the previous project, so edits made in that gap
        // are saved there.
        if (projectId == currentProjectId) return
        projectRepository.setCurrentProjectId(projectId)
        currentProjectId = projectId
        _currentProjectName.value = projectRepository.findProject(projectId)?.name ?: "写真集メーカー"
        loadCurrentProjectPages()
    }

    /** 写真からの自動検索（場所・ランドマーク／テキスト）のON/OFFを切り替える。 */
    fun setAutoSearchEnabled(enabled: Boolean) {
        _autoSearchEnabled.value = enabled
    }

    /**
     * A missing value yields a new empty list that is not stored back into _pages.
     */
    private fun currentList(): MutableList<Page> = _pages.value ?: mutableListOf()

    /**
     * An empty list or an out-of-range index yields null, which makes every editing method below
     * do nothing.
     */
    fun currentPage(): Page? = currentList().getOrNull(_currentIndex.value ?: 0)

    fun selectPage(index: Int) {
        // Out-of-range indices are ignored and the selection stays where it was.
        if (index in currentList().indices) _currentIndex.value = index
    }

    /**
     * With 3 pages the new page lands at index 3 and is selected; this saves through persist
     * directly.
     */
    fun addPage() {
        val list = currentList()
        list.add(Page())
        _pages.value = list
        _currentIndex.value = list.size - 1
        persist()
    }

    /** 写真を現在ページへ追加したら、即・端末内に取り込んで以後は内部ストレージを参照する。
     *  続けて EXIF直読み／OCR／場所・ランドマーク＋WEBリンク解析 を自動実行する（自動検索ON時）。 */
    fun addPhotosToCurrent(context: Context, uris: List<Uri>) {
        // The page id, project id and keyword are captured now, so if the user switches pages
        // during the copy, the photos still go to the original page and the lookup uses the
        // keyword as it was then.
        val page = currentPage() ?: return
        val pageId = page.id
        val projectId = pagesProjectId ?: return
        val appContext = context.applicationContext
        val keywordSnapshot = page.keyword

        viewModelScope.launch(Dispatchers.IO) {
            val localUris = PhotoStorage.copyToProjectStorage(
                appContext, projectRepository.photosDir(projectId), uris
            )
            // If nothing was copied, no suggestion and no lookup run.
            if (localUris.isEmpty()) return@launch
            withContext(Dispatchers.Main) {
                // The page is found again by id because a load may have replaced the list; if the
                // page is gone, the photos are not attached.
                val target = currentList().firstOrNull { it.id == pageId } ?: return@withContext
                target.photoUris.addAll(localUris)
                notifyPagesChanged()
            }
            // 掲載写真がまだ選ばれていなければ提案を実行する。
            withContext(Dispatchers.Main) {
                // The suggestion draws from all of the page's photos, not only the ones just
                // added.
                val target = currentList().firstOrNull { it.id == pageId }
                if (target != null && target.displayUris.isEmpty()) {
                    runSuggestion(target)
                }
            }
            // 自動検索が有効な場合のみ、場所／テキスト／WEB関連情報を集める。
            if (_autoSearchEnabled.value != true) return@launch
            // Only the newly copied photos are scanned here, whereas requestLandmarkSearch scans
            // every photo on the page.
            val result = collectAutoInfo(localUris, keywordSnapshot)
            withContext(Dispatchers.Main) { applyAutoInfoResult(pageId, result) }
        }
    }

    /**
     * 場所・ランドマークの再検索を明示的に実行する。
     * 写真があり自動検索がONのときだけ動き、関連リンク（landmarkInfo）はその回の結果で上書きする。
     */
    fun requestLandmarkSearch() {
        val page = currentPage() ?: return
        if (page.photoUris.isEmpty()) return
        if (_autoSearchEnabled.value != true) return
        val pageId = page.id
        // The list is copied so that later edits on the main thread do not change what the IO work
        // iterates over.
        val pool = page.photoUris.toList()
        val keywordSnapshot = page.keyword
        viewModelScope.launch(Dispatchers.IO) {
            val result = collectAutoInfo(pool, keywordSnapshot)
            withContext(Dispatchers.Main) {
                applyAutoInfoResult(pageId, result, overwriteRelatedLinks = true)
            }
        }
    }

    /**
     * Carries lookup results from the IO work to the main thread; an empty list or blank string
     * means nothing was found.
     */
    private data class AutoInfoResult(
        val infoLines: List<String>,
        val recognizedText: String,
        val relatedInfoEncoded: String
    )

    /**
     * New lines come first, then the existing ones, with blanks and duplicates removed: new A, B
     * plus existing "B\nC" gives "A\nB\nC". An empty detectedInfo splits into one blank entry,
     * which the filter drops.
     */
    private fun applyAutoInfoResult(pageId: String, result: AutoInfoResult, overwriteRelatedLinks: Boolean = false) {
        val target = currentList().firstOrNull { it.id == pageId } ?: return
        if (result.infoLines.isNotEmpty()) {
            val merged = (result.infoLines + target.detectedInfo.split("\n"))
                .filter { it.isNotBlank() }
                .distinct()
            target.detectedInfo = merged.joinToString("\n")
        }
        if (result.recognizedText.isNotBlank()) target.recognizedText = result.recognizedText
        // 自動検索（取り込み時）では、その回で見つかった場合だけリンクを反映して既存値は残す。
        // 明示的な再検索（overwriteRelatedLinks）では、その回の結果を正として保存し、
        // 見つからなければ空にする。
        if (result.relatedInfoEncoded.isNotBlank()) {
            target.landmarkInfo = result.relatedInfoEncoded
        } else if (overwriteRelatedLinks) {
            target.landmarkInfo = ""
        }
        /**
         * Notifies even when nothing changed, so a save is still queued.
         */
        notifyPagesChanged()
    }

    /**
     * Photos are processed one after another on the caller's dispatcher. Coordinates come from the
     * first photo that has a latitude, while the place name comes from the first photo that has
     * one, so the two can come from different photos.
     */
    private suspend fun collectAutoInfo(uris: List<Uri>, keyword: String): AutoInfoResult {
        val appContext = getApplication<Application>()
        val infoLines = mutableListOf<String>()
        val recognizedLines = mutableListOf<String>()
        var bestLat: Double? = null
        var bestLon: Double? = null
        var bestPlaceName: String? = null

        for (uri in uris) {
            val info = PhotoInfoExtractor.extract(appContext, uri)
            if (!info.isEmpty()) infoLines.add(info.summary)
            if (bestLat == null && info.latitude != null) {
                // The longitude is taken from the same photo as the latitude, even if it is null
                // there.
                bestLat = info.latitude
                bestLon = info.longitude
            }
            if (bestPlaceName == null && info.placeName != null) {
                bestPlaceName = info.placeName
            }
            val recognized = PhotoTextRecognizer.recognize(appContext, uri)
            if (recognized.isNotBlank()) recognizedLines.add(recognized)
        }

        // 写真内のテキスト・位置情報・地名・キーワードから関連情報をまとめて検索する。
        val combinedRecognizedText = recognizedLines.joinToString("\n").take(500)
        val relatedInfo = LandmarkInfoService.searchAll(
            recognizedText = combinedRecognizedText,
            latitude = bestLat,
            longitude = bestLon,
            placeName = bestPlaceName,
            keyword = keyword
        )
        // An empty result becomes a blank string, which applyAutoInfoResult treats as not found.
        val relatedInfoEncoded = if (relatedInfo.isEmpty) "" else LandmarkInfoService.encode(relatedInfo)

        return AutoInfoResult(infoLines, combinedRecognizedText, relatedInfoEncoded)
    }

    /** サムネイルタップで掲載枠を選択／解除する。
     *  1枚表示のレイアウトでは選択を置き換え、グリッドでは最大4枚までで古いものから外す。 */
    fun toggleDisplayUri(uri: Uri) {
        val page = currentPage() ?: return
        val capacity = when (page.displayMode) {
            PhotoDisplayMode.SINGLE, PhotoDisplayMode.SPREAD -> 1
            PhotoDisplayMode.GRID -> 4
        }
        if (page.displayUris.contains(uri)) {
            page.displayUris.remove(uri)
        } else {
            // In single or spread mode, a new tap replaces the choice, and tapping the chosen
            // photo leaves none. In grid mode with a, b, c, d chosen, tapping e drops a to give b,
            // c, d, e.
            if (capacity == 1) {
                page.displayUris.clear()
            } else if (page.displayUris.size >= capacity) {
                page.displayUris.removeAt(0)
            }
            page.displayUris.add(uri)
        }
        notifyPagesChanged()
    }

    /**
     * Choosing the same mode is a no-op; a new mode reruns the suggestion, which replaces
     * displayUris once it finishes.
     */
    fun setDisplayMode(mode: PhotoDisplayMode) {
        val page = currentPage() ?: return
        if (page.displayMode == mode) return
        page.displayMode = mode
        notifyPagesChanged()
        runSuggestion(page)
    }

    /** 手動で提案を再実行する。 */
    fun requestPhotoSuggestion() {
        val page = currentPage() ?: return
        runSuggestion(page)
    }

    /** ページの写真から掲載写真を提案して反映する。 */
    private fun runSuggestion(page: Page) {
        // An empty pool clears the selection at once. Otherwise the result later replaces
        // displayUris entirely, including any manual picks made while it ran, and is skipped if
        // the page is gone.
        if (page.photoUris.isEmpty()) {
            page.displayUris = mutableListOf()
            notifyPagesChanged()
            return
        }
        val pageId = page.id
        val pool = page.photoUris.toList()
        val mode = page.displayMode

        viewModelScope.launch(Dispatchers.IO) {
            val suggested = PhotoSuggestionEngine.suggest(getApplication(), pool, mode)
            withContext(Dispatchers.Main) {
                currentList()
                    .firstOrNull { it.id == pageId }
                    ?.let {
                        it.displayUris = suggested.toMutableList()
                        notifyPagesChanged()
                    }
            }
        }
    }

    fun removePhotoFromCurrent(uri: Uri) {
        // The photo is also removed from the display selection and the background, so the page
        // keeps no reference to it.
        currentPage()?.let {
            it.photoUris.remove(uri)
            it.displayUris.remove(uri)
            if (it.backgroundPhotoUri == uri) it.backgroundPhotoUri = null
            notifyPagesChanged()
        }
    }

    /**
     * Like the setters below, this edits only the current page in place and saves through
     * notifyPagesChanged.
     */
    fun updateKeyword(keyword: String) {
        currentPage()?.let {
            it.keyword = keyword
            notifyPagesChanged()
        }
    }

    fun updateTitle(title: String) {
        currentPage()?.let {
            it.title = title
            notifyPagesChanged()
        }
    }

    fun setTitlePosition(position: TitlePosition) {
        currentPage()?.let {
            it.titlePosition = position
            notifyPagesChanged()
        }
    }

    fun setTitleWritingDirection(direction: WritingDirection) {
        currentPage()?.let {
            it.titleWritingDirection = direction
            notifyPagesChanged()
        }
    }

    fun setTitleFont(font: TitleFont) {
        currentPage()?.let {
            it.titleFont = font
            notifyPagesChanged()
        }
    }

    fun setTitleColor(colorHex: String) {
        currentPage()?.let {
            it.titleColor = colorHex
            notifyPagesChanged()
        }
    }

    fun generateText() {
        // generatedText is always overwritten, but editedText is filled only while blank, so text
        // the user has written is kept.
        currentPage()?.let {
            it.generatedText = TextGenerator.generate(
                keyword = it.keyword,
                photoCount = it.photoUris.size,
                detectedInfo = it.detectedInfo,
                landmarkInfo = it.landmarkInfo
            )
            if (it.editedText.isBlank()) it.editedText = it.generatedText
            notifyPagesChanged()
        }
    }

    fun updateEditedText(text: String) {
        currentPage()?.let {
            it.editedText = text
            notifyPagesChanged()
        }
    }

    fun setBackgroundColor(colorHex: String) {
        currentPage()?.let {
            it.backgroundColor = colorHex
            // Picking a colour clears the background photo, while setBackgroundPhoto leaves the
            // colour as it is.
            it.backgroundPhotoUri = null
            notifyPagesChanged()
        }
    }

    fun setBackgroundPhoto(uri: Uri?) {
        currentPage()?.let {
            it.backgroundPhotoUri = uri
            notifyPagesChanged()
        }
    }

    fun completeCurrentPage() {
        currentPage()?.let {
            // No method here sets the flag back to false.
            it.isComplete = true
            notifyPagesChanged()
        }
    }

    private fun notifyPagesChanged() {
        // Reassigning the same list forces LiveData to emit, because the change itself was made in
        // place.
        _pages.value = currentList()
        persist()
    }

    private fun persist() {
        // The list and its pages are copied so later edits don't affect this save, which goes to
        // the project that the pages were loaded from.
        val projectId = pagesProjectId ?: return
        // The page lists photoUris and displayUris are copied; other fields are whatever the copy
        // call carries over.
        val snapshot = currentList().map { it.copy(photoUris = it.photoUris.toMutableList(), displayUris = it.displayUris.toMutableList()) }
        // Writes run in the order they were queued, so the last snapshot is written last; the
        // project is touched after each save.
        viewModelScope.launch(saveDispatcher) {
            repository.save(projectRepository.pagesFile(projectId), snapshot)
            projectRepository.touchProject(projectId)
        }
    }
}
