/*
 * Connects the image picker's crop hooks to uCrop. onStartCrop launches the crop screen for a
 * result, and onCropFinish reads the cropped image's Uri back from that result.
 */
package com.welnolio.cgw.glide

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import com.bilibili.boxing.loader.IBoxingCrop
import com.bilibili.boxing.model.config.BoxingCropOption
import com.yalantis.ucrop.UCrop
import java.io.File

/**
 * The image picker's crop step, done with uCrop: crops to the option's aspect ratio and maximum
 * size into its destination.
 */
class BoxingUcrop : IBoxingCrop {

    override fun onStartCrop(context: Context, fragment: Fragment?, cropConfig: BoxingCropOption, path: String, requestCode: Int) {
        val crop = UCrop.of(Uri.fromFile(File(path)), cropConfig.destination)
                .withAspectRatio(cropConfig.aspectRatioX, cropConfig.aspectRatioY)
                .withMaxResultSize(cropConfig.maxWidth, cropConfig.maxHeight)
        // With no fragment, the context must be an Activity, or the cast throws.
        if (fragment != null) {
            crop.start(context, fragment, requestCode)
        } else {
            crop.start(context as Activity, requestCode)
        }
    }

    /**
     * Null for a cancelled crop or a missing result intent.
     */
    override fun onCropFinish(resultCode: Int, data: Intent?): Uri? =
            if (resultCode == Activity.RESULT_OK && data != null) UCrop.getOutput(data) else null
}
