/*
 * Stand-in for the Banner library (1.4.x API), written for this project.
 * The two option values the app uses; the real class's other styles and positions are left out.
 */
package com.youth.banner;

public class BannerConfig {
    /** Banner style: a row of dots under the pages. */
    public static final int CIRCLE_INDICATOR = 1;
    /** Indicator gravity: centred horizontally. */
    public static final int CENTER = 6;
}
