/*
 * Looks up Wikipedia text for a photo's landmark, local specialty and festival, and turns the
 * three results into line-based text and back. searchAll first gets a landmark summary from
 * searchLandmark. It then uses that title, or a title resolved from the place name or keyword, as
 * an anchor whose full article text is scanned for specialty and event sentences. Any category
 * still empty falls back to its own title search. Network steps go through httpGet, and failures,
 * non-200 statuses and malformed JSON become null instead of exceptions, so callers see missing
 * categories rather than errors.
 */
package com.solvitix.photoalbum.util

import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject

/**
 * Wikipediaから「名所」「名物」「祭り行事」の説明文を取得する。
 *
 * 1) OCR文字列から推定される名所名を手がかりにWikipedia検索
 * 2) GPS座標がある場合はジオ検索
 * 3) 地名・検索キーワード
 * 4) 名物・行事は記事本文から抽出し、見つからなければ別途Wikipediaから取得
 */
object LandmarkInfoService {

    /**
     * Used in milliseconds as both the connect and the read timeout; searchAll issues its requests
     * one after another, so delays add up along the chain.
     */
    private const val TIMEOUT_MS = 8_000
    /**
     * Sent as the User-Agent header on each request made by httpGet.
     */
    private const val USER_AGENT = "PhotoAlbumApp/1.0 (app@mail.example)"
    /**
     * fetchFullExtract keeps only this many leading characters, so specialty or event sentences
     * further into a long article are never scanned.
     */
    private const val MAX_EXTRACT_CHARS = 6_000

    /**
     * Address of the Wikipedia server that every request goes to. A run can point it at another
     * server, such as a stand-in on this machine.
     */
    var baseUrl = "https://ja.wikipedia.org"

    /**
     * title is the Wikipedia page title and summary the text shown. sourceQuery records how the
     * page was reached: the search query, a fixed label for geo results, or a label built from the
     * anchor title.
     */
    data class LandmarkInfo(
        val title: String,
        val summary: String,
        val sourceQuery: String,
    )

    /**
     * 各カテゴリの情報。
     *
     * @param landmark 名所の説明文（ジオ/OCR検索）
     * @param specialty 名物の説明文
     * @param event 祭り行事の説明文
     */
    data class RelatedInfoBundle(
        val landmark: LandmarkInfo?,
        val specialty: LandmarkInfo?,
        val event: LandmarkInfo?,
    ) {
        /**
         * True when every lookup came back empty; searchAll can return such a bundle.
         */
        val isEmpty get() = landmark == null && specialty == null && event == null
    }

    /** 復元された1カテゴリ分のエントリ。 */
    data class RelatedInfoEntry(
        val category: String,
        val title: String,
        val summary: String,
    )

    /**
     * Separates category, title and summary within one encoded line; encode and decode must share
     * this value.
     */
    private const val FIELD_SEP = "\u001F"

    /** バンドルを1行1カテゴリのテキストに変換する。 */
    fun encode(bundle: RelatedInfoBundle): String {
        // Lines follow a fixed order of landmark, specialty, event, and absent categories are
        // skipped, so an empty bundle encodes to an empty string, which decode turns back into an
        // empty list.
        val lines = mutableListOf<String>()
        bundle.landmark?.let {
            // The first field is a fixed category label; decode hands it back unchanged as
            // RelatedInfoEntry.category instead of mapping it to a bundle slot.
            lines.add(listOf("\u540D\u6240", it.title, it.summary).joinToString(FIELD_SEP))
        }
        bundle.specialty?.let {
            lines.add(listOf("\u540D\u7269", it.title, it.summary).joinToString(FIELD_SEP))
        }
        bundle.event?.let {
            lines.add(listOf("\u884C\u4E8B", it.title, it.summary).joinToString(FIELD_SEP))
        }
        return lines.joinToString("\n")
    }

    /** テキストからカテゴリエントリを復元する。 */
    fun decode(text: String): List<RelatedInfoEntry> {
        if (text.isBlank()) return emptyList()
        return text.lineSequence().mapNotNull { line ->
            val parts = line.split(FIELD_SEP, limit = 3)
            // Lines with fewer than three fields, such as an empty line, are dropped.
            if (parts.size < 3) return@mapNotNull null
            // A blank category also drops the line, while title and summary may be empty.
            val category = parts[0].ifBlank { return@mapNotNull null }
            RelatedInfoEntry(
                category = category,
                title = parts[1],
                summary = parts[2],
            )
        }.toList()
    }

