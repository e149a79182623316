/*
 * Provides the fixed four-entry category list for a filter menu. It converts between the displayed
 * text, list positions and the category code the filter uses.
 */
package com.welnolio.cgw.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import com.welnolio.cgw.R

class FilterProjectCategoryAdapter(context: Context) : BaseAdapter() {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    val data = arrayOf(
            "不限", "教育", "医疗", "产业"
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
        // An exact match on the displayed text gives its index. Text that is not in the list falls
        // back to position 0, the first entry, instead of -1.
        return data.indexOf(checkedString).let {
            if (it < 0) 0 else it
        }
    }

    fun getFilterCategory(position: Int): String {
        // Positions 1 to 3 map to the codes "1" to "3", and position 0 or any other value gives
        // "0". For example, 2 gives "2" and 7 gives "0".
        return when (position) {
            1 -> "1"
            2 -> "2"
            3 -> "3"
            else -> "0"
        }
    }
}
