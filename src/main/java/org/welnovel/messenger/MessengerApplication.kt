package org.welnovel.messenger

import android.app.Application
import android.content.Context

/** The app; its context serves the strings and drawables. */
class MessengerApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
    }

    companion object {
        lateinit var context: Context
            private set
    }
}
