package org.welnovel.ui.ActionBar

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import org.pt.msg.R

/** The bar: the sub menu, the title and the menu in one row; the back button, hidden at first, leads the menu. */
class ActionBar(context: Context, backButtonId: Int) : LinearLayout(context) {

    val subMenu = ActionBarMenu(context)
    val title = TextView(context)
    val menu = ActionBarMenu(context)
    private val backButton = menu.addItem(backButtonId, R.drawable.icon_nav_back)

    init {
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(Theme.getColor("actionBarDefaultBackground"))
        title.setTextColor(Color.WHITE)
        title.textSize = 18f
        title.setSingleLine()
        addView(subMenu)
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(menu)
        backButton.visibility = GONE
        setIconColor(Theme.getColor("actionBarIcon"))
    }

    fun setIconColor(color: Int) {
        backButton.setIconColor(color)
    }
}
