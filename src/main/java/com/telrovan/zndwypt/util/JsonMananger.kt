package com.telrovan.zndwypt.util

import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

object JsonMananger {
    private val gson = Gson()

    /** null when the text is not a JSON object. */
    fun stringToJson(text: String): JSONObject? = try {
        JSONObject(text)
    } catch (e: JSONException) {
        null
    }

    fun toJson(value: Any): String = gson.toJson(value)
}
