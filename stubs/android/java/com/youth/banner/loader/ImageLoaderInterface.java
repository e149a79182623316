/*
 * Stand-in for the Banner library (1.4.x API), written for this project.
 * Makes the view of one banner page and loads an image (any object, e.g. a URL) into it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ImageLoaderInterface<T extends View> extends Serializable {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context, Object path);
}
