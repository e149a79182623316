/*
 * Keeps text on one line and scrolls it as a marquee without needing focus.
 */
package com.milavio.android.support.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.AttributeSet

/**
 * A one-line TextView that scrolls text too long to fit, without needing focus.
 */
class MarqueeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
        AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.MARQUEE
        // -1 repeats the marquee without end.
        marqueeRepeatLimit = -1
    }

    /**
     * The marquee runs only on a focused view, so always reporting focus keeps it scrolling.
     */
    override fun isFocused(): Boolean = true
}
