/*
 * Holds the saved name and path of an uploaded file.
 */
package com.welnolio.cgw.api.resp

class UploadFileResp {
    var saveFileName = ""
    var savePath = ""
}
