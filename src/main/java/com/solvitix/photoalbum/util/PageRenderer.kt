/*
 * Renders one album page into a fixed 1600×1000 ARGB bitmap by painting layers in order:
 * background photo or colour, photos, a translucent caption bar, then the title. renderPage first
 * sizes a photo rectangle from the padding and caption-bar height. It then carves the title's
 * reserved rectangle out of that area so photos and title do not overlap, and dispatches on the
 * display mode to a spread, single or grid drawer. Every photo goes through loadScaledBitmap,
 * which downsamples at decode time. Fill-style drawers then pass the result through cropToFill,
 * and each drawer recycles its bitmaps once they are drawn.
 */
package com.solvitix.photoalbum.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.net.Uri
import android.text.StaticLayout
import android.text.TextPaint

import com.solvitix.photoalbum.data.Page
import com.solvitix.photoalbum.data.PhotoDisplayMode
import com.solvitix.photoalbum.data.TitlePosition
import com.solvitix.photoalbum.data.WritingDirection

object PageRenderer {

    /**
     * Output size in pixels; every layout rectangle below is derived from these two constants.
     */
    const val EXPORT_WIDTH = 1600
    const val EXPORT_HEIGHT = 1000

    /**
     * The returned bitmap is owned by the caller; all temporary bitmaps are recycled before
     * returning.
     */
    fun renderPage(context: Context, page: Page): Bitmap {
        val bitmap = Bitmap.createBitmap(EXPORT_WIDTH, EXPORT_HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // 1) 背景
        val bgPhoto = page.backgroundPhotoUri?.let { uri ->
            loadScaledBitmap(context, uri, EXPORT_WIDTH, EXPORT_HEIGHT)
        }
        if (bgPhoto != null) {
            // The background is centre-cropped to fill the whole canvas, so excess width or height
            // is cut off rather than letterboxed.
            val cropped = cropToFill(bgPhoto, EXPORT_WIDTH, EXPORT_HEIGHT)
            canvas.drawBitmap(cropped, 0f, 0f, null)
            cropped.recycle(); bgPhoto.recycle()
        } else {
            // An unparseable colour string falls back to white instead of throwing.
            val color = runCatching { Color.parseColor(page.backgroundColor) }
                .getOrDefault(Color.WHITE)
            canvas.drawColor(color)
        }

        val hasText = page.displayText.isNotBlank()
        val hasTitle = page.title.isNotBlank()
        // Padding applies only when text or a title exists; otherwise photos run edge to edge.
        val padding = if (hasText || hasTitle) 56 else 0
        val textBarHeight = if (hasText) 260 else 0

        // 2) 写真レイアウト
        val displayUris: List<Uri> = page.displayUris.ifEmpty {
            // With no explicit display list, only the first photo is shown.
            page.photoUris.take(1)
        }
        // Example with text present: padding 56 and bar 260 give (56, 56, 1544, 740); the bottom
        // edge has no padding because the caption bar follows.
        var photoArea = RectF(
            padding.toFloat(), padding.toFloat(),
            (EXPORT_WIDTH - padding).toFloat(),
            (EXPORT_HEIGHT - textBarHeight).toFloat()
        )

        // タイトルの領域を写真の領域から除外する
        val titleReservedBounds = if (hasTitle) {
            titleBoundsFor(page, padding, textBarHeight)
        } else null
        // Only the title rectangle is reserved; the photo area shrinks on the side the title
        // occupies.
        if (titleReservedBounds != null) {
            photoArea = excludeTitleFromPhotoBounds(photoArea, titleReservedBounds, page.titlePosition)
        }

        // Spread and grid crop to fill, while single fits the whole photo with letterboxing.
        when (page.displayMode) {
            PhotoDisplayMode.SPREAD -> {
                drawSpreadPhoto(context, canvas, displayUris.firstOrNull(), photoArea)
            }
            PhotoDisplayMode.SINGLE -> {
                drawSinglePhoto(context, canvas, displayUris.firstOrNull(),
                    photoArea.left.toInt(), photoArea.top.toInt(),
                    photoArea.right.toInt(), photoArea.bottom.toInt())
            }
            PhotoDisplayMode.GRID -> {
                drawPhotoGrid(context, canvas, displayUris,
                    photoArea.left.toInt(), photoArea.top.toInt(),
                    photoArea.right.toInt(), photoArea.bottom.toInt())
            }
        }

        // 3) テキスト帯
        if (hasText) {
            val barTop = (EXPORT_HEIGHT - textBarHeight).toFloat()
            // Black at alpha 190 keeps the photo faintly visible behind the white caption text.
            val barPaint = Paint().apply { color = Color.argb(190, 0, 0, 0) }
            canvas.drawRect(0f, barTop, EXPORT_WIDTH.toFloat(), EXPORT_HEIGHT.toFloat(), barPaint)
            val tp = TextPaint().apply {
                color = Color.WHITE; textSize = 34f; isAntiAlias = true
            }
            // Wrap width equals the canvas minus both paddings, so the text lines up with the
            // photo edges.
            val layout = StaticLayout.Builder.obtain(
                page.displayText, 0, page.displayText.length,
                tp, EXPORT_WIDTH - padding * 2
            ).build()
            canvas.save()
            // The caption is drawn at an offset 22 px below the bar top; the canvas is restored so
            // later drawing is not shifted.
            canvas.translate(padding.toFloat(), barTop + 22f)
            layout.draw(canvas)
            canvas.restore()
        }

        // 4) タイトル。写真と重ならない領域に描く
        if (titleReservedBounds != null) {
            // The title is drawn last so it sits above the photo and caption bar.
            drawTitleInBounds(canvas, page, titleReservedBounds)
        }

        return bitmap
    }

    /** タイトルの配置ごとの描画領域。 */
    private fun titleBoundsFor(page: Page, padding: Int, textBarHeight: Int): RectF? {
        if (page.title.isBlank()) return null
        return when (page.titlePosition) {
            // Example: padding 56 gives (56, 56, 1544, 206), a 150 px band.
            TitlePosition.TOP -> RectF(
                padding.toFloat(), padding.toFloat(),
                (EXPORT_WIDTH - padding).toFloat(), (padding + 150).toFloat()
            )
            TitlePosition.BOTTOM -> {
                // With a caption bar, bottom = 1000 − 260 − 20 = 720, so the band is 570–720.
                val bottom = EXPORT_HEIGHT - textBarHeight - 20
                RectF(padding.toFloat(), bottom - 150f,
                    (EXPORT_WIDTH - padding).toFloat(), bottom.toFloat())
            }
            TitlePosition.CENTER -> {
                // The vertical centre of the photo area; with text present, (1000 − 260 + 56) / 2
                // = 398 gives a band of 323–473 spanning the middle 70% of the width.
                val top = (EXPORT_HEIGHT - textBarHeight + padding) / 2f
                RectF((EXPORT_WIDTH * 0.15f), top - 75f, (EXPORT_WIDTH * 0.85f), top + 75f)
            }
            // A 260 px column running from the top padding down to the caption bar minus padding.
            TitlePosition.LEFT -> RectF(
                padding.toFloat(), padding.toFloat(), (padding + 260).toFloat(),
                (EXPORT_HEIGHT - textBarHeight - padding).toFloat()
            )
            TitlePosition.RIGHT -> RectF(
                (EXPORT_WIDTH - padding - 260).toFloat(), padding.toFloat(),
                (EXPORT_WIDTH - padding).toFloat(),
                (EXPORT_HEIGHT - textBarHeight - padding).toFloat()
            )
        }
    }

    /**
     * Returns a copy of photoArea trimmed on the title's side, leaving a 16 px gap.
     */
    private fun excludeTitleFromPhotoBounds(
        photoArea: RectF, titleBounds: RectF, position: TitlePosition
    ): RectF {
        val gap = 16f
        return when (position) {
            TitlePosition.TOP -> RectF(
                photoArea.left, titleBounds.bottom + gap,
                photoArea.right, photoArea.bottom
            )
            // CENTER is treated like BOTTOM, so photos are limited to the area above the title;
            // with the CENTER example above, the photo bottom becomes 307.
            TitlePosition.BOTTOM, TitlePosition.CENTER -> RectF(
                photoArea.left, photoArea.top,
                photoArea.right, titleBounds.top - gap
            )
            TitlePosition.LEFT -> RectF(
                titleBounds.right + gap, photoArea.top,
                photoArea.right, photoArea.bottom
            )
            TitlePosition.RIGHT -> RectF(
                photoArea.left, photoArea.top,
                titleBounds.left - gap, photoArea.bottom
            )
        }
    }

    private fun drawTitleInBounds(canvas: Canvas, page: Page, bounds: RectF) {
        val color = runCatching { Color.parseColor(page.titleColor) }.getOrDefault(Color.WHITE)
        val typeface = TitleFontMapper.toTypeface(page.titleFont)
        // Vertical titles are delegated to VerticalTextRenderer inside the same bounds; horizontal
        // titles are drawn as one centred line without wrapping.
        if (page.titleWritingDirection == WritingDirection.VERTICAL) {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = color
                this.typeface = typeface
                textSize = 48f
                setShadowLayer(6f, 2f, 2f, Color.argb(160, 0, 0, 0))
            }
            VerticalTextRenderer.draw(canvas, page.title, paint, bounds)
        } else {
            val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                this.color = color
                this.typeface = typeface
                textSize = 48f
                setShadowLayer(6f, 2f, 2f, Color.argb(160, 0, 0, 0))
                textAlign = Paint.Align.CENTER
            }
            val x = (bounds.left + bounds.right) / 2f
            val fm = paint.fontMetrics
            // Because ascent is negative, subtracting half of (ascent + descent) puts the visual
            // middle of the glyphs at the centre of the bounds.
            val y = (bounds.top + bounds.bottom) / 2f - (fm.ascent + fm.descent) / 2f
            canvas.drawText(page.title, x, y, paint)
        }
    }

    private fun drawSpreadPhoto(context: Context, canvas: Canvas, uri: Uri?, bounds: RectF) {
        // Empty or inverted bounds, such as those left after a large title exclusion, skip drawing
        // entirely.
        if (uri == null || bounds.width() <= 0 || bounds.height() <= 0) return
        val w = bounds.width().toInt(); val h = bounds.height().toInt()
        val src = loadScaledBitmap(context, uri, w, h) ?: return
        val fitted = cropToFill(src, w, h)
        canvas.drawBitmap(fitted, bounds.left, bounds.top, null)
        fitted.recycle()
        if (src !== fitted) src.recycle()

        // 中央ミゾのシャドウ
        val spine = bounds.centerX()
        // A 36 px horizontal gradient, transparent at both edges and darkest at the centre line,
        // imitates the fold of a two-page spread.
        val shadowPaint = Paint().apply {
            shader = LinearGradient(
                spine - 18f, 0f, spine + 18f, 0f,
                intArrayOf(Color.TRANSPARENT, Color.argb(110, 0, 0, 0), Color.TRANSPARENT),
                floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.CLAMP
            )
        }
        canvas.drawRect(spine - 18f, bounds.top, spine + 18f, bounds.bottom, shadowPaint)
    }

    private fun drawSinglePhoto(context: Context, canvas: Canvas, uri: Uri?,
                                left: Int, top: Int, right: Int, bottom: Int) {
        if (uri == null || right <= left || bottom <= top) return
        val targetW = right - left; val targetH = bottom - top
        val src = loadScaledBitmap(context, uri, targetW, targetH) ?: return
        // フィットさせて中央配置
        val scale = minOf(targetW.toFloat() / src.width, targetH.toFloat() / src.height)
        // scale is the smaller of the two ratios, so the whole photo fits; the leftover space is
        // split evenly to centre it.
        val dw = src.width * scale; val dh = src.height * scale
        val dx = left + (targetW - dw) / 2f; val dy = top + (targetH - dh) / 2f
        val m = Matrix().apply { postScale(scale, scale); postTranslate(dx, dy) }
        canvas.drawBitmap(src, m, Paint(Paint.FILTER_BITMAP_FLAG))
        src.recycle()
    }

    /**
     * Draws up to four photos: one photo fills the area, two sit side by side, and three or four
     * use a 2×2 grid, where three leave the last cell empty.
     */
    private fun drawPhotoGrid(context: Context, canvas: Canvas, photoUris: List<Uri>,
                              left: Int, top: Int, right: Int, bottom: Int) {
        if (photoUris.isEmpty() || right <= left || bottom <= top) return
        val uris = photoUris.take(4)
        val cols = if (uris.size > 1) 2 else 1
        val rows = if (uris.size > 2) 2 else 1
        val cellW = (right - left) / cols; val cellH = (bottom - top) / rows
        val gap = 10
        uris.forEachIndexed { i, uri ->
            val c = i % cols; val r = i / cols
            val cellLeft = left + c * cellW; val cellTop = top + r * cellH
            // Each cell is inset by 10 px on every side; example: 1488×684 with four photos gives
            // 744×342 cells and 724×322 images.
            val w = cellW - gap * 2; val h = cellH - gap * 2
            // Cells too small to hold an image are skipped rather than aborting the grid.
            if (w <= 0 || h <= 0) return@forEachIndexed
            val src = loadScaledBitmap(context, uri, w, h) ?: return@forEachIndexed
            val fitted = cropToFill(src, w, h)
            canvas.drawBitmap(fitted, (cellLeft + gap).toFloat(), (cellTop + gap).toFloat(), null)
            fitted.recycle(); if (src !== fitted) src.recycle()
        }
    }

    /**
     * Decodes twice: first only the dimensions, then the pixels with a power-of-two sample size;
     * any stream error returns null.
     */
    private fun loadScaledBitmap(context: Context, uri: Uri, reqWidth: Int, reqHeight: Int): Bitmap? {
        val resolver = context.contentResolver
        val optionsBounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        try {
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, optionsBounds) }
        } catch (_: Exception) { return null }
        var sampleSize = 1
        val halfW = optionsBounds.outWidth / 2
        val halfH = optionsBounds.outHeight / 2
        // Doubles the sample size while half the image stays at least the requested size on both
        // axes, so the decoded result is never smaller than requested. Example: 4000×3000 for
        // 1488×684 stops at 2, giving 2000×1500.
        while (halfW / sampleSize >= reqWidth && halfH / sampleSize >= reqHeight) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        return try {
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (_: Exception) { null }
    }

    /**
     * Returns a new targetW×targetH bitmap filled edge to edge and centre-cropped on the
     * overflowing axis; src is not recycled here.
     */
    private fun cropToFill(src: Bitmap, targetW: Int, targetH: Int): Bitmap {
        val srcRatio = src.width.toFloat() / src.height
        val targetRatio = targetW.toFloat() / targetH
        val scale: Float; val dx: Float; val dy: Float
        // A wider source is scaled to the target height and trimmed at the sides. Example:
        // 2000×1500 into 1600×1000 is taller, so scale = 0.8, scaledH = 1200 and dy = −100.
        if (srcRatio > targetRatio) {
            scale = targetH.toFloat() / src.height
            val scaledW = src.width * scale
            dx = (targetW - scaledW) / 2f; dy = 0f
        } else {
            scale = targetW.toFloat() / src.width
            val scaledH = src.height * scale
            dx = 0f; dy = (targetH - scaledH) / 2f
        }
        val out = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val m = Matrix().apply { postScale(scale, scale); postTranslate(dx, dy) }
        canvas.drawBitmap(src, m, Paint(Paint.FILTER_BITMAP_FLAG))
        return out
    }
}
