package com.solvitix.photoalbum.util

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * 縦書きの描画。文字は上から下へ、列は右から左へ並べる。
 * 改行か列の下端で次の列へ移り、bounds に収まらない列や文字は描かない。
 */
object VerticalTextRenderer {

    fun draw(canvas: Canvas, text: String, paint: Paint, bounds: RectF) {
        // One cell is the paint's line spacing in both directions, so glyphs never overlap.
        val cell = paint.fontSpacing
        val rowsPerColumn = (bounds.height() / cell).toInt()
        if (rowsPerColumn < 1 || cell <= 0f) return
        val ascent = paint.fontMetrics.ascent
        var column = 0
        var row = 0
        var i = 0
        while (i < text.length) {
            val codePoint = text.codePointAt(i)
            i += Character.charCount(codePoint)
            if (codePoint == '\n'.code) {
                column++; row = 0
                continue
            }
            if (codePoint == '\r'.code) continue
            if (row == rowsPerColumn) {
                column++; row = 0
            }
            val columnRight = bounds.right - column * cell
            if (columnRight - cell < bounds.left) return
            val glyph = String(Character.toChars(codePoint))
            // Each glyph is centred in its column, drawn from its left edge.
            val x = columnRight - cell / 2f - paint.measureText(glyph) / 2f
            val baseline = bounds.top + row * cell - ascent
            canvas.drawText(glyph, x, baseline, paint)
            row++
        }
    }
}
