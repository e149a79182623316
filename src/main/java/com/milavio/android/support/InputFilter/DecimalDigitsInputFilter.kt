/*
 * Limits a text field to at most decimalDigits characters after a dot or comma and rejects a
 * second separator; edits before the separator pass unchanged, and a null source or destination
 * inserts nothing.
 */
package com.milavio.android.support.InputFilter

import android.text.InputFilter
import android.text.Spanned

class DecimalDigitsInputFilter(
                                          /**
	 * 小數點的位數
	 */
    private val decimalDigits: Int) : InputFilter{
		
		override fun filter(source: CharSequence?, start:Int, end:Int, dest:Spanned?, dstart:Int, dend:Int):CharSequence
		{
			if (source == null || dest == null)
				return ""
			// Index of the first '.' or ',' in the current text, or -1 if there is none.
			var dotPosition = -1
			val length = dest.length
			for (i in 0 until length)
			{
				val c = dest.get(i)
				if (c == '.' || c == ',')
				{
					dotPosition = i
					break
				}
			}
			// 已有小數點
			if (dotPosition >= 0)
			{
				if (source == "." || source == ",")
				{
					return ""
				}
				// 判斷游標位置是否是小數字
				if (dend <= dotPosition)
				{
					return source.subSequence(start, end)
				}
				// This count includes the separator: with decimalDigits 2, "1.2" gives 2 and is
				// accepted, while "1.23" gives 3 and is rejected.
				if (length - dotPosition > decimalDigits)
				{
					return ""
				}
			}
			
			return source.subSequence(start, end)
		}
	}
