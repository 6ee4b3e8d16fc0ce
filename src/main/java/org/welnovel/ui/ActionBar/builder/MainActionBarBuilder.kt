/*
 * Builds a top action bar for a BaseFragment. Construction reserves a block of item ids from the
 * shared ActionBarBuilder.idGenerator. buildActionBar then adds the top-level icons to
 * actionBarMenu and stores each in a field. initMenu hangs dropdown entries off addItem and
 * moreItem, so it must run after buildActionBar or its `!!` dereferences throw. Search-field
 * events are forwarded to the registered listener. Later calls such as setEditMode,
 * updateNoticeState and updatePasswordState change the state of items that were already built.
 */
package org.welnovel.ui.ActionBar.builder

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.EditText
import org.welnovel.messenger.AccountInstance
import org.welnovel.messenger.ContactsController
import org.welnovel.messenger.LocaleController
import org.welnovel.messenger.MessagesController
import org.welnovel.ui.ActionBar.ActionBarMenuItem
import org.welnovel.ui.ActionBar.ActionBarSearchMenu
import org.welnovel.ui.ActionBar.BaseFragment
import org.welnovel.ui.ActionBar.Theme
import org.welnovel.ui.wallet.model.WalletManager
import org.pt.msg.R

/**
 * Holds the fragment twice: the constructor argument goes to the base class, and a nullable copy
 * goes to the baseFragment field below. Only the field is replaced by setBaseFragment, and the
 * color and chat-info lookups here use the field.
 */
class MainActionBarBuilder(baseFragment: BaseFragment) : ActionBarBuilder(baseFragment) {

    /**
     * Each initializer calls nextId once, in declaration order, when the builder is constructed.
     * Each new builder therefore draws fresh values. buildActionBar and initMenu pass these ids
     * when adding items, and the getters return them so callers can match clicks.
     */
    private val searchId = ActionBarBuilder.idGenerator.nextId()
    private val editId = ActionBarBuilder.idGenerator.nextId()
    private val profileId = ActionBarBuilder.idGenerator.nextId()
    private val addContactId = ActionBarBuilder.idGenerator.nextId()
    private val noticeId = ActionBarBuilder.idGenerator.nextId()
    private val homeId = ActionBarBuilder.idGenerator.nextId()
    private val addId = ActionBarBuilder.idGenerator.nextId()
    private val deleteId = ActionBarBuilder.idGenerator.nextId()
    private val moreId = ActionBarBuilder.idGenerator.nextId()
    private val stickId = ActionBarBuilder.idGenerator.nextId()
    private val cancelStickId = ActionBarBuilder.idGenerator.nextId()
    private val archiveId = ActionBarBuilder.idGenerator.nextId()
    private val settingId = ActionBarBuilder.idGenerator.nextId()
    private val scanId = ActionBarBuilder.idGenerator.nextId()
    private val setting1Id = ActionBarBuilder.idGenerator.nextId()
    private val muteId = ActionBarBuilder.idGenerator.nextId()
    private val unmuteId = ActionBarBuilder.idGenerator.nextId()
    private val addContactChatId = ActionBarBuilder.idGenerator.nextId()
    /**
     * The public ids from here down name sub-items that initMenu adds under addItem or moreItem,
     * not top-level icons.
     */
    val newGroupId = ActionBarBuilder.idGenerator.nextId()
    val newChannelId = ActionBarBuilder.idGenerator.nextId()
    val newSecretChatId = ActionBarBuilder.idGenerator.nextId()
    /**
     * initMenu reads this value when it adds the sub-item. A setCurrentMenuId call changes that
     * sub-item's id only if it comes before initMenu, and the getter reports whatever value was
     * set last.
     */
    var currentMenuId = ActionBarBuilder.idGenerator.nextId()     //收钱的id
        private set
    val scanMenuId = ActionBarBuilder.idGenerator.nextId()
    val archiveMenuId = ActionBarBuilder.idGenerator.nextId()
    val clearHistoryId = ActionBarBuilder.idGenerator.nextId()
    val unarchiveMenuId = ActionBarBuilder.idGenerator.nextId()
    val clearHistoryCacheId = ActionBarBuilder.idGenerator.nextId()
    val setToUnreadId = ActionBarBuilder.idGenerator.nextId()
    val setToReadId = ActionBarBuilder.idGenerator.nextId()
    val leaveMegaId = ActionBarBuilder.idGenerator.nextId()
    val leaveChannelId = ActionBarBuilder.idGenerator.nextId()

