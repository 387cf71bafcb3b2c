/*
 * Tests how PhotoSuggestionEngine.suggest picks from a pool of five photos with different
 * width-to-height ratios for each PhotoDisplayMode, and that an empty pool gives an empty list.
 */
package com.solvitix.photoalbum.util

import android.net.Uri
import com.solvitix.photoalbum.data.PhotoDisplayMode
import com.solvitix.photoalbum.photoFile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PhotoSuggestionEngineTest {
    @Test
    fun eachModeTakesThePhotosClosestToItsShapeUpToItsSlots() {
        val square = photoFile(100, 100)
        val nearSquare = photoFile(120, 100)
        val fourByThree = photoFile(160, 120)
        val wide = photoFile(300, 100)
        val tall = photoFile(50, 150)
        val pool = listOf(tall, wide, fourByThree, square, nearSquare)
        val context = RuntimeEnvironment.getApplication()
        // The ratios are 1.0, 1.2, 1.33, 3.0 and 0.33, listed in another order in the pool; GRID
        // is expected to return four ranked 1.2, 1.0, 1.33, 0.33, leaving out the 3.0 photo, while
        // SINGLE keeps only 1.33 and SPREAD only 3.0.
        assertEquals(listOf(nearSquare, square, fourByThree, tall), runBlocking { PhotoSuggestionEngine.suggest(context, pool, PhotoDisplayMode.GRID) })
        assertEquals(listOf(fourByThree), runBlocking { PhotoSuggestionEngine.suggest(context, pool, PhotoDisplayMode.SINGLE) })
        assertEquals(listOf(wide), runBlocking { PhotoSuggestionEngine.suggest(context, pool, PhotoDisplayMode.SPREAD) })
        assertEquals(emptyList<Uri>(), runBlocking { PhotoSuggestionEngine.suggest(context, emptyList(), PhotoDisplayMode.GRID) })
    }
}
