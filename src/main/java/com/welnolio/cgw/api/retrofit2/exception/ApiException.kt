/*
 * Exception carrying a numeric code and a message; one constructor wraps a cause, the other uses
 * msg as the exception message.
 */
package com.welnolio.cgw.api.retrofit2.exception

class ApiException : Exception {

    var code : Int

    var msg : String

    constructor(throwable: Throwable, code: Int, msg: String) : super(throwable) {
        this.code = code
        this.msg = msg
    }

    constructor(code: Int, msg: String) : super(msg) {
        this.code = code
        this.msg = msg
    }
}
