package org.welnovel.ui.ActionBar.builder

import android.widget.EditText

/** What a screen hears of its bar's search. */
interface ActionBarBuilderListener {
    fun onSearchExpand()
    fun onSearchCollapse()
    fun onSearchClear()
    fun onSearchPressed()
    fun onSearchTextChanged(editText: EditText?)
}
