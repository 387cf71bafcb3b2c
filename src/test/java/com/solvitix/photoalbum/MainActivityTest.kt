package com.solvitix.photoalbum

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherStartShowsTheDefaultProjectWithOneBlankPage() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        settle()
        val screen = screenText(activity.window.decorView)
        assertEquals("マイ写真集", activity.title)
        assertTrue(screen, screen.contains("1 / 1 ページ"))
        assertTrue(screen, screen.contains("ページ1\n"))
    }
}
