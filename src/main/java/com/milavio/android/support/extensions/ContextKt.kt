/*
 * Shortcut passing this context and a dp value to DensityUtils.dp2px.
 */
package com.milavio.android.support.extensions

import android.content.Context
import com.milavio.android.support.utils.DensityUtils

fun Context.dip(dpValue: Float): Int = DensityUtils.dp2px(this, dpValue)
