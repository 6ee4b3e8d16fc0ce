/*
 * Builds the main screen for account 0, sets up its bar builder and registers itself as the
 * builder's listener, then stacks the bar above a list of found chats. All search callbacks funnel
 * into showChats, which refills that list from the account's chat titles.
 */
package org.welnovel.ui

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.builder.ActionBarBuilderListener
import org.welnovel.ui.ActionBar.builder.MainActionBarBuilder

/** The start: the main screen, its action bar above the chats that the bar's search finds. */
class LaunchActivity : Activity(), ActionBarBuilderListener {

    lateinit var actionBarBuilder: MainActionBarBuilder
        private set
    private lateinit var mainScreen: BaseFragment
    private lateinit var foundChats: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainScreen = BaseFragment(this, 0)
        actionBarBuilder = MainActionBarBuilder(mainScreen)
        actionBarBuilder.buildActionBar()
        actionBarBuilder.initMenu()
        actionBarBuilder.addListener(this)
        actionBarBuilder.updateNoticeState()
        actionBarBuilder.updatePasswordState()
        foundChats = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        val screen = LinearLayout(this)
        screen.orientation = LinearLayout.VERTICAL
        // 56 dp in pixels; at density 2 the bar is 112 px tall.
        screen.addView(actionBarBuilder.actionBarHost, LinearLayout.LayoutParams.MATCH_PARENT, (56 * resources.displayMetrics.density).toInt())
        screen.addView(ListView(this).also { it.adapter = foundChats })
        setContentView(screen)
    }

    /** Lists the titles of the account's chats that hold the text, or none without a text. */
    private fun showChats(text: CharSequence?) {
        foundChats.clear()
        if (text != null) {
            // Matching ignores case and keeps the chats' insertion order: "ALI" keeps Alice and
            // Malika and drops Bob. An empty text matches every title, while null lists none.
            foundChats.addAll(mainScreen.getAccountInstance().chats.values.filter { it.contains(text, ignoreCase = true) })
        }
    }

    override fun onSearchExpand() {
        // On the first opening the field is empty, so every chat is listed.
        showChats(actionBarBuilder.searchItem?.searchField?.text)
    }

    override fun onSearchCollapse() {
        showChats(null)
    }

    override fun onSearchClear() {
        showChats("")
    }

    override fun onSearchPressed() {
        // Re-runs the listing for the field's current text.
        onSearchExpand()
    }

    override fun onSearchTextChanged(editText: EditText?) {
        showChats(editText?.text)
    }
}
