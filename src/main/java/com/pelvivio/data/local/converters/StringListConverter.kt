/*
 * Stores List<String> as Gson JSON text and reads it back; null stays null both ways, and
 * malformed text makes Gson throw.
 */
package com.pelvivio.data.local.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class StringListConverter {
    private val gson = Gson()

    @TypeConverter
    fun fromStringList(value: List<String>?): String? {
        return value?.let { gson.toJson(it) }
    }

    @TypeConverter
    fun toStringList(value: String?): List<String>? {
        return if (value == null) null
               else gson.fromJson(value, object : TypeToken<List<String>>() {}.type)
    }
}
