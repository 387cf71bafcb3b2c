/*
 * Maps each TitleFont to a platform Typeface and a Japanese label. Both when expressions are
 * exhaustive, so a new TitleFont value needs a branch in each.
 */
package com.solvitix.photoalbum.util

import android.graphics.Typeface
import com.solvitix.photoalbum.data.TitleFont

object TitleFontMapper {

    fun toTypeface(font: TitleFont): Typeface = when (font) {
        TitleFont.DEFAULT -> Typeface.DEFAULT
        TitleFont.SERIF -> Typeface.SERIF
        TitleFont.SANS_SERIF -> Typeface.SANS_SERIF
        TitleFont.MONOSPACE -> Typeface.MONOSPACE
    }

    fun label(font: TitleFont): String = when (font) {
        TitleFont.DEFAULT -> "標準"
        TitleFont.SERIF -> "明朝体系"
        TitleFont.SANS_SERIF -> "ゴシック体系"
        TitleFont.MONOSPACE -> "等幅"
    }
}
