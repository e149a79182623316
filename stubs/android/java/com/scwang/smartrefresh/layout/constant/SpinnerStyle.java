/*
 * Stand-in for SmartRefreshLayout (1.1.x API), written for this project.
 * How a header/footer moves. This stand-in only implements Translate (header, content and footer
 * move together); the other styles of the real library are left out.
 */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
