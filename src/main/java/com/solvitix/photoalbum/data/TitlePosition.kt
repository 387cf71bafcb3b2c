/*
 * Declares the fixed set of positions for titles.
 */
package com.solvitix.photoalbum.data

enum class TitlePosition { TOP, BOTTOM, CENTER, LEFT, RIGHT }
