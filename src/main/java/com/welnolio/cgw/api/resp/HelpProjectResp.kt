/*
 * Holds one help project: target and completed amounts, dates, address parts, pricing, and nested
 * lists of photos, agencies and friends. Every nested class is Serializable too, so the whole
 * object can be serialized. Gson fills the cover image from either the coverImgUrl or the photoUrl
 * key.
 */
package com.welnolio.cgw.api.resp

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

class HelpProjectResp : Serializable {
    var id: String = ""
    var title: String = ""
    var assistCount: Int = 0
    var targetAmount: Float = 0.0f
    var complateAmount: Float = 0.0f
    var endDate: Long = 0
    var deadline : Long = 0
    var province: String = ""
    var city: String = ""
    var area: String = ""
    var street: String = ""
    var village: String = ""
    var postage: Float = 0.0f
    var price : Float = 0.0f
    var priceUnit : String  = ""
    @SerializedName(
        value = "coverImgUrl",
        alternate = ["photoUrl"]
    )
    /**
     * Gson writes the backing field directly, so the getter's fallback only affects Kotlin
     * callers.
     */
    var coverImgUrl: String = ""
        // Falls back to the first photo when no cover image is set
        get(){
            // Example: with an empty field and photoList [a, b], this returns a's photoUrl; with
            // photoList also empty, it returns the empty field. The stored value is never changed.
            if(TextUtils.isEmpty(field) && photoList.isNotEmpty()){
                return photoList.first().photoUrl
            }
            return field
        }
    var category:String = ""
    var descr: String = ""
    var collectId: String = ""
    var sponsorId: String = ""
    /**
     * Also supplies the fallback for coverImgUrl when that is blank.
     */
    var photoList: ArrayList<Photo> = ArrayList()
    var agencyList: ArrayList<Agency> = ArrayList()
    var friendList: ArrayList<Friend> = ArrayList()

    open class Photo : Serializable {
        var photoUrl: String = ""
    }

    open class Agency : Serializable {
        var name: String = ""
    }

    open class Friend : Serializable {
        var name: String = ""
        var headerImgUrl: String = ""
        var gender: String = ""
        var msg: String = ""
    }
}
