/*
 * Keeps the running Application in a static property set in onCreate, so code without a Context
 * can reach the application context.
 */
package com.quaretix.timestant.helpers

import android.app.Application
import android.content.Context

class CApp : Application() {
    override fun onCreate() {
        instance = this
        super.onCreate()
    }

    companion object {
        var instance: CApp? = null
            private set

        fun getContext(): Context? {
            // Null until onCreate has run.
            return instance?.applicationContext
        }
    }
}
