/*
 * Stand-in for SmartRefreshLayout's ClassicsFooter (1.0.5 API), written for this project.
 * A plain centred text line that follows the layout's state ("上拉加载更多", "释放立即加载",
 * "正在加载..."). The real footer's arrow, progress image and "no more data" view are left out.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ClassicsFooter extends TextView implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight((int) Math.ceil(60 * context.getResources().getDisplayMetrics().density));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(0xFF666666);
        setText("上拉加载更多");
    }

    /** Accepted for API compatibility; this stand-in always moves with the content (Translate). */
    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case ReleaseToLoad:
                setText("释放立即加载");
                break;
            case Loading:
                setText("正在加载...");
                break;
            case None:
            case PullUpToLoad:
                setText("上拉加载更多");
                break;
            default:
                break;
        }
    }
}
