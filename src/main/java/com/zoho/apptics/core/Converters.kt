/*
 * Room type converters that store a string list as one comma-joined column and rebuild the list
 * from it when read.
 */
package com.zoho.apptics.core

import androidx.room.TypeConverter

class Converters {
    @TypeConverter
    fun fromStringToList(commaString: String): ArrayList<String> {
        val list: ArrayList<String> = ArrayList()
        // An empty column yields an empty list rather than a list holding one empty string.
        if(commaString.isNotEmpty()) commaString.split(",").forEach { list.add(it) }
        return list
    }

    @TypeConverter
    fun fromListToString(list: java.util.ArrayList<String>): String {
        var output = ""
        // Every item except the last gets a trailing comma, so [a, b] becomes "a,b" and an empty
        // list becomes "".
        list.forEachIndexed { index, s -> output += if((list.size-1) == index) s else s+","  }
        return output
    }
}
