/*
 * Holds the bar colours by key and the menu drawables. Each drawable is loaded once through the
 * application context when Theme is first used, so that first use must come after
 * MessengerApplication.onCreate has set the context.
 */
package org.welnovel.ui.ActionBar

import android.graphics.Color
import android.graphics.drawable.Drawable
import org.pt.msg.R
import org.welnovel.messenger.MessengerApplication

/** The app's colours and menu drawables. White icons and title stay readable on both bar backgrounds. */
object Theme {

    private val colors = mapOf(
        "actionBarIcon" to Color.WHITE,
        "actionBarDefaultIcon" to 0xFFFFC107.toInt(),
        "actionBarDefaultBackground" to 0xFF1565C0.toInt()
    )

    val editModeBackgroundColor = 0xFF424242.toInt()

    val addContactDrawable = drawable(R.drawable.icon_dropdown_addcontact)
    val newGroupDrawable = drawable(R.drawable.menu_new_group)
    val newChannelDrawable = drawable(R.drawable.menu_new_channel)
    val newSecretChatDrawable = drawable(R.drawable.menu_new_secret_chat)
    val collectionCodeDrawable = drawable(R.drawable.menu_collection_code)
    val scanDrawable = drawable(R.drawable.icon_dropdown_scan)
    val archiveDrawable = drawable(R.drawable.btn_archive_display)
    val unarchiveDrawable = drawable(R.drawable.menu_unarchive)
    val setToReadDrawable = drawable(R.drawable.menu_set_read)
    val setToUnreadDrawable = drawable(R.drawable.menu_set_unread)
    val clearHistoryDrawable = drawable(R.drawable.menu_clear_history)
    val clearHistoryCacheDrawable = drawable(R.drawable.menu_clear_cache)
    val leaveDrawable = drawable(R.drawable.menu_leave)

    fun getColor(key: String): Int {
        // getValue throws for a key that is not in the map instead of returning a default.
        return colors.getValue(key)
    }

    private fun drawable(res: Int): Drawable {
        // mutate gives this drawable its own state, so a colour filter set on it does not reach
        // other drawables loaded from the same resource.
        return MessengerApplication.context.getDrawable(res)!!.mutate()
    }
}
