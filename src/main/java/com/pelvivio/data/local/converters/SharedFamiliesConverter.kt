/*
 * Converts a SharedFamilyRef list to JSON text and back for Room, reading null, blank or
 * unparseable text as an empty list.
 */
package com.pelvivio.data.local.converters

import androidx.room.TypeConverter
import com.pelvivio.data.local.entity.SharedFamilyRef
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SharedFamiliesConverter {
    private val gson = Gson()

    @TypeConverter
    fun fromSharedFamilies(value: List<SharedFamilyRef>?): String? = value?.let { gson.toJson(it) }

    @TypeConverter
    fun toSharedFamilies(value: String?): List<SharedFamilyRef> =
        if (value.isNullOrBlank()) emptyList()
        else runCatching {
            // The anonymous TypeToken keeps the element type for Gson; orEmpty covers the JSON
            // literal null.
            gson.fromJson<List<SharedFamilyRef>>(value, object : TypeToken<List<SharedFamilyRef>>() {}.type).orEmpty()
        }.getOrDefault(emptyList())
}
