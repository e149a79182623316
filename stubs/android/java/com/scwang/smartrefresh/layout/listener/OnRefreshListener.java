/*
 * Stand-in for SmartRefreshLayout (1.1.x API), written for this project.
 * Called when a refresh starts (autoRefresh() or a pull-down gesture).
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
