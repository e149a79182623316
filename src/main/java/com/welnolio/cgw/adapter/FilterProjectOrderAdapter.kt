/*
 * Provides the five sort options of a filter menu. It converts between the displayed text, list
 * positions and the numeric order code the filter uses. Rows reuse convertView, and only their
 * text is replaced on each call.
 */
package com.welnolio.cgw.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import com.welnolio.cgw.R

class FilterProjectOrderAdapter(context: Context) : BaseAdapter() {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    val data = arrayOf(
            "默认排序", "进度高→低", "进度低→高", "截止日期远→近", "截止日期近→远"
    )

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: layoutInflater.inflate(R.layout.item_filter_menu, null)
        view.findViewById<CheckedTextView>(R.id.tvContent).text = getItem(position)
        return view
    }

    override fun getItem(position: Int): String {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return data.size
    }

    fun getCheckedItemPosition(checkedString: String): Int {
        // Unknown text falls back to position 0, the first option, because indexOf returns -1 when
        // nothing matches.
        return data.indexOf(checkedString).let {
            if (it < 0) 0 else it
        }
    }

    fun getFilterOrder(position: Int): Int {
        // Positions 1 to 4 are returned unchanged. Everything else, including 0 and out-of-range
        // values such as 5, gives 0.
        return when (position) {
            1 -> 1
            2 -> 2
            3 -> 3
            4 -> 4
            else -> 0
        }
    }

}