    /** 名所・名物・行事のWikipedia説明文をまとめて取得する。 */
    fun searchAll(
        recognizedText: String,
        latitude: Double?,
        longitude: Double?,
        placeName: String?,
        keyword: String,
    ): RelatedInfoBundle {
        // The landmark lookup runs first because its title becomes the preferred anchor for the
        // other two categories.
        val landmark = searchLandmark(
            recognizedText = recognizedText,
            latitude = latitude,
            longitude = longitude,
            placeName = placeName,
            keyword = keyword,
        )

        // Falls back to an opensearch match for the place name, then the keyword, skipping blank
        // values; null means no article text is scanned.
        val searchAnchor = landmark?.title
            ?: placeName?.takeIf { it.isNotBlank() }?.let { resolveTitle(it) }
            ?: keyword.takeIf { it.isNotBlank() }?.let { resolveTitle(it) }

        var specialty: LandmarkInfo? = null
        var event: LandmarkInfo? = null

        searchAnchor?.let { anchorTitle ->
            val fullText = fetchFullExtract(anchorTitle)
            if (fullText != null) {
                // Keeps up to two sentences of the anchor article that contain any word of the
                // first list, credited to the anchor title with a sourceQuery naming that article.
                specialty = findSentencesContaining(
                    fullText,
                    listOf("\u540D\u7269", "\u540D\u7523", "\u7279\u7523"),
                )?.let { summary ->
                    LandmarkInfo(anchorTitle, summary, "\u300C$anchorTitle\u300D\u306E\u8A18\u4E8B\u672C\u6587")
                }
                // Same scan with the second list; a sentence matching both lists appears in both
                // specialty and event.
                event = findSentencesContaining(
                    fullText,
                    listOf("\u796D\u308A", "\u307E\u3064\u308A", "\u796D", "\u884C\u4E8B"),
                )?.let { summary ->
                    LandmarkInfo(anchorTitle, summary, "\u300C$anchorTitle\u300D\u306E\u8A18\u4E8B\u672C\u6587")
                }
            }
        }

        // Fallback searches run only for categories the anchor article left empty, including when
        // there was no anchor or no article text.
        if (specialty == null) {
            specialty = searchSpecialtyArticle(placeName = placeName, keyword = keyword)
        }
        if (event == null) {
            event = searchEventArticle(placeName = placeName, keyword = keyword)
        }

        return RelatedInfoBundle(
            landmark = landmark,
            specialty = specialty,
            event = event,
        )
    }

    // ── 内部実装 ──────────────────────────────────────────────────────────────

    private fun searchLandmark(
        recognizedText: String,
        latitude: Double?,
        longitude: Double?,
        placeName: String?,
        keyword: String,
    ): LandmarkInfo? {
        // OCR文字列から名所名候補を抽出（最優先）
        val ocrCandidates = extractCandidateTerms(recognizedText)
        // OCR lines are tried in order, up to three; the first that resolves to a page with a
        // non-blank summary wins, so any OCR line takes precedence over GPS.
        for (candidate in ocrCandidates) {
            searchByTitle(candidate)?.let { return it }
        }
        // GPS座標がある場合はジオ検索
        if (latitude != null && longitude != null) {
            // Geo search needs both coordinates to be present.
            geoSearch(latitude, longitude)?.let { return it }
        }
        // 地名
        if (!placeName.isNullOrBlank()) {
            searchByTitle(placeName)?.let { return it }
        }
        // キーワード
        if (keyword.isNotBlank()) {
            searchByTitle(keyword)?.let { return it }
        }
        return null
    }

    private fun searchSpecialtyArticle(placeName: String?, keyword: String): LandmarkInfo? {
        // Tried in order, stopping at the first hit: for place name 京都 and a blank keyword the
        // queries are 京都 名物 and then 京都 名産.
        listOfNotNull(
            placeName?.takeIf { it.isNotBlank() }?.let { "$it 名物" },
            placeName?.takeIf { it.isNotBlank() }?.let { "$it 名産" },
            keyword.takeIf { it.isNotBlank() }?.let { "$it 名物" },
        ).forEach { query ->
            searchByTitle(query)?.let { return it }
        }
        return null
    }

    private fun searchEventArticle(placeName: String?, keyword: String): LandmarkInfo? {
        // Same pattern for events: place name with 祭り, then 行事, then keyword with 祭り.
        listOfNotNull(
            placeName?.takeIf { it.isNotBlank() }?.let { "$it 祭り" },
            placeName?.takeIf { it.isNotBlank() }?.let { "$it 行事" },
            keyword.takeIf { it.isNotBlank() }?.let { "$it 祭り" },
        ).forEach { query ->
            searchByTitle(query)?.let { return it }
        }
        return null
    }

    private fun extractCandidateTerms(recognizedText: String): List<String> {
        if (recognizedText.isBlank()) return emptyList()
        // Example: lines " A", "", "A", "B", "C", "D" trim and filter to A, A, B, C, D, dedupe to
        // A, B, C, D, and keep A, B, C.
        return recognizedText.lineSequence()
            .map { line -> line.trim() }
            .filter { candidate -> candidate.isNotBlank() }
            .distinct()
            .take(3)
            .toList()
    }

