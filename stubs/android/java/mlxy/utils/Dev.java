/*
 * Stand-in for the mlxy AndroidUtils library, written for this project.
 * Only dp2px: dp converted to pixels, rounded up. The library's other device helpers are left out.
 */
package mlxy.utils;

import android.content.Context;

public class Dev {

    public static int dp2px(Context context, float dp) {
        return (int) Math.ceil(context.getResources().getDisplayMetrics().density * dp);
    }
}
