/*
 * Lets a subclass supply its own item count, holder creation and binding, and swaps the whole list
 * for one centred text row when asked. The overridden RecyclerView callbacks check on every call
 * whether that row stands in for the items. The row appears only when three things hold together:
 * the constructor flag is on, the last status passed to updateEmptyNoticeStatus is
 * EMPTY_NOTICE_SHOW, and the subclass reports zero items.
 */
package com.milavio.android.support.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.milavio.android.support.widget.RecyclerView.BaseViewHolder

/**
 * Adapter with an optional "empty" row: once updateEmptyNoticeStatus(EMPTY_NOTICE_SHOW) was called
 * and there are no items, a single row with emptyText is shown instead.
 */
abstract class BaseRecyclerAdapter<VH : BaseViewHolder>(
        private val context: Context,
        private val isShowEmptyNotice: Boolean,
        private val emptyText: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    constructor(context: Context) : this(context, true, DEFAULT_EMPTY_TEXT)

    constructor(context: Context, isShowEmptyNotice: Boolean) : this(context, isShowEmptyNotice, DEFAULT_EMPTY_TEXT)

    constructor(context: Context, emptyText: String) : this(context, true, emptyText)

    /**
     * Starts at 0, so the notice stays hidden until updateEmptyNoticeStatus gets
     * EMPTY_NOTICE_SHOW. Any other value hides it again.
     */
    private var emptyNoticeStatus = 0

    abstract fun getAdapterItemCount(): Int

    abstract fun onCreateAdapterViewHolder(parent: ViewGroup?, viewType: Int): VH

    abstract fun onBindAdapterViewHolder(holder: VH, position: Int)

    fun updateEmptyNoticeStatus(status: Int) {
        emptyNoticeStatus = status
        // A full refresh is needed because the row count and every view type may flip between the
        // notice and the real items.
        notifyDataSetChanged()
    }

    private fun isEmptyNoticeShown() =
            isShowEmptyNotice && emptyNoticeStatus == EMPTY_NOTICE_SHOW && getAdapterItemCount() == 0

    override fun getItemCount(): Int = if (isEmptyNoticeShown()) 1 else getAdapterItemCount()

    override fun getItemViewType(position: Int): Int = if (isEmptyNoticeShown()) TYPE_EMPTY else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_EMPTY) {
            val textView = TextView(context)
            textView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            textView.gravity = Gravity.CENTER
            // 32 dp in pixels, truncated: density 2.75 gives 88 px on each side.
            val padding = (context.resources.displayMetrics.density * 32).toInt()
            textView.setPadding(padding, padding, padding, padding)
            textView.text = emptyText
            // An empty anonymous subclass, since RecyclerView.ViewHolder is abstract and the row
            // needs no fields.
            return object : RecyclerView.ViewHolder(textView) {}
        }
        return onCreateAdapterViewHolder(parent, viewType)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The notice row has nothing to bind. Every other holder came from
        // onCreateAdapterViewHolder, which is why the cast to VH holds.
        if (getItemViewType(position) != TYPE_EMPTY) {
            onBindAdapterViewHolder(holder as VH, position)
        }
    }

    companion object {
        const val EMPTY_NOTICE_SHOW = 2
        private const val TYPE_EMPTY = -1
        private const val DEFAULT_EMPTY_TEXT = "暂无数据"
    }
}
