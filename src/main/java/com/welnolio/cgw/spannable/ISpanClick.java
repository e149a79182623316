package com.welnolio.cgw.spannable;

/**
 * One callback serves all clickable spans; position tells them apart.
 */
public interface ISpanClick {
    /**
     * 富文本点击事件回调
     * @param position
     */
    void onClick(int position);
}
