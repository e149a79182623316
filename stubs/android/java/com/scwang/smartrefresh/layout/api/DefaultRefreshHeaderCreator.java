/*
 * Stand-in for SmartRefreshLayout (1.1.x API), written for this project.
 * Builds the header of every SmartRefreshLayout (set once with
 * SmartRefreshLayout.setDefaultRefreshHeaderCreator).
 */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
