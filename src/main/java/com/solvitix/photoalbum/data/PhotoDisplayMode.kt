/*
 * Lists the three display modes a Page can use for its photos.
 */
package com.solvitix.photoalbum.data

enum class PhotoDisplayMode {
    SINGLE, GRID, SPREAD
}
