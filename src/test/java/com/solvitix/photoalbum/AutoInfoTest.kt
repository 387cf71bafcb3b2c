/*
 * Drives MainActivity through the photo picker and checks what the app reads out of added photos.
 * EXIF dates become lines in the detected-info view, and text in the picture is recognised. An
 * EXIF location plus that text lead to landmark, specialty and event entries fetched from the
 * Wikipedia that launchMain points the app at. The second test turns the auto-search switch off
 * first, then checks that neither adding photos nor the search button fetches anything.
 */
package com.solvitix.photoalbum

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AutoInfoTest {
    @Test
    fun addedPhotosBringTheirDateTextAndRelatedInfoIntoThePage() {
        val activity = launchMain()
        activity.findViewById<TextView>(R.id.pickPhotosButton).performClick()
        // Only the first photo carries the sign image and a GPS position, so any landmark found
        // comes from it; the second adds just a second date.
        answerPicker(
            activity,
            photoFile(resource = "/sign.png", date = "2024:05:18 10:30:00", latLong = 35.7150 to 139.7966),
            photoFile(date = "2024:05:19 09:00:00"),
        )
        // The landmark view is polled for up to 90 seconds because recognition and the lookups
        // finish later; its heading appearing marks the end of the work.
        assertTrue(settle(90_000) { activity.text(R.id.landmarkInfoTextView).startsWith("【名所】") })
        // Dates are listed one line each, formatted from EXIF DateTimeOriginal, so 2024:05:18
        // 10:30:00 shows as 2024年5月18日.
        assertEquals("検出情報:\n撮影日: 2024年5月18日\n撮影日: 2024年5月19日", activity.text(R.id.detectedInfoTextView))
        // Spaces are removed before comparing, so the check holds however the recognised
        // characters are spaced.
        assertEquals("写真から読み取った文字:\n金龍山浅草寺", activity.text(R.id.recognizedTextView).replace(" ", ""))
        val landmarks = activity.text(R.id.landmarkInfoTextView)
        assertTrue(landmarks, landmarks.startsWith("【名所】浅草寺\n浅草寺は、東京都台東区"))
        assertTrue(landmarks, landmarks.contains("【名物】浅草寺\n表参道の入口には雷門が建ち、仲見世通りでは雷おこしや人形焼が名物として売られている。"))
        assertTrue(landmarks, landmarks.contains("【行事】浅草寺\n毎年5月には隣接する浅草神社の例大祭である三社祭が行われる。"))

        // Generating text after the lookup appends each found entry to the page text as a
        // bracketed section with a source credit, after a blank line.
        activity.findViewById<TextView>(R.id.generateTextButton).performClick()
        settle(300)
        val text = activity.text(R.id.editedTextEditText)
        assertTrue(text, text.contains("\n\n【名所: 浅草寺】\n浅草寺は、東京都台東区浅草にある聖観音宗の寺院である。山号は金龍山で、金龍山浅草寺とも呼ばれる。\n（情報提供: Wikipedia）"))
        assertTrue(text, text.contains("【行事: 浅草寺】"))

        // A photo of a day already listed adds no line twice.
        activity.findViewById<TextView>(R.id.pickPhotosButton).performClick()
        answerPicker(activity, photoFile(date = "2024:05:19 18:00:00"))
        // A third photo dated the 19th again must not add a third line; the list is rebuilt with
        // the 19th first, so the wait is for the last line to stop being the 19th.
        assertTrue(settle(60_000) { !activity.text(R.id.detectedInfoTextView).endsWith("5月19日") })
        assertEquals("検出情報:\n撮影日: 2024年5月19日\n撮影日: 2024年5月18日", activity.text(R.id.detectedInfoTextView))
    }

    @Test
    fun withTheSwitchOffAddedPhotosAreNotSearched() {
        val activity = launchMain()
        // The switch starts on, as the first test searches without touching it, so one click turns
        // auto search off.
        activity.findViewById<TextView>(R.id.autoSearchSwitch).performClick()
        activity.findViewById<TextView>(R.id.pickPhotosButton).performClick()
        answerPicker(activity, photoFile(resource = "/sign.png", date = "2024:05:18 10:30:00", latLong = 35.7150 to 139.7966))
        // Waiting for the photo count proves the pick was handled; the extra three seconds give
        // any search that started time to change the views.
        assertTrue(settle(5_000) { activity.text(R.id.displayModeStatusTextView).startsWith("表示中: 1枚") })
        settle(3_000)
        assertEquals("自動検索はオフになっています（手動でキーワードを入力してください）", activity.text(R.id.detectedInfoTextView))
        assertTrue(activity.text(R.id.landmarkInfoTextView).startsWith("自動検索がOFFのため"))
        // With auto search off, the manual search button also leaves the landmark view at its off
        // notice.
        activity.findViewById<TextView>(R.id.searchLandmarkButton).performClick()
        settle(3_000)
        assertTrue(activity.text(R.id.landmarkInfoTextView).startsWith("自動検索がOFFのため"))
    }
}
