/*
 * Drives the launch activity under Robolectric and checks the main action bar it builds: item ids
 * and looks, the search listing and its event order, both popups, the home, edit-mode and title
 * behaviour, and the notice and setting states. Each test resets the shared singletons and builds
 * a fresh activity. newBuilder adds further builders on that activity, to check settings that must
 * be made before building or to serve another account.
 */
package org.welnovel.ui

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.pt.msg.R
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.welnovel.messenger.AccountInstance
import org.welnovel.messenger.ContactsController
import org.welnovel.messenger.MessagesController
import org.welnovel.ui.ActionBar.ActionBarMenuItem
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.ActionBar.builder.ActionBarBuilderListener
import org.welnovel.ui.ActionBar.builder.MainActionBarBuilder
import org.welnovel.ui.wallet.model.WalletManager

@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    /**
     * The same shared instance that the activity's fragment returns, so chats put here are the
     * ones the search lists.
     */
    private val account = AccountInstance.getInstance()
    private lateinit var activity: LaunchActivity
    private lateinit var builder: MainActionBarBuilder

    @Before
    fun start() {
        // These singletons outlive a test, so they are reset before the activity is built, because
        // onCreate already reads the notice and password state.
        account.hasNoAccount = false
        account.chats.clear()
        WalletManager.getInstance().passwordState = 0
        ContactsController.getInstance(0).unreadCount = 0
        MessagesController.homeButtonEnabled = false
        activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        builder = activity.actionBarBuilder
    }

    private fun tint(color: Int) = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)

    /**
     * The icon is the last child, because a searchable item has its search row inserted before it.
     */
    private fun ActionBarMenuItem?.icon() = (this!!.getChildAt(childCount - 1) as ImageView).colorFilter

    /**
     * Child 0 of the content view is the layout that onCreate set: the bar at index 0 and the chat
     * list at index 1.
     */
    private fun screen() = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup

    private fun shownChats() = (screen().getChildAt(1) as ListView).adapter.let { list -> (0 until list.count).map { list.getItem(it) } }

    private fun popupRows(item: ActionBarMenuItem?): List<TextView> {
        // Clicking an item without a search row shows its popup, which Robolectric then reports as
        // the latest popup window.
        item!!.performClick()
        val rows = shadowOf(activity.application).latestPopupWindow.contentView as LinearLayout
        return (0 until rows.childCount).map { rows.getChildAt(it) as TextView }
    }

    private fun texts(vararg ids: Int) = ids.map { activity.getString(it) }

    /** Another builder on the running activity, set up before it is built. */
    private fun newBuilder(account: Int = 0, setUp: (MainActionBarBuilder) -> Unit = {}) =
        MainActionBarBuilder(BaseFragment(activity, account)).also { setUp(it); it.buildActionBar(); it.initMenu() }

    @Test
    fun startShowsTheBuiltBarAndListensToIt() {
        assertSame(builder.actionBarHost, screen().getChildAt(0))
        assertSame(activity, builder.listener)
    }

    @Test
    fun buildAddsEachItemUnderItsOwnSharedIdWithItsLook() = with(builder) {
        val items = mapOf(getSearchId() to searchItem, getEditId() to editItem, getAddContactId() to addContactItem,
            getNoticeId() to noticeItem, getAddId() to addItem, getStickId() to stickItem, getCancelStickId() to cancelStickItem,
            getMuteId() to muteItem, getUnmuteId() to unmuteItem, getDeleteId() to deleteItem, getMoreId() to moreItem,
            getArchiveId() to archiveItem, getSettingId() to settingItem, getSetting1Id() to setting1Item, getScanId() to scanItem)
        items.forEach { (id, item) -> assertSame(item, actionBarMenu!!.getItem(id)) }
        // The lock item lives in the sub menu under the home id, and the home item is the bar's
        // own back button.
        assertSame(lockItem, subMenu!!.getItem(getHomeId()))
        assertSame(actionBarMenu!!.getItem(getBackButtonId()), homeItem)
        // Ids come from one generator shared by all builders, so a later builder's search id
        // exceeds this builder's leaveChannelId.
        assertTrue(newBuilder().getSearchId() > leaveChannelId)
        val hidden = listOf(stickItem, cancelStickItem, deleteItem, moreItem, archiveItem)
        items.values.forEach { assertEquals(if (it in hidden) GONE else VISIBLE, it!!.visibility) }
        assertFalse(noticeItem!!.isEnabled)
        // Delete, lock and setting carry their own tints, while search keeps the bar's icon
        // colour.
        assertEquals(tint(0xFFFF3B30.toInt()), deleteItem.icon())
        assertEquals(tint(0xFFBBBBBB.toInt()), lockItem.icon())
        assertEquals(tint(-1), settingItem.icon())
        assertEquals(tint(Theme.getColor("actionBarIcon")), searchItem.icon())
    }

    @Test
    fun searchListsMatchingChatsAndStepsItemsAsideButAdd() = with(builder) {
        account.chats.putAll(mapOf(1L to "Alice", 2L to "Bob", 3L to "Malika"))
        val field = searchItem!!.searchField!!
        assertEquals(activity.getString(R.string.SearchByUsernameAndNick), field.hint)
        searchItem!!.performClick()
        assertTrue(field.isShown && field.hasFocus())
        // Matching ignores case: "ALI" lists Alice and Malika but not Bob.
        field.setText("ALI")
        assertEquals(listOf("Alice", "Malika"), shownChats())
        // Opening hides edit but not add, which toggleSearch allows only for an item marked
        // alwaysShow.
        assertEquals(listOf(GONE, VISIBLE), listOf(editItem!!.visibility, addItem!!.visibility))
        searchItem!!.performClick()
        assertEquals(listOf<Any>(), shownChats())
        // Closing empties the list and shows edit again; stick stays hidden because it was already
        // hidden when search opened, so it was never in hiddenBySearch.
        assertEquals(listOf(VISIBLE, GONE), listOf(editItem!!.visibility, stickItem!!.visibility))

        val events = mutableListOf<String>()
        addListener(object : ActionBarBuilderListener {
            override fun onSearchExpand() { events += "expand" }
            override fun onSearchCollapse() { events += "collapse" }
            override fun onSearchClear() { events += "clear" }
            override fun onSearchPressed() { events += "pressed" }
            override fun onSearchTextChanged(editText: EditText?) { events += "text:" + editText!!.text }
        })
        // From here each step yields events: opening gives expand, typing gives text:b, the search
        // key gives pressed, the clear button gives text: then clear, and closing gives text: then
        // collapse, since both clear and close empty the field before their own callback.
        searchItem!!.performClick()
        field.setText("b")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        (field.parent as ViewGroup).getChildAt(1).performClick()
        searchItem!!.performClick()
        assertEquals(listOf("expand", "text:b", "pressed", "text:", "clear", "text:", "collapse"), events)
    }

    @Test
    fun addItemOpensItsRowsAndCollectionCodeTakesTheIdSetBeforeInitMenu() = with(builder) {
        val rows = popupRows(addItem)
        assertEquals(listOf(getAddContactChatId(), newGroupId, newChannelId, newSecretChatId, currentMenuId, scanMenuId), rows.map { it.id })
        assertEquals(texts(R.string.AddContactChat, R.string.NewGroup, R.string.NewChannel, R.string.NewSecretChat, R.string.CollectionCode, R.string.Scan), rows.map { it.text })
        // assertSame shows that the row draws Theme's shared instance, not a new drawable.
        assertSame(Theme.newGroupDrawable, rows[1].compoundDrawables[0])
        rows[0].performClick()
        assertFalse(shadowOf(activity.application).latestPopupWindow.isShowing)
        // A menu id set before initMenu becomes the fifth row's id.
        assertEquals(9001, popupRows(newBuilder { it.setCurrentMenuId(9001) }.addItem)[4].id)
    }

    @Test
    fun moreItemOpensItsRowsWithLeaveInRed() = with(builder) {
        val rows = popupRows(moreItem)
        assertEquals(texts(R.string.Archive, R.string.Unarchive, R.string.SetToRead, R.string.SetToUnread, R.string.ClearHistory,
            R.string.ClearHistoryCache, R.string.LeaveMegaMenu, R.string.LeaveChannelMenu), rows.map { it.text })
        assertEquals(listOf(leaveMegaId, leaveChannelId), rows.takeLast(2).map { it.id })
        // Row 7 is the last of eight rows; both its text and its icon tint must carry the leave
        // colour.
        assertEquals(0xFFFF3B30.toInt(), rows[7].currentTextColor)
        assertEquals(tint(0xFFFF3B30.toInt()), rows[7].compoundDrawables[0].colorFilter)
    }

    @Test
    fun homeButtonHidesTheLockItemAnimatedOnlyWhenTheSettingIsOn() {
        val instant = newBuilder()
        // With the setting off, the lock item is hidden at once.
        instant.updateHomeButton()
        assertEquals(GONE, instant.lockItem!!.visibility)
        // With the setting on, the hide is animated: the item stays visible until the main looper
        // runs the animation, whose end action hides it.
        MessagesController.homeButtonEnabled = true
        builder.updateHomeButton()
        assertEquals(VISIBLE, builder.lockItem!!.visibility)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(GONE, builder.lockItem!!.visibility)
        // isHomeHidden is set before building; hideHomeButton then hides both lock and search.
        val hidden = newBuilder { it.isHomeHidden = true }
        hidden.hideHomeButton()
        assertEquals(listOf(GONE, GONE), listOf(hidden.lockItem!!.visibility, hidden.searchItem!!.visibility))
    }

    @Test
    fun editModeStylesTheBarAndLeavingItRestoresTheChat() = with(builder) {
        val back = actionBarMenu!!.getItem(getBackButtonId())
        fun background() = (actionBarHost!!.background as ColorDrawable).color
        account.chats[7L] = "Family"
        // An open chat id lets the test expect that chat's title back once edit mode ends.
        getBaseFragment()!!.getMessagesController().openChatId = 7L
        // With true as the second argument, the test expects back shown, edit disabled, add
        // hidden, the edit background and the actionBarDefaultIcon tint.
        setEditMode(true, true)
        assertTrue(isEditMode() && back!!.isShown && !editItem!!.isEnabled && addItem!!.visibility == GONE)
        assertEquals(Theme.editModeBackgroundColor, background())
        assertEquals(tint(Theme.getColor("actionBarDefaultIcon")), back.icon())
        setEditMode(false, true)
        assertTrue(!isEditMode() && editItem!!.isEnabled && addItem!!.isShown)
        assertEquals(Theme.getColor("actionBarDefaultBackground"), background())
        assertEquals(tint(Theme.getColor("actionBarIcon")), back.icon())
        assertEquals("Family", actionBarHost!!.title.text.toString())
        // Without the second argument, the background stays at its default, and leaving edit mode
        // leaves add hidden.
        setEditMode(true)
        assertEquals(Theme.getColor("actionBarDefaultBackground"), background())
        setEditMode(false)
        assertEquals(GONE, addItem!!.visibility)
    }

    @Test
    fun refreshTitleViewShowsTheOpenChat() = with(builder) {
        account.chats[5L] = "Work"
        refreshTitleView()
        // No chat is open yet, so the title stays empty.
        assertEquals("", actionBarHost!!.title.text.toString())
        getBaseFragment()!!.getMessagesController().openChatId = 5L
        refreshTitleView()
        assertEquals("Work", actionBarHost!!.title.text.toString())
    }

    @Test
    fun noticeIsActiveWhenItsOwnAccountHasUnread() {
        assertFalse(builder.noticeItem!!.isActivated)
        ContactsController.getInstance(0).unreadCount = 3
        builder.updateNoticeState()
        assertTrue(builder.noticeItem!!.isActivated)
        // getInstance(1) makes a separate controller whose count starts at 0, so account 1's
        // notice stays inactive.
        val otherAccount = newBuilder(1)
        otherAccount.updateNoticeState()
        assertFalse(otherAccount.noticeItem!!.isActivated)
    }

    @Test
    fun settingIsActiveOnlyWithAnAccountAndPasswordStateOne() {
        assertFalse(builder.settingItem!!.isActivated)
        WalletManager.getInstance().passwordState = 1
        builder.updatePasswordState()
        assertTrue(builder.settingItem!!.isActivated)
        // Having no account turns the setting off even with a password state of 1.
        account.hasNoAccount = true
        builder.updatePasswordState()
        assertFalse(builder.settingItem!!.isActivated)
    }
}
