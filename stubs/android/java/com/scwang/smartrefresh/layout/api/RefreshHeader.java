/*
 * Stand-in for SmartRefreshLayout (1.1.x API), written for this project.
 * A header shown above the content while pulling down / refreshing. The real interface's
 * animation callbacks are left out: the layout only hands over the view and state changes.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshHeader {
    /** The view the layout places above its content. */
    View getView();

    /** Called by the layout each time its state changes. */
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
