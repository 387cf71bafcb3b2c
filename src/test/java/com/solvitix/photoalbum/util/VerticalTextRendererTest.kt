/*
 * Tests VerticalTextRenderer.draw by overriding drawText on a Canvas so each call records its text
 * and position instead of drawing.
 */
package com.solvitix.photoalbum.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VerticalTextRendererTest {
    private class Glyph(val text: String, val x: Float, val y: Float)

    private fun draw(text: String, bounds: RectF, paint: Paint): List<Glyph> {
        val drawn = mutableListOf<Glyph>()
        val canvas = object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                drawn += Glyph(text, x, y)
            }
        }
        VerticalTextRenderer.draw(canvas, text, paint, bounds)
        return drawn
    }

    @Test
    fun charactersRunDownColumnsThatGoFromRightToLeft() {
        val paint = Paint().apply { textSize = 40f }
        // Room for three characters (40 px each) in a column and for two columns (48 px each).
        val bounds = RectF(10f, 20f, 10f + 48f * 2.5f, 20f + 40f * 3.5f)
        // The newline starts the second column, and the bounds hold only six characters, so 𠮷, a
        // seventh, is expected to be left out.
        val glyphs = draw("夏休み\n海と山𠮷", bounds, paint)
        assertEquals(listOf("夏", "休", "み", "海", "と", "山"), glyphs.map { it.text })
        val firstColumn = glyphs.take(3)
        val secondColumn = glyphs.drop(3)
        assertEquals(1, firstColumn.map { it.x }.distinct().size)
        assertEquals(true, firstColumn.zipWithNext().all { (a, b) -> b.y - a.y == 40f })
        // Columns step leftward by 48 px at a text size of 40, and both columns start at the same
        // y.
        assertEquals(48f, firstColumn[0].x - secondColumn[0].x, 0.01f)
        assertEquals(firstColumn[0].y, secondColumn[0].y)
        assertEquals(true, glyphs.all { it.x >= bounds.left && it.y <= bounds.bottom })
    }
}
