package com.solvitix.photoalbum

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start under Robolectric (`mvn test -Dtest=Start`): launches MainActivity as the launcher
 * does, with the Wikipedia stand-in on this machine, and prints its screen.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = launchMain()
        settle()
        print(screenText(activity.window.decorView))
    }
}
