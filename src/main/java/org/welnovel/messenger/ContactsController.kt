package org.welnovel.messenger

/** One account's contacts state: its unread count. */
class ContactsController {

    var unreadCount = 0

    companion object {
        private val instances = HashMap<Int, ContactsController>()

        fun getInstance(account: Int): ContactsController {
            return instances.getOrPut(account) { ContactsController() }
        }
    }
}
