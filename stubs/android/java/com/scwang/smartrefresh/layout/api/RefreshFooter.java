/*
 * Stand-in for SmartRefreshLayout (1.1.x API), written for this project.
 * A footer shown below the content while pulling up / loading more. The real interface's
 * animation callbacks are left out: the layout only hands over the view and state changes.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshFooter {
    /** The view the layout places below its content. */
    View getView();

    /** Called by the layout each time its state changes. */
    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
