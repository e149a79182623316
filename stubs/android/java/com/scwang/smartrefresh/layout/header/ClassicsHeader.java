/*
 * Stand-in for SmartRefreshLayout's ClassicsHeader (1.0.5 API), written for this project.
 * A plain centred text line that follows the layout's state ("下拉可以刷新", "释放立即刷新",
 * "正在刷新..."). The real header's arrow, progress image and last-update time are left out.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class ClassicsHeader extends TextView implements RefreshHeader {

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinHeight((int) Math.ceil(60 * context.getResources().getDisplayMetrics().density));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(0xFF666666);
        setText("下拉可以刷新");
    }

    /** Accepted for API compatibility; this stand-in always moves with the content (Translate). */
    public ClassicsHeader setSpinnerStyle(SpinnerStyle style) {
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case ReleaseToRefresh:
                setText("释放立即刷新");
                break;
            case Refreshing:
                setText("正在刷新...");
                break;
            case None:
            case PullDownToRefresh:
                setText("下拉可以刷新");
                break;
            default:
                break;
        }
    }
}
