package com.welnolio.cgw.api.retrofit2.bean

/**
 * A reply that only tells whether the operation succeeded.
 */
class OperaterResponse : BaseResponse()
