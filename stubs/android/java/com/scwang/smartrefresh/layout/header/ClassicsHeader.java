/*
 * Stand-in for SmartRefreshLayout's ClassicsHeader (1.1.x API), written for this project.
 * A plain centred text line that follows the layout's state ("下拉可以刷新", "释放立即刷新",
 * "正在刷新..."). The real header's arrow, progress image and last-update time are left out.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ClassicsText;

public class ClassicsHeader extends ClassicsText implements RefreshHeader {

    /**
     * Context constructor only: unlike the real ClassicsHeader, this stub cannot be inflated from
     * layout XML.
     */
    public ClassicsHeader(Context context) {
        super(context, RefreshState.PullDownToRefresh, "下拉可以刷新", RefreshState.ReleaseToRefresh, "释放立即刷新",
                RefreshState.Refreshing, "正在刷新...");
    }

    /** Accepted for API compatibility; this stand-in always moves with the content (Translate). */
    public ClassicsHeader setSpinnerStyle(SpinnerStyle style) {
        return this;
    }
}
