/*
 * Starts the clue upload chain. When the clue id arrives, it is stored in a shared ref and the
 * verify image upload begins, carrying a RelevantPicUploadAction built on this consumer for the
 * later pictures.
 */
package com.welnolio.cgw.api

import android.arch.lifecycle.LifecycleOwner

import com.bilibili.boxing.model.entity.BaseMedia

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

/**
 * Holds state shared along the upload chain, which the later stages reach through verifyConsumer.
 */
class ClueVerifyConsumer<T>(
    val manager: ApiManager,
    val clueId: Ref.ObjectRef<String>,
    val verifyMedia: BaseMedia,
    val relevantPicMedias: ArrayList<BaseMedia>?,
    val maxSize: Int,
    val lifecycleOwner: LifecycleOwner,
    val successCount: Ref.IntRef,
    val failCount: Ref.IntRef,
    val relevantPicSize: Int,
    val onSuccessListener: () -> Unit,
    val onFailListener: (Int, String) -> Unit
) : Consumer<T> {
    override fun accept(t: T) {
        // The cast is unchecked, so an element that is neither a String nor null throws
        // ClassCastException here.
        clueId.element = t as String?
        manager.uploadClueVerifyImage(
            clueId.element,
            verifyMedia,
            RelevantPicUploadAction(this),
            onFailListener,
            lifecycleOwner
        )
    }
}
