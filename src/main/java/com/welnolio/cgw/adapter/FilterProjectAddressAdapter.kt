/*
 * Supplies filter-menu rows for a list of AreaResp entries, each a CheckedTextView showing the
 * area name. Rows are reused through convertView. When showChild is set, a row also gets a
 * trailing arrow if its area has child areas.
 */
package com.welnolio.cgw.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import com.welnolio.cgw.R
import com.welnolio.cgw.api.resp.AreaResp

class FilterProjectAddressAdapter(val context: Context, val data: ArrayList<AreaResp>, val showChild: Boolean = false) : BaseAdapter() {

    val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: layoutInflater.inflate(R.layout.item_filter_menu, null)
        val item = getItem(position)
        val tvContent = view.findViewById<CheckedTextView>(R.id.tvContent)
        tvContent.text = item.name
        // Both branches set the drawables explicitly, so a reused row does not keep an arrow left
        // over from an area that had children.
        if (showChild) {
            if (item.child.isEmpty()) {
                tvContent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            } else {
                tvContent.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.icon_arrow_right), null)
            }
        }
        return view
    }

    override fun getItem(position: Int): AreaResp {
        return data[position]
    }

    /**
     * Ids are just positions, so an id only matches the same item while the list keeps its order.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return data.size
    }
}
