/*
 * Draws a string as vertical text inside the padded area by handing its Paint and the content
 * bounds to VerticalTextRenderer. Each setter changes the text or the Paint and calls invalidate,
 * so the next onDraw uses it.
 */
package com.solvitix.photoalbum.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

import com.solvitix.photoalbum.util.VerticalTextRenderer

class VerticalTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private var text: String = ""
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        // Defaults are white text at 40 px until a setter changes them.
        textSize = 40f
    }

    fun setText(value: String) {
        text = value
        invalidate()
    }

    fun setTextColorHex(hex: String) {
        // An unparsable hex falls back to white instead of throwing.
        paint.color = runCatching { Color.parseColor(hex) }.getOrDefault(Color.WHITE)
        invalidate()
    }

    fun setTextSizePx(size: Float) {
        paint.textSize = size
        invalidate()
    }

    fun setTypefaceFont(typeface: Typeface) {
        paint.typeface = typeface
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Empty or whitespace-only text draws nothing.
        if (text.isBlank()) return
        // Bounds exclude padding; for example, width 300 with 20 px padding on each side spans x
        // from 20 to 280.
        val bounds = RectF(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            (width - paddingRight).toFloat(),
            (height - paddingBottom).toFloat()
        )
        VerticalTextRenderer.draw(canvas, text, paint, bounds)
    }
}
