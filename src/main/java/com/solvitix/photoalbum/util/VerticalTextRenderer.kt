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
        // Each character takes one em down its column; columns stand a little apart.
        val cell = paint.textSize
        val columnWidth = cell * 1.2f
        val rowsPerColumn = (bounds.height() / cell).toInt()
        if (cell <= 0f || rowsPerColumn < 1) return
        val metrics = paint.fontMetrics
        // Moves a baseline so that the glyph sits in the middle of its cell.
        val centring = cell / 2f - (metrics.ascent + metrics.descent) / 2f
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
            val columnRight = bounds.right - column * columnWidth
            if (columnRight - columnWidth < bounds.left) return
            val glyph = String(Character.toChars(codePoint))
            // Each glyph is centred in its column, drawn from its left edge.
            val x = columnRight - columnWidth / 2f - paint.measureText(glyph) / 2f
            canvas.drawText(glyph, x, bounds.top + row * cell + centring, paint)
            row++
        }
    }
}
