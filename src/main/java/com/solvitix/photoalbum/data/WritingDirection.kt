/*
 * Declares the two writing directions, horizontal and vertical.
 */
package com.solvitix.photoalbum.data

enum class WritingDirection { HORIZONTAL, VERTICAL }
