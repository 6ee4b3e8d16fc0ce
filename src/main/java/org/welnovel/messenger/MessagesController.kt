package org.welnovel.messenger

class MessagesController {

    /** The id of the chat now open, or null. */
    var openChatId: Long? = null

    fun getChatId(): Long? {
        return openChatId
    }

    companion object {
        /** The home-button setting. */
        var homeButtonEnabled = false

        fun isHomeButtonEnabled(): Boolean {
            return homeButtonEnabled
        }
    }
}
