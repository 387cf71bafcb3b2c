/*
 * Declares the fixed set of font choices for titles.
 */
package com.solvitix.photoalbum.data

enum class TitleFont { DEFAULT, SERIF, SANS_SERIF, MONOSPACE }