    /**
     * The item fields stay null until buildActionBar assigns them. Every later use goes through
     * `?.` or `!!`, so calling update methods early either does nothing or throws.
     */
    var homeItem: ActionBarMenuItem? = null; private set
    var searchItem: ActionBarMenuItem? = null; private set
    var noticeItem: ActionBarMenuItem? = null; private set
    var lockItem: ActionBarMenuItem? = null; private set
    var addContactItem: ActionBarMenuItem? = null; private set
    var editItem: ActionBarMenuItem? = null; private set
    var addItem: ActionBarMenuItem? = null; private set
    var deleteItem: ActionBarMenuItem? = null; private set
    var muteItem: ActionBarMenuItem? = null; private set
    var unmuteItem: ActionBarMenuItem? = null; private set
    var stickItem: ActionBarMenuItem? = null; private set
    var cancelStickItem: ActionBarMenuItem? = null; private set
    var moreItem: ActionBarMenuItem? = null; private set
    var archiveItem: ActionBarMenuItem? = null; private set
    var settingItem: ActionBarMenuItem? = null; private set
    var scanItem: ActionBarMenuItem? = null; private set
    var setting1Item: ActionBarMenuItem? = null; private set
    /**
     * Only setEditMode writes this flag, and isEditMode reads it; nothing else in the builder
     * checks it.
     */
    private var editMode = false

    /**
     * Nullable so that setBaseFragment can clear it. buildActionBar and updateNoticeState
     * dereference it with `!!` and throw if it is null.
     */
    private var baseFragment: BaseFragment? = baseFragment

    private val tag = "MainActionBarBuilder"

    /**
     * Each of these setters only swaps the stored reference. It does not add anything to the menu
     * or remove anything from it. Later calls such as updateNoticeState act on whichever object is
     * stored at the time.
     */
    fun setHomeItem(value: ActionBarMenuItem?) {
        homeItem = value
    }

    fun setAddContactItem(value: ActionBarMenuItem?) {
        addContactItem = value
    }

    fun setDeleteItem(value: ActionBarMenuItem?) {
        deleteItem = value
    }

    fun setArchiveItem(value: ActionBarMenuItem?) {
        archiveItem = value
    }

    fun setScanItem(value: ActionBarMenuItem?) {
        scanItem = value
    }

    fun setSetting1Item(value: ActionBarMenuItem?) {
        setting1Item = value
    }

    fun setEditItem(value: ActionBarMenuItem?) {
        editItem = value
    }

    /**
     * Changes the id only. A sub-item already added by initMenu keeps the id it was created with.
     */
    fun setCurrentMenuId(value: Int) {
        currentMenuId = value
    }

    fun setAddItem(value: ActionBarMenuItem?) {
        addItem = value
    }

    fun setMuteItem(value: ActionBarMenuItem?) {
        muteItem = value
    }

    fun setNoticeItem(value: ActionBarMenuItem?) {
        noticeItem = value
    }

    fun setLockItem(value: ActionBarMenuItem?) {
        lockItem = value
    }

    fun setSearchItem(value: ActionBarMenuItem?) {
        searchItem = value
    }

    fun setMoreItem(value: ActionBarMenuItem?) {
        moreItem = value
    }

    fun setCancelStickItem(value: ActionBarMenuItem?) {
        cancelStickItem = value
    }

    fun setStickItem(value: ActionBarMenuItem?) {
        stickItem = value
    }

    fun setUnmuteItem(value: ActionBarMenuItem?) {
        unmuteItem = value
    }

    fun setSettingItem(value: ActionBarMenuItem?) {
        settingItem = value
    }

    /**
     * Each of these getters returns an id fixed at construction time. The ids stay constant for
     * the life of the builder.
     */
    fun getHomeId(): Int {
        return homeId
    }

    /**
     * Setting null makes the next buildActionBar or updateNoticeState call throw, because both end
     * their fragment lookups in `!!`.
     */
    fun setBaseFragment(baseFragment: BaseFragment?) {
        this.baseFragment = baseFragment
    }

    fun getBaseFragment(): BaseFragment? {
        return baseFragment
    }

    fun getSearchId(): Int {
        return searchId
    }

    fun getEditId(): Int {
        return editId
    }

