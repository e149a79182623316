/*
 * Stand-in for SmartRefreshLayout (1.1.x API), written for this project.
 * Called when a load-more starts (scrolled to the end or a pull-up gesture).
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
