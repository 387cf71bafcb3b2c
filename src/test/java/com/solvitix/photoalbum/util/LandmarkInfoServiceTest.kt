/*
 * Tests LandmarkInfoService against an HTTP server at wikipedia.url, which is set as baseUrl
 * before every test. It covers the text encoding of a bundle of related info, the order in which
 * photo text, location and keyword decide the landmark, where the specialty and event summaries
 * come from, and an empty result when nothing matches or no server answers.
 */
package com.solvitix.photoalbum.util

import com.solvitix.photoalbum.util.LandmarkInfoService.LandmarkInfo
import com.solvitix.photoalbum.util.LandmarkInfoService.RelatedInfoBundle
import com.solvitix.photoalbum.util.LandmarkInfoService.RelatedInfoEntry
import com.solvitix.photoalbum.wikipedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LandmarkInfoServiceTest {
    @Before
    fun pointAtTheStandIn() {
        LandmarkInfoService.baseUrl = wikipedia.url
    }

    /**
     * The helper forwards the text, an optional latitude and longitude pair and the keyword to
     * searchAll, always with null as the fourth argument.
     */
    private fun search(text: String = "", at: Pair<Double, Double>? = null, keyword: String = "") =
        LandmarkInfoService.searchAll(text, at?.first, at?.second, null, keyword)

    @Test
    fun encodeKeepsEachFoundCategoryAndDecodeSkipsBrokenLines() {
        val bundle = RelatedInfoBundle(
            landmark = LandmarkInfo("浅草寺", "寺院である。\u001F区切りも残る", "q"),
            specialty = null,
            event = LandmarkInfo("三社祭", "5月の祭り", "q"),
        )
        val encoded = LandmarkInfoService.encode(bundle)
        assertEquals(
            listOf(RelatedInfoEntry("名所", "浅草寺", "寺院である。\u001F区切りも残る"), RelatedInfoEntry("行事", "三社祭", "5月の祭り")),
            LandmarkInfoService.decode(encoded),
        )
        // Of these three lines, one has no separator and one has an empty category; both are
        // expected to be skipped, leaving only the 名物 line.
        assertEquals(1, LandmarkInfoService.decode("壊れた行\n\u001Fタイトル\u001F本文\n名物\u001F京都市\u001F八ツ橋").size)
        assertEquals("", LandmarkInfoService.encode(RelatedInfoBundle(null, null, null)))
    }

    @Test
    fun textInThePhotoWinsOverItsPlaceAndThePlaceOverTheKeyword() {
        assertEquals("東京タワー", search(text = "東京タワー", at = 35.0394 to 135.7292).landmark?.title)
        assertEquals("鹿苑寺", search(at = 35.0394 to 135.7292, keyword = "仙台市").landmark?.title)
        assertEquals("仙台市", search(at = 0.0 to 0.0, keyword = "仙台市").landmark?.title)
    }

    @Test
    fun specialtyAndEventComeFromTheLandmarkArticleElseFromTheirOwnSearch() {
        val own = search(keyword = "仙台市")
        assertEquals("仙台市", own.specialty?.title)
        assertEquals("牛たん焼きやずんだ餅が名物として知られる。", own.specialty?.summary)
        assertEquals("毎年8月6日から8日には仙台七夕まつりが行われる。", own.event?.summary)

        // 鹿苑寺's article names neither, so each is searched as "京都市 名物" and "京都市 祭り".
        val other = search(at = 35.0394 to 135.7292, keyword = "京都市")
        assertEquals("鹿苑寺", other.landmark?.title)
        assertEquals("京都市", other.specialty?.title)
        assertEquals("京都市", other.event?.title)
        assertEquals("京都市は、京都府の府庁所在地である。", other.event?.summary)
    }

    @Test
    fun nothingFoundOrNoServerGivesAnEmptyBundle() {
        assertTrue(search(text = "該当なし", keyword = "存在しない地名").isEmpty)
        // Nothing is expected to listen on loopback port 9, so every request fails and each search
        // must still return a bundle rather than throw.
        LandmarkInfoService.baseUrl = "http://127.0.0.1:9"
        assertTrue(search(keyword = "仙台市").isEmpty)
        assertNull(search(at = 35.7148 to 139.7967).landmark)
    }
}
