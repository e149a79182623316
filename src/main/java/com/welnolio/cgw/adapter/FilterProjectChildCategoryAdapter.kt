/*
 * Supplies a one-row filter menu whose row text is a string resource. The isEdu flag chooses
 * between R.string.edu and R.string.medical.
 */
package com.welnolio.cgw.adapter

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import com.welnolio.cgw.R

class FilterProjectChildCategoryAdapter(val context: Context) : BaseAdapter() {
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    val resources: Resources = context.resources
    /**
     * This is fixed at true, so getItem always resolves R.string.edu.
     */
    private val isEdu = true

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: layoutInflater.inflate(R.layout.item_filter_menu, null)
        view.findViewById<CheckedTextView>(R.id.tvContent).text = getItem(position)
        return view
    }

    override fun getItem(position: Int): String {
        // The position is ignored, so every row shows this same string, and getCount reports only
        // one row.
        return if (isEdu) resources.getString(R.string.edu) else resources.getString(R.string.medical)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return 1
    }

    fun getFilterCategory(position: Int): String {
        // This uses the same mapping as the other category adapters: positions 1 to 3 give "1" to
        // "3", and anything else, including the single row's position 0, gives "0".
        return when (position) {
            1 -> "1"
            2 -> "2"
            3 -> "3"
            else -> "0"
        }
    }
}
