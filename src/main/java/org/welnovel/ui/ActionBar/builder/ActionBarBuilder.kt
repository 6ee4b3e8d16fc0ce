package org.welnovel.ui.ActionBar.builder

import android.content.Context
import android.view.View
import org.pt.msg.R
import org.welnovel.ui.ActionBar.ActionBar
import org.welnovel.ui.ActionBar.ActionBarMenu
import org.welnovel.ui.ActionBar.ActionBarMenuItem
import org.welnovel.ui.ActionBar.ActionBarSearchMenu
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme

/**
 * Builds a screen's action bar on the fragment's activity. Without a context the bar and its
 * menus are null.
 */
abstract class ActionBarBuilder(fragment: BaseFragment) {

    /** Hands out increasing ids, shared by every builder so that no two items share one. */
    class IdGenerator {
        private var lastId = 0

        fun nextId(): Int {
            return ++lastId
        }
    }

    companion object {
        val idGenerator = IdGenerator()
    }

    private val backButtonId = idGenerator.nextId()
    val context: Context? = fragment.getParentContext()
    val actionBarHost: ActionBar? = context?.let { ActionBar(it, backButtonId) }
    val actionBarMenu: ActionBarMenu? = actionBarHost?.menu
    val subMenu: ActionBarMenu? = actionBarHost?.subMenu
    var listener: ActionBarBuilderListener? = null
        private set

    /** Set by a caller before buildActionBar. */
    var isHomeHidden = false
    private var searchMenu: ActionBarSearchMenu? = null

    abstract fun addListener(listener: ActionBarBuilderListener)

    abstract fun buildActionBar()

    abstract fun initMenu()

    fun registerListener(listener: ActionBarBuilderListener) {
        this.listener = listener
    }

    fun getBackButtonId(): Int {
        return backButtonId
    }

    fun attachSearchMenu(searchMenu: ActionBarSearchMenu) {
        this.searchMenu = searchMenu
    }

    fun setItemVisible(id: Int, visible: Boolean) {
        findItem(id)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setItemVisibleAnimated(id: Int, visible: Boolean) {
        val item = findItem(id) ?: return
        item.alpha = if (visible) 0f else 1f
        item.visibility = View.VISIBLE
        item.animate().alpha(if (visible) 1f else 0f).withEndAction {
            item.alpha = 1f
            setItemVisible(id, visible)
        }
    }

    fun setBackButtonVisible(visible: Boolean) {
        setItemVisible(backButtonId, visible)
    }

    fun setAddIconVisible(visible: Boolean) {
        itemWithIcon(R.drawable.icon_nav_add)?.let { setItemVisible(it.id, visible) }
    }

    fun setEditEnabled(enabled: Boolean) {
        itemWithIcon(R.drawable.icon_nav_edit)?.setItemEnabled(enabled)
    }

    fun setBackgroundColor(color: Int) {
        actionBarHost?.setBackgroundColor(color)
    }

    /** Shows the chat's title, if any, and puts the bar's default background and icon colour back. */
    fun setChatInfo(info: String?) {
        if (info != null) {
            actionBarHost?.title?.text = info
        }
        setBackgroundColor(Theme.getColor("actionBarDefaultBackground"))
        actionBarHost?.setIconColor(Theme.getColor("actionBarIcon"))
    }

    private fun findItem(id: Int): ActionBarMenuItem? {
        return actionBarMenu?.getItem(id) ?: subMenu?.getItem(id)
    }

    /** The base knows none of a subclass's ids, so it finds the add and edit items by their icons. */
    private fun itemWithIcon(icon: Int): ActionBarMenuItem? {
        val menu = actionBarMenu ?: return null
        return (0 until menu.childCount).map { menu.getChildAt(it) as ActionBarMenuItem }.firstOrNull { it.iconRes == icon }
    }
}
