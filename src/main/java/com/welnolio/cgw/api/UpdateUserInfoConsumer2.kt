/*
 * Like UpdateUserInfoConsumer1, passes the current header image URL to the success listener
 * without reading the Boolean.
 */
package com.welnolio.cgw.api

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

class UpdateUserInfoConsumer2<T>(
    val onSuccessListener: (String?) -> Unit,
    val headerImgUrl: Ref.ObjectRef<String?>
): Consumer<Boolean> {
    override fun accept(t: Boolean) {
        onSuccessListener(headerImgUrl.element)
    }
}
