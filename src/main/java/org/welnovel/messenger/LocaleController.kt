package org.welnovel.messenger

object LocaleController {

    /** The app's string for resId; key is its name among the string resources. */
    fun getString(key: String, resId: Int): String {
        return MessengerApplication.context.getString(resId)
    }
}
