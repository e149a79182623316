/*
 * Reserves dividerHeight pixels after every item, the last included, and paints that strip in one
 * colour under each attached child. Any orientation other than LinearLayoutManager.HORIZONTAL is
 * treated as vertical.
 */
package com.milavio.android.support.widget.RecyclerView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A divider of dividerHeight px in dividerColor between the items of a linear list.
 */
class RecycleViewLinearDivider(context: Context, private val orientation: Int,
                               private val dividerHeight: Int, dividerColor: Int) : RecyclerView.ItemDecoration() {

    /**
     * One pixel per whole unit of density, with a minimum of 1: density 2.75 gives 2 px, and 0.75
     * gives 1 px.
     */
    constructor(context: Context, orientation: Int) :
            this(context, orientation, Math.max(1, context.resources.displayMetrics.density.toInt()), Color.LTGRAY)

    /**
     * Built once, so the colour is fixed for the divider's life.
     */
    private val paint = Paint().apply { color = dividerColor }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (orientation == LinearLayoutManager.HORIZONTAL) outRect.set(0, 0, dividerHeight, 0)
        else outRect.set(0, 0, 0, dividerHeight)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Paints only attached children, in the strip just past each child's right or bottom edge,
        // matching the offset reserved for it.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + dividerHeight).toFloat(),
                        child.bottom.toFloat(), paint)
            } else {
                c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(),
                        (child.bottom + dividerHeight).toFloat(), paint)
            }
        }
    }
}
