/*
 * Forces a single line and cuts overflow at the end. Both settings are applied in init, after the
 * superclass constructor has read the XML attributes, so they override any line settings given
 * there.
 */
package com.milavio.android.support.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.AttributeSet

/**
 * A TextView kept to one line, ending with "…" when the text is too long.
 */
class SingleLineTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
        AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
    }
}
