package com.welnolio.cgw.api

import com.bilibili.boxing.model.entity.BaseMedia
import com.welnolio.cgw.api.retrofit2.function.OperaterRespResultFunction

import io.reactivex.Observable
import io.reactivex.functions.Function

class MediaUploadFunction(val outer: RelevantPicUploadAction) :
    Function<BaseMedia, Observable<Boolean>> {
    override fun apply(media: BaseMedia): Observable<Boolean> {
        // The upload's saved path goes to addCluePhoto, and the operator response becomes one
        // Boolean; a picture that fails gives false instead of ending the other uploads.
        return outer.outer.outer.compressImageAndupload(media.path, "file", outer.outer.maxSize)
            .flatMap(ClueImageUploadFunction(this))
            .map (OperaterRespResultFunction())
            .onErrorReturnItem(false)
    }

}
