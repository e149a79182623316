/*
 * BiFunction that appends one UploadFileResp to the given list and returns that same list; for
 * example, a two-item list becomes three items.
 */
package com.welnolio.cgw.api

import com.welnolio.cgw.api.resp.UploadFileResp

import io.reactivex.functions.BiFunction

import java.util.ArrayList

class PersonalRealNameAuthCollector: BiFunction<ArrayList<UploadFileResp>, UploadFileResp, ArrayList<UploadFileResp>> {

    override fun apply(results: ArrayList<UploadFileResp>,
                       result2: UploadFileResp) = results.apply { add(result2) }
}
