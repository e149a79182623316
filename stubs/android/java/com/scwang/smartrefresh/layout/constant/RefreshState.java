/*
 * Stand-in for SmartRefreshLayout (1.1.x API), written for this project.
 * The states a SmartRefreshLayout goes through. Only the idle, pulling, refreshing and loading
 * states are kept; the real library's many finishing/animation states are left out.
 */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    PullUpToLoad,
    ReleaseToLoad,
    Refreshing,
    Loading
}