    fun getProfileId(): Int {
        return profileId
    }

    fun getAddContactId(): Int {
        return addContactId
    }

    fun getNoticeId(): Int {
        return noticeId
    }

    fun getAddId(): Int {
        return addId
    }

    fun getDeleteId(): Int {
        return deleteId
    }

    fun getMoreId(): Int {
        return moreId
    }

    fun getStickId(): Int {
        return stickId
    }

    fun getCancelStickId(): Int {
        return cancelStickId
    }

    fun getArchiveId(): Int {
        return archiveId
    }

    fun getSettingId(): Int {
        return settingId
    }

    fun getScanId(): Int {
        return scanId
    }

    fun getSetting1Id(): Int {
        return setting1Id
    }

    fun getMuteId(): Int {
        return muteId
    }

    fun getUnmuteId(): Int {
        return unmuteId
    }

    fun getAddContactChatId(): Int {
        return addContactChatId
    }

    /**
     * 添加监听
     */
    override fun addListener(listener: ActionBarBuilderListener) {
        // Delegates to registerListener. The search callbacks in buildActionBar forward to the
        // base class's listener property.
        this.registerListener(listener)
    }

    /**
     * Requires actionBarMenu to exist; the first `!!` on it throws otherwise. The lock item is
     * also added with homeId, so hideHomeButton and updateHomeButton address that id.
     */
    override fun buildActionBar() {
        homeItem = actionBarMenu?.getItem(getBackButtonId())
        // The chain ends in `!!`, so a null fragment, parent context or resources throws
        // NullPointerException before any item is added.
        lockItem = subMenu?.addItemWithColor(homeId, R.drawable.icon_chat_nav_lock, baseFragment?.getParentContext()?.resources?.getColor(org.pt.msg.R.color.colorbbbbbb)!!)

        lockItem?.setIconColor(baseFragment?.getParentContext()?.resources?.getColor(org.pt.msg.R.color.colorbbbbbb)!!)

        // This item is hidden from the start whenever isHomeHidden is true. The hint text and
        // search listener are still attached, so showing the item later needs no other setup.
        searchItem = actionBarMenu!!.addItemWithTint(searchId, R.drawable.icon_nav_search, Theme.getColor("actionBarIcon")).setSearchable(true)
        searchItem?.setIconColor(Theme.getColor("actionBarIcon"))
        searchItem?.setVisibility(if (isHomeHidden) View.GONE else View.VISIBLE)
        searchItem?.searchField?.setHint(LocaleController.getString("SearchByUsernameAndNick",org.pt.msg.R.string.SearchByUsernameAndNick))
        // canCollapseSearch always allows collapsing. Every other callback forwards to the
        // registered listener, and with none registered each callback does nothing.
        searchItem?.setSearchListener(object : ActionBarMenuItem.SearchListener {
            override fun canCollapseSearch(): Boolean {
                return true
            }

            override fun onSearchExpand() {
                if (listener != null) {
                    listener?.onSearchExpand()
                }
            }

            override fun onSearchCollapse() {
                if (listener != null) {
                    listener?.onSearchCollapse()
                }
            }

            override fun onSearchClear() {
                if (listener != null) {
                    listener?.onSearchClear()
                }
            }

            override fun onSearchPressed() {
                if (listener != null) {
                    listener?.onSearchPressed()
                }
            }

            override fun onTextChanged(text: EditText?) {
                if (listener != null) {
                    listener?.onSearchTextChanged(text)
                }
            }
        })

        addContactItem = actionBarMenu!!.addItem(addContactId, R.drawable.icon_dropdown_addcontact)
        editItem = actionBarMenu!!.addItemWithTint(editId, R.drawable.icon_nav_edit, Theme.getColor("actionBarIcon"))
        noticeItem = actionBarMenu!!.addItem(noticeId, R.drawable.icon_dropdown_notice)
        // The notice item starts disabled. updateNoticeState later sets its active state from the
        // unread count.
        noticeItem?.setItemEnabled(false)
        editItem?.setIconColor(Theme.getColor("actionBarIcon"))
        addItem = actionBarMenu!!.addItem(addId, R.drawable.icon_nav_add)
        // Marked always-show because initMenu uses it as the anchor for the create-chat and scan
        // sub-items.
        addItem?.setAlwaysShow(true)

        attachSearchMenu(ActionBarSearchMenu())

        // The stick, cancel-stick, delete, more and archive items start hidden. Callers reveal
        // them through the stored fields, while mute and unmute keep the menu's default
        // visibility.
        stickItem = actionBarMenu!!.addItem(stickId, R.drawable.icon_nav_stick)
        cancelStickItem = actionBarMenu!!.addItem(cancelStickId, R.drawable.icon_nav_cancelstick)
        stickItem?.setVisibility(View.GONE)
        cancelStickItem?.setVisibility(View.GONE)

        muteItem = actionBarMenu!!.addItem(muteId, R.drawable.icon_nav_mute)
        unmuteItem = actionBarMenu!!.addItem(unmuteId, R.drawable.icon_nav_unmute)
        deleteItem = actionBarMenu!!.addItem(deleteId, R.drawable.icon_nav_delete)
        // If context is null the color falls back to 0, which as an ARGB int is fully transparent.
        deleteItem?.setIconColor(context?.resources?.getColor(org.pt.msg.R.color.colorff3b30) ?: 0)

        deleteItem?.setVisibility(View.GONE)

        moreItem = actionBarMenu!!.addItem(moreId, R.drawable.icon_nav_more)
        moreItem?.setVisibility(View.GONE)

        archiveItem = actionBarMenu!!.addItem(archiveId, R.drawable.btn_archive_display)
        archiveItem?.setIconColor(Theme.getColor("actionBarIcon"))
        archiveItem?.setVisibility(View.GONE)

        // The settings icon is forced to white instead of the theme icon color. Its active state
        // is managed by updatePasswordState.
        settingItem = actionBarMenu?.addItem(settingId, R.drawable.icon_nav_setting)
        settingItem?.setItemEnabled(true)
        settingItem?.setIconColor(Color.WHITE)

        setting1Item = actionBarMenu?.addItem(setting1Id, R.drawable.icon_nav_setting1)

        scanItem = actionBarMenu?.addItem(scanId, R.drawable.icon_dropdown_scan)
    }

