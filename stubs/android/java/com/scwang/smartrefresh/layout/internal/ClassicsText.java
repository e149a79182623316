/*
 * Part of the SmartRefreshLayout stand-in written for this project: the plain centred text line
 * that ClassicsHeader and ClassicsFooter show, following the layout's state.
 */
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class ClassicsText extends TextView {

    private final RefreshState mPullState;
    private final String mPullText;
    private final RefreshState mReleaseState;
    private final String mReleaseText;
    private final RefreshState mWorkingState;
    private final String mWorkingText;

    protected ClassicsText(Context context, RefreshState pullState, String pullText, RefreshState releaseState,
                           String releaseText, RefreshState workingState, String workingText) {
        super(context);
        mPullState = pullState;
        mPullText = pullText;
        mReleaseState = releaseState;
        mReleaseText = releaseText;
        mWorkingState = workingState;
        mWorkingText = workingText;
        setGravity(Gravity.CENTER);
        setMinHeight((int) Math.ceil(60 * context.getResources().getDisplayMetrics().density));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(0xFF666666);
        setText(pullText);
    }

    public View getView() {
        return this;
    }

    /**
     * Unlike the real classic header and footer, this shows no finished or failed text: the line
     * goes straight back to the pull text once the state returns to None.
     */
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        if (newState == mReleaseState) {
            setText(mReleaseText);
        } else if (newState == mWorkingState) {
            setText(mWorkingText);
        } else if (newState == RefreshState.None || newState == mPullState) {
            setText(mPullText);
        }
    }
}
