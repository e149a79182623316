/*
 * Stand-in for the boxing image picker, written for this project.
 * A picked media file, identified by its absolute path; Parcelable so it can travel in Intents.
 * The real class's id, size and media-store fields are left out.
 */
package com.bilibili.boxing.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseMedia implements Parcelable {

    protected String mPath;

    public BaseMedia(String path) {
        mPath = path;
    }

    protected BaseMedia(Parcel in) {
        mPath = in.readString();
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
    }
}
