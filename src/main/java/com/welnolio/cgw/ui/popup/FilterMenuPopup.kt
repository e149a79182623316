/*
 * Wraps a screen-wide, content-high PopupWindow whose content is a single ListView inflated from
 * popup_filter_menu. Callers set an adapter and an item click listener on that list, then show the
 * popup anchored below a view and close it with disMiss.
 */
package com.welnolio.cgw.ui.popup

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.PopupWindow

import com.welnolio.cgw.R

class FilterMenuPopup(val activity: Activity) {
     val popupWindow: PopupWindow
    val lvContent: ListView

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.popup_filter_menu, null)
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lvContent = view.findViewById(R.id.lvContent)
    }

    fun setAdapter(adapter: ListAdapter) {
        lvContent.adapter = adapter
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        lvContent.onItemClickListener = listener
    }

    /**
     * Opens the popup just below the given view; the anchor must already be attached to a window.
     */
    fun show(view: View) {
        popupWindow.showAsDropDown(view)
    }

    fun disMiss() {
        popupWindow.dismiss()
    }

}
