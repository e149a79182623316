/*
 * Parses Gson date fields in the pattern yyyy-MM-dd HH:mm:ss, and falls back to the current time
 * instead of failing.
 */
package com.welnolio.cgw.api.retrofit2.converter.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date

class DateDeserializer : JsonDeserializer<Date> {

    val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Date {

        if (json != null) {
            try {
                return df.parse(json.getAsString())
            } catch (e: Exception) {

            }
        }

        // Reached for a null element or any parse error, such as a value written with slashes
        // instead of dashes, so the field gets the current time.
        return Date()
    }
}
