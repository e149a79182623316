/*
 * BiFunction that combines two UploadFileResp results into a new ArrayList.
 */
package com.welnolio.cgw.api

import com.welnolio.cgw.api.resp.UploadFileResp

import io.reactivex.functions.BiFunction

import java.util.ArrayList

class PersonalRealNameAuthCertPair: BiFunction<UploadFileResp, UploadFileResp, ArrayList<UploadFileResp>> {

    override fun apply(result1: UploadFileResp,
                       result2: UploadFileResp) = ArrayList<UploadFileResp>().apply {
        // The results are added in argument order: result1 at index 0, result2 at index 1.
        add(result1)
        add(result2)
    }
}
