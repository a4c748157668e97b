package com.mivitra.mapprovider.map

import android.content.Context
import android.content.SharedPreferences

/**
 * Remembers whether the driver was last seen inside China, so the map provider can be chosen
 * before a location is known.
 */
class MapPreferences private constructor(private val prefs: SharedPreferences) {

    fun save(inChina: Boolean) {
        prefs.edit().putBoolean(KEY_IN_CHINA, inChina).apply()
    }

    fun isInChina(): Boolean = prefs.getBoolean(KEY_IN_CHINA, false)

    companion object {
        private const val KEY_IN_CHINA = "in_china"

        fun get(context: Context): MapPreferences =
            MapPreferences(context.applicationContext.getSharedPreferences("map_preferences", Context.MODE_PRIVATE))
    }
}
