package org.welnovel.messenger

/** The signed-in account and its chats, as sign-in and the network (not part of this project) fill them. */
class AccountInstance {

    var hasNoAccount = true

    /** The account's chats: id to title. */
    val chats = LinkedHashMap<Long, String>()

    /** The chat's info, which is its title, or null for an unknown or null id. */
    fun getChatInfo(chatId: Long?): String? {
        return chats[chatId]
    }

    companion object {
        private val instance = AccountInstance()

        fun getInstance(): AccountInstance {
            return instance
        }
    }
}
