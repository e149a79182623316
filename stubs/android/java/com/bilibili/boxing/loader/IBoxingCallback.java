/*
 * Stand-in for the boxing image picker, written for this project.
 * Result of IBoxingMediaLoader.displayRaw.
 */
package com.bilibili.boxing.loader;

public interface IBoxingCallback {
    void onSuccess();

    void onFail(Throwable t);
}
