/*
 * Converts density-independent pixels to pixels, rounded: 10 dp at density 2.75 gives 27.5 + 0.5,
 * truncated to 28.
 */
package com.milavio.android.support.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp to px, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
