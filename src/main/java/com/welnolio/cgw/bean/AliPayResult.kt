/*
 * Reads two keys from the map; either one is null when absent.
 */
package com.welnolio.cgw.bean

/**
 * The map Alipay's payV2 returns.
 */
class AliPayResult(rawResult: Map<String, String>) {
    val resultStatus: String? = rawResult["resultStatus"]
    val result: String? = rawResult["result"]
}
