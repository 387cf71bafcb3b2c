/*
 * Adapts one callback to TextWatcher, delivering only the finished text after each edit.
 */
package com.solvitix.photoalbum

import android.text.Editable
import android.text.TextWatcher

// EditText用の簡易TextWatcher（beforeTextChangedとonTextChangedを省略できる）
class SimpleTextWatcher(private val onChanged: (String) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // A null Editable is passed on as an empty string.
        onChanged(s?.toString() ?: "")
    }
}