    private fun geoSearch(lat: Double, lon: Double): LandmarkInfo? {
        return try {
            // Asks the geosearch list for up to 5 pages within 8000 metres of the point.
            val url = "$baseUrl/w/api.php" +
                "?action=query&list=geosearch" +
                "&gscoord=$lat|$lon&gsradius=8000&gslimit=5&format=json"
            val json = httpGetJson(url) ?: return null
            val results = json.getJSONObject("query").getJSONArray("geosearch")
            // Pages are tried in returned order, and the first with a non-blank summary is used; a
            // missing query or geosearch key throws and becomes null.
            for (i in 0 until results.length()) {
                val title = results.getJSONObject(i).getString("title")
                fetchSummary(title, "撮影場所の周辺")?.let { return it }
            }
            null
        } catch (_: Exception) { null }
    }

    private fun searchByTitle(query: String): LandmarkInfo? {
        // opensearch returns the best-matching title, which can differ from query; the query
        // itself is kept as sourceQuery.
        val matchedTitle = resolveTitle(query) ?: return null
        return fetchSummary(matchedTitle, query)
    }

    private fun resolveTitle(query: String): String? {
        return try {
            val q = java.net.URLEncoder.encode(query, "UTF-8")
            val url = "$baseUrl/w/api.php" +
                "?action=opensearch&search=$q&limit=1&namespace=0&format=json"
            val array = httpGetJsonArray(url) ?: return null
            // opensearch answers with an array whose index 1 lists matched titles; limit=1 means
            // at most one is read.
            val titles = array.optJSONArray(1) ?: return null
            if (titles.length() == 0) null else titles.getString(0)
        } catch (_: Exception) { null }
    }

    private fun fetchSummary(title: String, sourceQuery: String): LandmarkInfo? {
        return try {
            // URLEncoder writes spaces as +, which in a URL path stays a literal plus, so they are
            // rewritten to %20.
            val encoded = java.net.URLEncoder.encode(title, "UTF-8").replace("+", "%20")
            val url = "$baseUrl/api/rest_v1/page/summary/$encoded"
            val json = httpGetJson(url) ?: return null
            val extract = json.optString("extract", "")
            if (extract.isBlank()) return null
            LandmarkInfo(title = title, summary = extract, sourceQuery = sourceQuery)
        } catch (_: Exception) { null }
    }

    private fun fetchFullExtract(title: String): String? {
        return try {
            // Spaces stay as + here because the title sits in a query string, where + is read as a
            // space.
            val encoded = java.net.URLEncoder.encode(title, "UTF-8")
            val url =
                "$baseUrl/w/api.php?action=query&prop=extracts" +
                    "&explaintext=1&exsectionformat=plain&titles=$encoded&format=json"
            val json = httpGetJson(url) ?: return null
            val pages = json.getJSONObject("query").getJSONObject("pages")
            // pages is keyed by page id; only the first key is read, which matches the single
            // requested title.
            val pageKey = pages.keys().asSequence().firstOrNull() ?: return null
            val extract = pages.getJSONObject(pageKey).optString("extract", "")
            if (extract.isBlank()) null else extract.take(MAX_EXTRACT_CHARS)
        } catch (_: Exception) { null }
    }

    private fun findSentencesContaining(
        fullText: String,
        keywords: List<String>,
    ): String? {
        // Splits on the sentence mark and on newlines, then keeps trimmed, non-blank sentences
        // containing any keyword.
        val sentences = fullText.split("\u3002", "\n")
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .filter { sentence ->
                keywords.any { keyword -> sentence.contains(keyword) }
            }
        if (sentences.isEmpty()) return null
        // Example: matching sentences P, Q, R yield P and Q joined by the mark plus a trailing
        // one; the split removed the marks, so each sentence ends with exactly one.
        return sentences.take(2).joinToString("\u3002") + "\u3002"
    }

    private fun httpGetJson(urlString: String): JSONObject? {
        val response = httpGet(urlString) ?: return null
        // Unparseable bodies become null, the same as a failed request.
        return try { JSONObject(response) } catch (_: Exception) { null }
    }

    private fun httpGetJsonArray(urlString: String): JSONArray? {
        val response = httpGet(urlString) ?: return null
        return try { JSONArray(response) } catch (_: Exception) { null }
    }

    private fun httpGet(urlString: String): String? {
        var conn: HttpURLConnection? = null
        return try {
            conn = URL(urlString).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            conn.setRequestProperty("User-Agent", USER_AGENT)
            // Any status other than 200 yields null, and the finally block still disconnects.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) return null
            // The body is read as UTF-8 and the reader is closed by use before disconnect runs.
            conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (_: Exception) { null } finally { conn?.disconnect() }
    }
}
