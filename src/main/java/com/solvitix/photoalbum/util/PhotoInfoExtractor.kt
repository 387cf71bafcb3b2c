/*
 * Reads a photo's EXIF metadata into a PhotoInfo holding a Japanese-formatted capture date and,
 * when GPS tags exist, coordinates plus a reverse-geocoded place name. extract opens the stream
 * once. It tries the original capture time before the general timestamp, and passes any
 * coordinates to reverseGeocodeName. If reading fails, fields found so far are kept and the rest
 * stay null.
 */
package com.solvitix.photoalbum.util

import android.content.Context
import android.location.Geocoder
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.text.SimpleDateFormat
import java.util.Locale

object PhotoInfoExtractor {
    // A new format on each use: SimpleDateFormat is not thread-safe, and photos are analysed on
    // several IO threads at once.
    private val exifDateFormat get() = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
    /**
     * Writes year, month and day without zero padding, suffixed with the Japanese year, month and
     * day characters.
     */
    private val displayDateFormat get() = SimpleDateFormat("yyyy年M月d日", Locale.JAPAN)

    fun extract(context: Context, uri: Uri): PhotoInfo {
        var date: String? = null
        var location: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
        var locationName: String? = null

        try {
            context.contentResolver.openInputStream(uri)?.use { inputStream ->
                val exif = ExifInterface(inputStream)

                // 撮影日情報を抽出
                val dateTimeString = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL)
                    ?: exif.getAttribute(ExifInterface.TAG_DATETIME)

                if (dateTimeString != null) {
                    // A timestamp that doesn't match the EXIF pattern yields null here, so date
                    // stays unset instead of the whole read failing.
                    val parsed = runCatching { exifDateFormat.parse(dateTimeString) }.getOrNull()
                    if (parsed != null) {
                        date = "撮影日: ${displayDateFormat.format(parsed)}"
                    }
                }

                // GPS情報を抽出
                val coords = FloatArray(2)
                // getLatLong fills coords with latitude then longitude and returns false when GPS
                // tags are missing, leaving all four location values null.
                if (exif.getLatLong(coords)) {
                    latitude = coords[0].toDouble()
                    longitude = coords[1].toDouble()
                    locationName = reverseGeocodeName(context, coords[0].toDouble(), coords[1].toDouble())
                    // Coordinates are still returned when geocoding gives null; only the display
                    // text and place name are then missing.
                    location = locationName?.let { "場所: $it" }
                }
            }
        } catch (_: Exception) {
            // 読み取り失敗時はそれまでに取得した値を返す
        }

        return PhotoInfo(
            dateText = date,
            locationText = location,
            latitude = latitude,
            longitude = longitude,
            placeName = locationName
        )
    }

    // Geocoder でGPS座標を地域名に変換（失敗時は null）
    @Suppress("DEPRECATION")
    private fun reverseGeocodeName(context: Context, lat: Double, lon: Double): String? {
        return try {
            // Without a geocoder service there is nothing to query, so the caller gets null and no
            // place name.
            if (!Geocoder.isPresent()) return null
            val geocoder = Geocoder(context, Locale.JAPAN)
            val addresses = geocoder.getFromLocation(lat, lon, 1)
            // Joins prefecture-level area, city and sub-locality with no separator, skipping
            // missing parts, and gives null if all three are absent.
            addresses?.firstOrNull()?.let { addr ->
                listOfNotNull(addr.adminArea, addr.locality, addr.subLocality)
                    .takeIf { it.isNotEmpty() }?.joinToString("")
            }
        } catch (_: Exception) { null }
    }
}
