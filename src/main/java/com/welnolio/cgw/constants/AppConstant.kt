/*
 * App-wide compile-time constants, inlined wherever they are used. The upload threshold is in KB,
 * the unit Luban.ignoreBy takes. Gender codes are strings, not numbers.
 */
package com.welnolio.cgw.constants

object AppConstant {

    /** Rows asked for per page of a list. */
    const val DEFAULT_PAGE_SIZE = 10

    /** Pictures up to this size (KB) are uploaded as they are; larger ones are compressed first. */
    const val FILE_UPLOAD_MAX_SIZE = 200

    /** Smallest donation, in yuan. */
    const val MIN_DONATE_MONEY = 1

    /** Seconds before another SMS code may be asked for. */
    const val ASK_SMS_COUNT_DOWN = 60

    /** The app's WeChat open-platform id; a placeholder until the real one is filled in. */
    const val WEIXIN_APP_ID = "wx0000000000000000"

    /** UserResp.gender values. */
    object SexConstant {
        const val SEX_MALE = "1"
        const val SEX_FEMALE = "2"
    }
}
