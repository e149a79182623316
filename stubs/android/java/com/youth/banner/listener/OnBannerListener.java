/*
 * Stand-in for the Banner library (1.4.x API), written for this project.
 * Called when a page is tapped, with the 0-based index of its image.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