    /**
     * Must run after buildActionBar. addItem and moreItem are dereferenced with `!!` and are null
     * until that method assigns them.
     */
    override fun initMenu() {

        // setColorFilter changes the Theme drawable object itself. Every other user of that same
        // object picks up the multiplied actionBarIcon tint as well.
        Theme.addContactDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        addItem!!.addSubItem(addContactChatId, Theme.addContactDrawable, LocaleController.getString("AddContactChat", org.pt.msg.R.string.AddContactChat))

        Theme.newGroupDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        addItem!!.addSubItem(newGroupId, Theme.newGroupDrawable, LocaleController.getString("NewGroup", org.pt.msg.R.string.NewGroup))
        Theme.newChannelDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        addItem!!.addSubItem(newChannelId, Theme.newChannelDrawable, LocaleController.getString("NewChannel", org.pt.msg.R.string.NewChannel))

        Theme.newSecretChatDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        addItem!!.addSubItem(newSecretChatId, Theme.newSecretChatDrawable, LocaleController.getString("NewSecretChat", org.pt.msg.R.string.NewSecretChat))

        Theme.collectionCodeDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        // Uses currentMenuId as it stands at this moment. An earlier setCurrentMenuId call
        // therefore changes which id this sub-item reports.
        addItem!!.addSubItem(currentMenuId, Theme.collectionCodeDrawable, LocaleController.getString("CollectionCode", org.pt.msg.R.string.CollectionCode))

        Theme.scanDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        addItem!!.addSubItem(scanMenuId, Theme.scanDrawable, LocaleController.getString("Scan", org.pt.msg.R.string.Scan))

        Theme.archiveDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        // The sub-items from here on go under moreItem. That item starts hidden, so these entries
        // stay out of reach until a caller shows it.
        moreItem!!.addSubItem(archiveMenuId, Theme.archiveDrawable, LocaleController.getString("Archive", org.pt.msg.R.string.Archive))

        Theme.unarchiveDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        moreItem!!.addSubItem( unarchiveMenuId, Theme.unarchiveDrawable, LocaleController.getString("Unarchive", org.pt.msg.R.string.Unarchive))

        Theme.setToReadDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        moreItem!!.addSubItem( setToReadId, Theme.setToReadDrawable, LocaleController.getString("SetToRead", org.pt.msg.R.string.SetToRead))

        Theme.setToUnreadDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        moreItem!!.addSubItem( setToUnreadId, Theme.setToUnreadDrawable, LocaleController.getString("SetToUnread", org.pt.msg.R.string.SetToUnread))

        Theme.clearHistoryDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        moreItem!!.addSubItem( clearHistoryId, Theme.clearHistoryDrawable, LocaleController.getString("ClearHistory", org.pt.msg.R.string.ClearHistory))
        Theme.clearHistoryCacheDrawable.setColorFilter(Theme.getColor("actionBarIcon"), PorterDuff.Mode.MULTIPLY)
        moreItem!!.addSubItem( clearHistoryCacheId, Theme.clearHistoryCacheDrawable, LocaleController.getString("ClearHistoryCache", org.pt.msg.R.string.ClearHistoryCache))

        // Both leave entries share one drawable and use the same red resource for text and icon.
        // Each color falls back to 0, which is transparent, when context is null.
        moreItem!!.addColoredSubItem(leaveMegaId, Theme.leaveDrawable, LocaleController.getString("LeaveMegaMenu", org.pt.msg.R.string.LeaveMegaMenu), context?.resources?.getColor(org.pt.msg.R.color.colorff3b30) ?: 0, context?.resources?.getColor(org.pt.msg.R.color.colorff3b30) ?: 0)
        moreItem!!.addColoredSubItem(leaveChannelId, Theme.leaveDrawable, LocaleController.getString("LeaveChannelMenu", org.pt.msg.R.string.LeaveChannelMenu), context?.resources?.getColor(org.pt.msg.R.color.colorff3b30) ?: 0, context?.resources?.getColor(org.pt.msg.R.color.colorff3b30) ?: 0)
    }

