/*
 * Stand-in for the boxing image picker, written for this project.
 * What the picker should do: single or multiple images, the most images to pick (default 9),
 * an optional crop. needCamera is taken and ignored: this picker has no camera entry.
 * Video, GIF and preview options of the real class are left out. Parcelable so it travels to the
 * picker in its Intent.
 */
package com.bilibili.boxing.model.config;

import android.os.Parcel;
import android.os.Parcelable;

public class BoxingConfig implements Parcelable {

    public enum Mode {
        SINGLE_IMG, MULTI_IMG
    }

    private Mode mMode;
    private int mMaxCount = 9;
    private BoxingCropOption mCropOption;

    public BoxingConfig(Mode mode) {
        mMode = mode;
    }

    public BoxingConfig withMaxCount(int count) {
        mMaxCount = count;
        return this;
    }

    public BoxingConfig needCamera(int cameraRes) {
        return this;
    }

    public BoxingConfig withCropOption(BoxingCropOption cropOption) {
        mCropOption = cropOption;
        return this;
    }

    public Mode getMode() {
        return mMode;
    }

    public int getMaxCount() {
        return mMaxCount;
    }

    public BoxingCropOption getCropOption() {
        return mCropOption;
    }

    protected BoxingConfig(Parcel in) {
        mMode = Mode.values()[in.readInt()];
        mMaxCount = in.readInt();
        mCropOption = in.readParcelable(BoxingCropOption.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mMode.ordinal());
        dest.writeInt(mMaxCount);
        dest.writeParcelable(mCropOption, flags);
    }

    public static final Creator<BoxingConfig> CREATOR = new Creator<BoxingConfig>() {
        @Override
        public BoxingConfig createFromParcel(Parcel source) {
            return new BoxingConfig(source);
        }

        @Override
        public BoxingConfig[] newArray(int size) {
            return new BoxingConfig[size];
        }
    };
}
