package com.welnolio.cgw.api

import com.bilibili.boxing.model.entity.BaseMedia
import com.welnolio.cgw.api.retrofit2.function.OperaterRespResultFunction

import io.reactivex.Observable
import io.reactivex.functions.Function

class MediaUploadFunction(val uploadAction: RelevantPicUploadAction) :
    Function<BaseMedia, Observable<Boolean>> {
    override fun apply(media: BaseMedia): Observable<Boolean> {
        // The upload's saved path goes to addCluePhoto, and the operator response becomes one
        // Boolean; a picture that fails gives false instead of ending the other uploads.
        return uploadAction.verifyConsumer.manager.compressImageAndupload(media.path, "file", uploadAction.verifyConsumer.maxSize)
            .flatMap(ClueImageUploadFunction(this))
            .map (OperaterRespResultFunction())
            .onErrorReturnItem(false)
    }

}
