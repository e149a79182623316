/*
 * Stand-in for SmartRefreshLayout (1.1.x API), written for this project.
 * Builds the footer of every SmartRefreshLayout (set once with
 * SmartRefreshLayout.setDefaultRefreshFooterCreator).
 */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
