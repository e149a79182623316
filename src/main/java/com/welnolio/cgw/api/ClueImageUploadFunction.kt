/*
 * Turns one finished file upload into an addCluePhoto request that links the file's savePath to
 * the current clue.
 */
package com.welnolio.cgw.api

import com.welnolio.cgw.api.resp.UploadFileResp
import com.welnolio.cgw.api.retrofit2.bean.OperaterResponse

import io.reactivex.Observable
import io.reactivex.functions.Function

class ClueImageUploadFunction(val mediaUpload: MediaUploadFunction) :
    Function<UploadFileResp, Observable<OperaterResponse>> {
    override fun apply(t: UploadFileResp): Observable<OperaterResponse> {
        // Reads clueId from the shared state, so ClueVerifyConsumer.accept must have stored it
        // before any picture reaches this step.
        return mediaUpload.uploadAction.verifyConsumer.manager.cgwApi
            .addCluePhoto(mediaUpload.uploadAction.verifyConsumer.clueId.element, t.savePath, 0)
    }

}
