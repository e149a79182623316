/*
 * Draws the bar as ProgressBar does, then writes the progress as a whole percentage centred on it,
 * and keeps the view tall enough for that text.
 */
package com.welnolio.cgw.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * A horizontal progress bar with its percentage written over it.
 */
class HorizontalProgressBarWithNumber @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
        // Set in sp, so the text follows the user's font size setting.
        textSize = 10 * context.resources.displayMetrics.scaledDensity
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The text height plus the vertical padding is the smallest height; resolveSize still
        // keeps the result within the parent's limit.
        val textHeight = (textPaint.descent() - textPaint.ascent()).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(measuredWidth, resolveSize(Math.max(measuredHeight, textHeight), heightMeasureSpec))
    }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Integer division truncates, so progress 2 of max 3 shows 66%; a max of 0 shows 0%
        // instead of dividing by zero.
        val percent = if (max > 0) progress * 100 / max else 0
        // ascent is negative, so this moves the baseline to centre the glyphs vertically on the
        // view.
        val y = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText("$percent%", width / 2f, y, textPaint)
    }
}
