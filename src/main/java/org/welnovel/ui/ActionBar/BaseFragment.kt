package org.welnovel.ui.ActionBar

import android.app.Activity
import org.welnovel.messenger.AccountInstance
import org.welnovel.messenger.MessagesController

/** A screen of the app: the activity it is attached to (null once detached) and the account it serves. */
class BaseFragment(private val parentActivity: Activity?, val currentAccount: Int) {

    private val messagesController = MessagesController()

    fun getParentContext(): Activity? {
        return parentActivity
    }

    fun getAccountInstance(): AccountInstance {
        return AccountInstance.getInstance()
    }

    fun getMessagesController(): MessagesController {
        return messagesController
    }
}
