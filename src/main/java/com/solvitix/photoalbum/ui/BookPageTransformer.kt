/*
 * Turns each ViewPager2 page about one vertical edge as it scrolls, like a book leaf, and fades it
 * toward the sides. ViewPager2 calls transformPage for every attached page on each scroll step,
 * and all state is kept on the page View itself.
 */
package com.solvitix.photoalbum.ui

import android.view.View

import androidx.viewpager2.widget.ViewPager2

class BookPageTransformer : ViewPager2.PageTransformer {

    companion object {
        private const val MAX_ROTATION_Y = 70f
        private const val MIN_ALPHA = 0.55f
    }

    override fun transformPage(page: View, position: Float) {
        // Camera distance is scaled by screen density so the perspective of the Y rotation looks
        // alike across displays.
        page.cameraDistance = 24000f * page.resources.displayMetrics.density

        when {
            position < -1f -> {
                page.alpha = 0f
            }
            // Pages going off to the left hinge on their left edge; at position -0.5, rotationY is
            // -35 and alpha is 0.55 + 0.45 × 0.5 = 0.775.
            position <= 0f -> {
                page.pivotX = 0f
                page.pivotY = page.height / 2f
                page.rotationY = MAX_ROTATION_Y * position
                page.translationX = 0f
                page.alpha = MIN_ALPHA + (1f - MIN_ALPHA) * (1f + position)
            }
            position <= 1f -> {
                page.pivotX = page.width.toFloat()
                page.pivotY = page.height / 2f
                page.rotationY = MAX_ROTATION_Y * position
                page.translationX = 0f
                page.alpha = MIN_ALPHA + (1f - MIN_ALPHA) * (1f - position)
            }
            else -> {
                page.alpha = 0f
            }
        }
    }
}
