/*
 * Wraps SharedPreferences files and caches one wrapper per file name in a concurrent map, so
 * repeated getInstance calls for a name reuse the same object. Blank names map to the file
 * "spUtils", which is what defaultInstance returns. Writes use apply unless commit is true, in
 * which case they block until the write finishes.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.ConcurrentHashMap
import lover.heart.date.sweet.sweetdate.App

@SuppressLint("ApplySharedPref")
class SpUtils private constructor(name: String, mode: Int) {
    /**
     * The file is opened through App.instance when the wrapper is constructed, so App.instance has
     * to be usable by the first getInstance call.
     */
    private val preferences: SharedPreferences? = App.instance
        .getSharedPreferences(name, mode)

    fun putString(key: String, value: String, commit: Boolean = false) {
        if (commit) {
            preferences!!.edit().putString(key, value).commit()
        } else {
            preferences!!.edit().putString(key, value).apply()
        }
    }

    fun getString(key: String, defaultValue: String = ""): String? {
        return preferences!!.getString(key, defaultValue)
    }

    /**
     * putInt and putBoolean require the commit flag explicitly, while putString and putLong
     * default to apply.
     */
    fun putInt(key: String, value: Int, commit: Boolean) {
        if (commit) {
            preferences!!.edit().putInt(key, value).commit()
        } else {
            preferences!!.edit().putInt(key, value).apply()
        }
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return preferences!!.getInt(key, defaultValue)
    }


    fun putLong(key: String, value: Long, commit: Boolean = false) {
        if (commit) {
            preferences!!.edit().putLong(key, value).commit()
        } else {
            preferences!!.edit().putLong(key, value).apply()
        }
    }

    fun getLong(key: String, defaultValue: Long): Long {
        return preferences!!.getLong(key, defaultValue)
    }


    fun putBoolean(key: String, value: Boolean, commit: Boolean) {
        if (commit) {
            preferences!!.edit().putBoolean(key, value).commit()
        } else {
            preferences!!.edit().putBoolean(key, value).apply()
        }
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences!!.getBoolean(key, defaultValue)
    }

    companion object Factory {
        private val instances = ConcurrentHashMap<String, SpUtils>()

        val defaultInstance: SpUtils
            get() = getInstance("", Context.MODE_PRIVATE)

        /**
         * The mode matters only when a name's wrapper is first created. Later calls with another
         * mode get the cached wrapper unchanged.
         */
        fun getInstance(
            spName: String = "",
            mode: Int = Context.MODE_PRIVATE
        ): SpUtils {
            var name = spName
            // For example, "" and "   " both become "spUtils".
            if (isBlank(name)) {
                name = "spUtils"
            }
            var spUtils: SpUtils? = instances[name]
            if (spUtils == null) {
                spUtils = SpUtils(name, mode)
                instances[name] = spUtils
            }
            return spUtils
        }

        // True when the name is null or consists only of whitespace.
        private fun isBlank(s: String?): Boolean {
            if (s == null) {
                return true
            }
            for (i in 0 until s.length) {
                if (!Character.isWhitespace(s[i])) {
                    return false
                }
            }
            return true
        }

    }
}
