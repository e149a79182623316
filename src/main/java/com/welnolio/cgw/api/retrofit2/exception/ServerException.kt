/*
 * Unchecked exception carrying a failed response's code and message.
 */
package com.welnolio.cgw.api.retrofit2.exception

class ServerException(var code : Int, var msg : String) : RuntimeException()
