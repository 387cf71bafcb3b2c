/*
 * Launches MainActivity as the launcher would and checks, from the visible text, that the default
 * project opens with one blank page, its counter and its list label.
 */
package com.solvitix.photoalbum

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherStartShowsTheDefaultProjectWithOneBlankPage() {
        val activity = launchMain()
        val screen = screenText(activity.window.decorView)
        assertEquals("マイ写真集", activity.title)
        assertTrue(screen, screen.contains("1 / 1 ページ"))
        assertTrue(screen, screen.contains("ページ1\n"))
    }
}
