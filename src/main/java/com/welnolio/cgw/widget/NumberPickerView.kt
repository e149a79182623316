/*
 * Builds a row of three TextViews in code. The minus and plus views pass the shown number, one
 * lower or one higher, to changeNum. changeNum either writes the new number into the middle view
 * and reports onNumChanged, or reports the first limit the number breaks. The shown text is the
 * only store of the current number, which is read back through numText. The setters return the
 * view for chaining and only store their values; none of them re-checks the number already shown.
 */
package com.welnolio.cgw.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A quantity picker: "-", the number, "+". The number stays between the minimum and the smaller of
 * the maximum and the inventory; the listener hears about each change and each refused step.
 */
class NumberPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        LinearLayout(context, attrs) {

    interface OnClickInputListener {
        fun onWarningForInventory(inventory: Int)
        fun onWarningMinInput(minValue: Int)
        fun onWarningMaxInput(maxValue: Int)
        fun onNumChanged(newNum: Int)
    }

    private var maxValue = Int.MAX_VALUE
    private var currentInventory = Int.MAX_VALUE
    private var minDefaultNum = 1
    private var listener: OnClickInputListener? = null

    private val tvNum = TextView(context)

    /**
     * Parses the middle text, which this class only ever sets from Int values.
     */
    val numText: Int
        get() = tvNum.text.toString().toInt()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = (8 * resources.displayMetrics.density).toInt()
        val btnMinus = TextView(context).apply { text = "－"; setPadding(padding, padding, padding, padding) }
        val btnPlus = TextView(context).apply { text = "＋"; setPadding(padding, padding, padding, padding) }
        tvNum.setPadding(padding, 0, padding, 0)
        // Shows the initial minimum of 1; a later setMinDefaultNum leaves this text as it is.
        tvNum.text = minDefaultNum.toString()
        addView(btnMinus)
        addView(tvNum)
        addView(btnPlus)
        btnMinus.setOnClickListener { changeNum(numText - 1) }
        btnPlus.setOnClickListener { changeNum(numText + 1) }
    }

    private fun changeNum(newNum: Int) {
        when {
            newNum < minDefaultNum -> listener?.onWarningMinInput(minDefaultNum)
            // The checks run in this order, so with inventory 3 and maximum 5, pressing plus at 3
            // gives the inventory warning; a refused step leaves the text unchanged.
            newNum > currentInventory -> listener?.onWarningForInventory(currentInventory)
            newNum > maxValue -> listener?.onWarningMaxInput(maxValue)
            else -> {
                tvNum.text = newNum.toString()
                listener?.onNumChanged(newNum)
            }
        }
    }

    fun setMaxValue(maxValue: Int): NumberPickerView {
        this.maxValue = maxValue
        return this
    }

    fun setCurrentInventory(inventory: Int): NumberPickerView {
        currentInventory = inventory
        return this
    }

    fun setMinDefaultNum(minNum: Int): NumberPickerView {
        minDefaultNum = minNum
        return this
    }

    /**
     * Shows num as given, without checking the limits or calling the listener.
     */
    fun setCurrentNum(num: Int): NumberPickerView {
        tvNum.text = num.toString()
        return this
    }

    fun setmOnClickInputListener(listener: OnClickInputListener): NumberPickerView {
        this.listener = listener
        return this
    }
}
