/*
 * Builds a horizontal row of bar items: addItem creates each item, gives it the caller's id and
 * appends it, and the tint variants colour its icon afterwards; getItem finds an item again by
 * that id.
 */
package org.welnovel.ui.ActionBar

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout

/** A row of bar items, each found by its id. */
class ActionBarMenu(context: Context) : LinearLayout(context) {

    init {
        gravity = Gravity.CENTER_VERTICAL
    }

    fun addItem(id: Int, icon: Int): ActionBarMenuItem {
        val item = ActionBarMenuItem(context, icon)
        item.id = id
        addView(item)
        return item
    }

    fun addItemWithTint(id: Int, icon: Int, color: Int): ActionBarMenuItem {
        val item = addItem(id, icon)
        item.setIconColor(color)
        return item
    }

    fun addItemWithColor(id: Int, icon: Int, color: Int): ActionBarMenuItem {
        return addItemWithTint(id, icon, color)
    }

    /**
     * findViewById searches this row and the views under it, and gives null when none carries the
     * id.
     */
    fun getItem(id: Int): ActionBarMenuItem? {
        return findViewById(id)
    }
}
