/*
 * Suggests photos for a page layout, on the IO dispatcher. Each photo is scored by how close its
 * aspect ratio is to a target for the display mode, weighted at 0.7, and by its pixel count,
 * weighted at 0.3. suggest picks the target and slot count, scorePhoto reads only image bounds,
 * unreadable images are dropped, and the highest scores fill the slots.
 */
package com.solvitix.photoalbum.util

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.solvitix.photoalbum.data.PhotoDisplayMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.abs

object PhotoSuggestionEngine {

    /** アスペクト比ベースのスコアリングで最適な写真を自動選択する */
    suspend fun suggest(context: Context, pool: List<Uri>, mode: PhotoDisplayMode): List<Uri> {
        return withContext(Dispatchers.IO) {
            if (pool.isEmpty()) return@withContext emptyList()

            val targetRatio = when (mode) {
                PhotoDisplayMode.SPREAD -> 2.6  // ランドスケープ寄り
                PhotoDisplayMode.SINGLE -> 1.4  // 若干横長
                PhotoDisplayMode.GRID   -> 1.1  // 正方形に近い
            }
            val slotCount = when (mode) {
                PhotoDisplayMode.SPREAD -> 1
                PhotoDisplayMode.SINGLE -> 1
                PhotoDisplayMode.GRID   -> 4
            }

            // Returns fewer than slotCount when the pool is small or images can't be read; the
            // sort is stable, so equal scores keep pool order.
            pool
                .mapNotNull { uri -> scorePhoto(context, uri, targetRatio) }
                .sortedByDescending { it.score }
                .take(slotCount)
                .map { it.uri }
        }
    }

    private data class ScoredPhoto(val uri: Uri, val score: Double)

    private fun scorePhoto(context: Context, uri: Uri, targetRatio: Double): ScoredPhoto? {
        /**
         * Bounds-only decoding fills outWidth and outHeight without allocating pixel memory.
         */
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        return try {
            // 境界のみのデコードでは Bitmap は返らないため、サイズは options から読む
            context.contentResolver.openInputStream(uri)?.use { stream ->
                BitmapFactory.decodeStream(stream, null, options)
            }
            val w = options.outWidth.toDouble()
            val h = options.outHeight.toDouble()
            // A stream that isn't a decodable image leaves non-positive dimensions, so it gets no
            // score.
            if (w <= 0 || h <= 0) return null
            val ratio = w / h
            // For 4000×3000 in SINGLE mode, the ratio is 1.333, off by 0.067 from 1.4, giving
            // about 0.94.
            val ratioScore = 1.0 / (1.0 + abs(ratio - targetRatio))
            // Reaches 1.0 at 12 megapixels and is capped there, so 4000×3000 scores 1.0 and the
            // total is about 0.96.
            val resolutionScore = Math.min(w * h / 1_000_000.0 / 12.0, 1.0)
            val score = ratioScore * 0.7 + resolutionScore * 0.3
            ScoredPhoto(uri, score)
        } catch (_: Exception) {
            null
        }
    }
}
