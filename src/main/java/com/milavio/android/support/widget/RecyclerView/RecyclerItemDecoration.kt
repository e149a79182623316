/*
 * Adds space after every item except the last and paints strips of a colour resource behind the
 * attached children. The side is chosen from the layout manager's orientation on each call. A
 * layout manager that is not a LinearLayoutManager counts as vertical.
 */
package com.milavio.android.support.widget.RecyclerView

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Leaves space px after every item but the last (below it in a vertical list, right of it in a
 * horizontal one) and fills it with the colour resource.
 */
class RecyclerItemDecoration(private val space: Int, @ColorRes private val colorRes: Int) : RecyclerView.ItemDecoration() {

    /**
     * Shared across draws; only its colour is set, on each draw.
     */
    private val paint = Paint()

    private fun isHorizontal(parent: RecyclerView) =
            (parent.layoutManager as? LinearLayoutManager)?.orientation == LinearLayoutManager.HORIZONTAL

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Compared with state.itemCount, so with 5 items, adapter position 4 gets no gap.
        if (parent.getChildAdapterPosition(view) == state.itemCount - 1) {
            return
        }
        if (isHorizontal(parent)) outRect.set(0, 0, space, 0) else outRect.set(0, 0, 0, space)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Resolved on every draw from the RecyclerView's context, because only a resource id is
        // kept.
        paint.color = ContextCompat.getColor(parent.context, colorRes)
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isHorizontal(parent)) {
                c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + space).toFloat(),
                        child.bottom.toFloat(), paint)
            } else {
                c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(),
                        (child.bottom + space).toFloat(), paint)
            }
        }
    }
}
