/*
 * Holds date and location details taken from a photo.
 */
package com.solvitix.photoalbum.util

/** 写真から取り出した情報 */
data class PhotoInfo(
    val dateText: String? = null,
    val locationText: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val placeName: String? = null
) {
    /**
     * Considers only the two text fields; coordinates and placeName are ignored.
     */
    fun isEmpty(): Boolean = dateText == null && locationText == null

    /**
     * Joins whichever texts are present with a full-width space.
     */
    val summary: String
        get() = listOfNotNull(dateText, locationText).joinToString("　")
}