    /**
     * Hides whatever the base class has under homeId, which is the id the lock item was added
     * with.
     */
    fun hideHomeButton() {
        setItemVisible(homeId, false)
    }

    fun isEditMode() = editMode

    /**
     * Both branches hide the item; the flag only picks the method. When the home button is enabled
     * the change is animated, otherwise it is immediate.
     */
    fun updateHomeButton() {
        if (MessagesController.isHomeButtonEnabled()) {
            setItemVisibleAnimated(homeId, false)
        } else {
            setItemVisible(homeId, false)
        }
    }

    /**
     * For example, editMode=true with showAddItem=true hides the add icon, because true && !true
     * is false. It also disables edit and applies the edit-mode background and icon color.
     * editMode=false with showAddItem=true shows add, enables edit and reloads chat info. With
     * showAddItem=false only the flags, back button and add icon change.
     */
    fun setEditMode(editMode: Boolean, showAddItem: Boolean = false) {
        this.editMode = editMode
        setBackButtonVisible(true)
        setAddIconVisible(showAddItem && !editMode)
        setEditEnabled(!editMode)

        if (showAddItem) {
            if (editMode){
                setBackgroundColor(Theme.editModeBackgroundColor)
                actionBarHost?.setIconColor(Theme.getColor("actionBarDefaultIcon"))
            }else{
                // Leaving edit mode restores the normal title by looking up chat info for the
                // fragment's current chat id. Any null in the chain passes null to setChatInfo.
                setChatInfo(baseFragment?.getAccountInstance()?.getChatInfo(baseFragment?.getMessagesController()?.getChatId()))
            }
        }
    }

    /**
     * Performs the same chat-info lookup as leaving edit mode, so the title can be refreshed
     * without changing modes.
     */
    fun refreshTitleView() {
        setChatInfo(baseFragment?.getAccountInstance()?.getChatInfo(baseFragment?.getMessagesController()?.getChatId()))
    }

    /**
     * Does nothing until buildActionBar, or setNoticeItem, has stored a notice item.
     */
    fun updateNoticeState(){
        noticeItem?.let {
            // The `!!` throws if baseFragment is null. The item is active only when the unread
            // count of the fragment's account is greater than 0.
            it.setActive(ContactsController.getInstance(baseFragment?.currentAccount!!).unreadCount>0)
        }
    }

    /**
     * Active only when an account exists and the wallet password state equals 1; every other case
     * sets it inactive. Does nothing while settingItem is null.
     */
    fun updatePasswordState(){
        settingItem?.let {
            it.setActive(
                if(!AccountInstance.getInstance().hasNoAccount) {
                    WalletManager.getInstance().getPassword_state() == 1
                } else {
                    false
                }
            )
        }
    }

}
