/*
 * Hides the soft keyboard through the input method service, using the token of the window that
 * holds the given field, with no hide flags.
 */
package com.milavio.android.support.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyBoardUtils {

    /**
     * Hides the soft keyboard shown for editText.
     */
    fun closeKeybord(context: Context, editText: EditText) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
