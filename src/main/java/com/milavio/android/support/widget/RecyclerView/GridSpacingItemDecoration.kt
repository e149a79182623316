/*
 * Computes per-cell offsets for a grid whose items each take one column. Spacing is split between
 * neighbouring cells by column, using integer division.
 */
package com.milavio.android.support.widget.RecyclerView

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Even spacing between the cells of a grid of spanCount columns; includeEdge also pads the outer
 * edges. The first headerNum items are left alone.
 */
class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int,
                                private val includeEdge: Boolean, private val headerNum: Int) :
        RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Header rows and NO_POSITION come out negative and keep their offsets unchanged.
        val position = parent.getChildAdapterPosition(view) - headerNum
        if (position < 0) {
            return
        }
        val column = position % spanCount
        if (includeEdge) {
            // With spanCount 3 and spacing 30, the columns get left/right 30/10, 20/20 and 10/30,
            // so every gap and every outer edge is 30.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (position < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            // The same grid without edges gets 0/20, 10/10 and 20/0: 30 between cells and nothing
            // outside.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) outRect.top = spacing
        }
    }
}
