/*
 * Stores and reads simple app settings in one private SharedPreferences file named "default",
 * reached through the global context from CApp. When no context exists yet, setters store nothing
 * and return false, and getters fall back to the given default. The currency property adds a
 * resource-based default on top of getString.
 */
package com.quaretix.timestant.helpers

import android.content.Context

import com.quaretix.timestant.R

class PreferencesHelper {
    companion object {
        /** Currency preference key  */
        const val CURRENCY_KEY = "cur"

        /** Quick entry key  */
        const val QUICK_ENTRY_KEY = "quick_entry"

        /** Timer value key  */
        const val TIMER_VALUE_KEY = "timer_value"

        /**
         * Get the stored currency, or the default currency if none is set
         */
        val currency: String
            get() {
                // The resource lookup needs the application context, so unlike the getters below
                // this has no fallback when CApp has not started.
                val context = CApp.getContext()!!
                val defValue = context.resources.getString(R.string.default_currency)
                return getString(CURRENCY_KEY, defValue)
            }

        /**
         * Set boolean value
         */
        fun setBoolean(key: String, value: Boolean): Boolean {
            val context = CApp.getContext()
            if (context != null) {
                val editor = context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                editor.putBoolean(key, value)
                // apply updates the in-memory values at once and writes to disk in the background,
                // so a following get already sees the new value.
                editor.apply()
                return true
            }
            // false tells the caller the value was not saved.
            return false
        }

        /**
         * Get boolean value
         */
        fun getBoolean(key: String, defValue: Boolean = false): Boolean {
            val context = CApp.getContext()
            // A missing context and a missing key both give defValue; a key stored with another
            // type makes the platform call throw.
            return context?.getSharedPreferences(
                "default",
                Context.MODE_PRIVATE
            )?.getBoolean(key, defValue) ?: defValue
        }

        /**
         * Set string value
         */
        fun setString(key: String, value: String): Boolean {
            val context = CApp.getContext()
            if (context != null) {
                val editor = context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                editor.putString(key, value)
                editor.apply()
                return true
            }
            return false
        }

        /**
         * Get string value
         */
        fun getString(key: String, default: String = ""): String {
            val context = CApp.getContext()

            if (context != null) {
                val editor = context.getSharedPreferences("default", Context.MODE_PRIVATE)
                // A missing key returns the non-null default, which the non-null assertion relies
                // on.
                return editor.getString(key, default)!!
            }
            return default
        }

        /**
         * Set long value
         */
        fun setLong(key: String, value: Long): Boolean {
            val context = CApp.getContext()
            if (context != null) {
                val editor = context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                editor.putLong(key, value)
                editor.apply()
                return true
            }
            return false
        }

        /**
         * Get long value
         */
        fun getLong(key: String, defValue: Long = 0): Long {
            val context = CApp.getContext()
            // Same fallback rule as getBoolean; TimerView passes -1 here to tell an unset value
            // apart from a stored start time.
            return context?.getSharedPreferences("default", Context.MODE_PRIVATE)
                ?.getLong(key, defValue) ?: defValue
        }

        /**
         * Set int value
         */
        fun setInt(key: String, value: Int): Boolean {
            val context = CApp.getContext()
            if (context != null) {
                val editor = context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
                editor.putInt(key, value)
                editor.apply()
                return true
            }
            return false
        }

        /**
         * Get int value
         */
        fun getInt(key: String, defValue: Int = 0) = CApp.getContext()?.getSharedPreferences("default", Context.MODE_PRIVATE)?.getInt(key, defValue) ?: defValue
    }
}
