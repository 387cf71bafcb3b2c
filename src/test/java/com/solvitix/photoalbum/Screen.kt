package com.solvitix.photoalbum

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** Runs the main looper while the app's IO coroutines work, until [done] holds or time runs out. */
fun settle(timeoutMs: Long = 1500, done: () -> Boolean = { false }): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return done()
}

/** What a person sees: each shown text, button and field, with the state of the checkable ones. */
fun screenText(view: View): String = buildString {
    fun walk(v: View) {
        if (!v.isShown) return
        when (v) {
            is CompoundButton -> appendLine("${if (v.isChecked) "[x]" else "[ ]"} ${v.text}")
            is Button -> appendLine("[${v.text}]")
            is EditText -> appendLine("{${v.text.ifEmpty { v.hint ?: "" }}}")
            is TextView -> if (v.text.isNotEmpty()) appendLine(v.text)
        }
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(view)
}
