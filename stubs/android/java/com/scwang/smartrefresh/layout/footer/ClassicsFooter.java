/*
 * Stand-in for SmartRefreshLayout's ClassicsFooter (1.1.x API), written for this project.
 * A plain centred text line that follows the layout's state ("上拉加载更多", "释放立即加载",
 * "正在加载..."). The real footer's arrow, progress image and "no more data" view are left out.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ClassicsText;

public class ClassicsFooter extends ClassicsText implements RefreshFooter {

    /**
     * Context constructor only: unlike the real ClassicsFooter, this stub cannot be inflated from
     * layout XML.
     */
    public ClassicsFooter(Context context) {
        super(context, RefreshState.PullUpToLoad, "上拉加载更多", RefreshState.ReleaseToLoad, "释放立即加载",
                RefreshState.Loading, "正在加载...");
    }

    /** Accepted for API compatibility; this stand-in always moves with the content (Translate). */
    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
        return this;
    }
}
