/*
 * Builds Retrofit's Gson converter factory around a Gson that reads Date fields with
 * DateDeserializer. The stock class is named in full because it shares this object's name.
 */
package com.welnolio.cgw.api.retrofit2.converter.gson

import com.google.gson.GsonBuilder
import retrofit2.Converter
import java.util.Date

/**
 * Gson converters for Retrofit, with dates read by DateDeserializer.
 */
object GsonConverterFactory {

    fun create(): Converter.Factory = retrofit2.converter.gson.GsonConverterFactory.create(
            GsonBuilder().registerTypeAdapter(Date::class.java, DateDeserializer()).create())
}
