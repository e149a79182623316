package com.milavio.android.support.widget.RecyclerView

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * A holder whose itemView is inflated from layoutId.
 */
open class BaseViewHolder(context: Context, parent: ViewGroup?, @LayoutRes layoutId: Int) :
        RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
