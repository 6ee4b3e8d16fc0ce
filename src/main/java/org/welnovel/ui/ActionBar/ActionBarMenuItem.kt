/*
 * Builds one bar item around a 32 dp icon with one of two click behaviours: once setSearchable has
 * built a search row, a click toggles that row, and otherwise it shows the popup that addSubItem
 * fills. The search row and the popup are both created on first need and then kept. Field and
 * clear-button events go to the SearchListener. Opening the search hides the menu's other visible
 * items and remembers them, so that closing shows exactly those again.
 */
package org.welnovel.ui.ActionBar

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import org.pt.msg.R

/**
 * A bar item: its icon, and either a search field that opens beside it or a popup of sub-items
 * that opens under it. Disabled items are dimmed; active ones sit on a dark square.
 */
class ActionBarMenuItem(context: Context, val iconRes: Int) : LinearLayout(context) {

    /**
     * canCollapseSearch lets the listener veto closing; the other callbacks only report events
     * from the field and its button.
     */
    interface SearchListener {
        fun canCollapseSearch(): Boolean
        fun onSearchExpand()
        fun onSearchCollapse()
        fun onSearchClear()
        fun onSearchPressed()
        fun onTextChanged(text: EditText?)
    }

    private val icon = ImageView(context)
    private var alwaysShow = false
    private var searchListener: SearchListener? = null
    private var searchRow: LinearLayout? = null
    /**
     * The views the last opening of search hid; closing shows only these again, so items that were
     * hidden before opening stay hidden.
     */
    private var hiddenBySearch = listOf<View>()
    private var popup: PopupWindow? = null

    var searchField: EditText? = null
        private set

    init {
        gravity = Gravity.CENTER_VERTICAL
        val padding = dp(4)
        icon.setPadding(padding, padding, padding, padding)
        icon.setImageResource(iconRes)
        addView(icon, LayoutParams(dp(32), dp(32)))
        // The search row wins: an item that has both a search row and sub-items never shows its
        // popup on click.
        setOnClickListener {
            if (searchRow != null) toggleSearch() else popup?.showAsDropDown(this)
        }
    }

    fun setIconColor(color: Int) {
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    fun setItemEnabled(enabled: Boolean) {
        isEnabled = enabled
        icon.alpha = if (enabled) 1f else 0.4f
    }

    fun setActive(active: Boolean) {
        isActivated = active
        setBackgroundColor(if (active) 0x80000000.toInt() else Color.TRANSPARENT)
    }

    fun setAlwaysShow(alwaysShow: Boolean) {
        this.alwaysShow = alwaysShow
    }

    fun setSearchListener(listener: SearchListener?) {
        searchListener = listener
    }

    fun setSearchable(searchable: Boolean): ActionBarMenuItem {
        // Only the first true call builds the row; later calls, and false, change nothing, and the
        // item returns itself for chaining.
        if (searchable && searchRow == null) {
            val field = EditText(context)
            field.setSingleLine()
            field.imeOptions = EditorInfo.IME_ACTION_SEARCH
            field.setTextColor(Color.WHITE)
            field.setHintTextColor(0xB3FFFFFF.toInt())
            field.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) searchListener?.onSearchPressed()
                // Returning true only for the search action marks it handled; any other action
                // keeps the editor's default handling.
                actionId == EditorInfo.IME_ACTION_SEARCH
            }
            field.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // Fires on every change, including the setText("") done by the clear button
                    // and by closing, so the listener also hears those empty texts.
                    searchListener?.onTextChanged(field)
                }
            })
            val clear = Button(context)
            clear.setText(R.string.Clear)
            clear.setOnClickListener {
                field.setText("")
                searchListener?.onSearchClear()
            }
            val row = LinearLayout(context)
            row.visibility = GONE
            row.addView(field, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            row.addView(clear)
            // Index 0 puts the row before the icon, so the icon ends up as the item's last child.
            addView(row, 0, LayoutParams(dp(220), LayoutParams.WRAP_CONTENT))
            searchField = field
            searchRow = row
        }
        return this
    }

    /** Opens the search field, stepping the other shown items of the menu aside, or closes it and brings them back. */
    private fun toggleSearch() {
        val row = searchRow!!
        val menu = parent as LinearLayout
        if (row.visibility != VISIBLE) {
            hiddenBySearch = (0 until menu.childCount).map { menu.getChildAt(it) }
                .filter { it != this && it.visibility == VISIBLE && !(it as ActionBarMenuItem).alwaysShow }
            hiddenBySearch.forEach { it.visibility = GONE }
            row.visibility = VISIBLE
            searchField!!.requestFocus()
            searchListener?.onSearchExpand()
        } else if (searchListener?.canCollapseSearch() != false) {
            searchField!!.setText("")
            row.visibility = GONE
            hiddenBySearch.forEach { it.visibility = VISIBLE }
            searchListener?.onSearchCollapse()
        }
    }

    fun addSubItem(id: Int, drawable: Drawable, text: CharSequence): TextView {
        // The popup is made once, focusable, and then reused, so every later sub-item joins the
        // same vertical list.
        val window = popup ?: PopupWindow(LinearLayout(context), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true).also {
            (it.contentView as LinearLayout).orientation = VERTICAL
            it.setBackgroundDrawable(ColorDrawable(0xFF263238.toInt()))
            popup = it
        }
        val row = TextView(context)
        row.id = id
        row.text = text
        row.setTextColor(Color.WHITE)
        row.setPadding(dp(16), dp(12), dp(16), dp(12))
        row.compoundDrawablePadding = dp(12)
        row.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        row.setOnClickListener { window.dismiss() }
        (window.contentView as LinearLayout).addView(row)
        return row
    }

    fun addColoredSubItem(id: Int, drawable: Drawable, text: CharSequence, iconColor: Int, textColor: Int) {
        // The filter goes on the passed drawable object itself, so any other view that draws the
        // same instance shows it too.
        drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        addSubItem(id, drawable, text).setTextColor(textColor)
    }

    private fun dp(value: Int): Int {
        // Truncates toward zero: dp(12) at density 1.5 gives 18, and dp(4) at density 2.75 gives
        // 11.
        return (value * resources.displayMetrics.density).toInt()
    }
}
