/*
 * Shows notification messages as a chip-filtered list and forwards every user action to the
 * notification presenter, which answers through the ContractView methods. The selected chip's name
 * is kept in tab, where an empty name means all messages. Two flags guard the requests: silent
 * stops a chip selection made in code from asking for messages, and loadingNext stops the scroll
 * listener from asking for a page twice or after the last one. The adapter owns the shown list and
 * the long-press selection. Removals change that list at once, tell the presenter which messages
 * to remove, and post a chip check.
 */
package com.jalberix.wialon.presentation.notifications

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.root.RootController
import com.jalberix.wialon.presentation.support.RecyclerSelector
import com.jalberix.wialon.presentation.support.TimeUtils
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.views.IconImageView

/** Nothing to restore: a recreated view loads its tab anew. */
class NotificationsState : ViewState<NotificationContract.ContractView> {
    override fun apply(view: NotificationContract.ContractView, retained: Boolean) {}
}

/**
 * The notifications tab: chips of the messages' names (the all chip first when there are several),
 * the list, newest first, with more loaded at its end. A swipe removes a message; the delete button
 * removes all of the chip's messages, or all but those selected with a long press.
 */
class NotificationsController(args: Bundle) :
    BaseViewStateController<NotificationContract.ContractView, NotificationContract.Presenter, NotificationsState>(args),
    NotificationContract.ContractView, RootController.RootChild {

    /** nameFromSystemNotification: the name whose chip a tapped system notification opens. */
    constructor(nameFromSystemNotification: String? = null) : this(Bundle().apply { putString(NAME, nameFromSystemNotification) })

    /**
     * Set in onCreateView; any method that uses it before then throws.
     */
    private lateinit var notificationsAdapter: NotificationsAdapter
    /**
     * The chip texts in chip order. A chip's id is its index in this list, and "" stands for the
     * all chip when that chip is present.
     */
    private var chipNames = listOf<String>()
    /**
     * The selected chip's name, or "" for all. It is sent with page requests and removals, and it
     * is reused when the screen is restored.
     */
    private var tab = ""
    /**
     * Null until the presenter sends it. Rows then show their times relative to it instead of the
     * message's own formatted time.
     */
    private var serverTime: ServerTime? = null
    /** While a chip is selected without asking for its messages. */
    private var silent = false
    /** While the next messages are asked for, or when there are no more. */
    private var loadingNext = false

    override fun createPresenter() = component.notificationPresenter()

    override fun createViewState() = NotificationsState()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_notifications)
        notificationsAdapter = NotificationsAdapter(view.context)
        view.findViewById<View>(R.id.notificationSettingsButton).setOnClickListener { presenter.showNotificationSettings() }
        view.findViewById<View>(R.id.deleteNotificationsButton).setOnClickListener { askDelete() }
        view.findViewById<RecyclerSelector>(R.id.notificationChips).onItemSelectedListener = object : RecyclerSelector.OnItemSelectedListener {
            override fun onItemSelected(itemId: Long) {
                // Ignores a selection made by selectFirstTabWithoutAction, which sets tab and the
                // presenter's tab itself.
                if (silent) return
                // The item id is an index into chipNames, as assigned in showChipsItemsList.
                tab = chipNames[itemId.toInt()]
                presenter.setCurrentSelectedTab(tab)
                presenter.onTabClicked(tab)
            }
        }
        view.findViewById<RecyclerView>(R.id.notificationsRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = notificationsAdapter
            ItemTouchHelper(SwipeToDeleteCallback(notificationsAdapter)).attachToRecyclerView(this)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Asks for the next page only when the list is not empty and cannot scroll
                    // further down (canScrollVertically(1) is false). onScrolled can fire many
                    // times at the bottom, so the flag limits this to one request until
                    // showNotificationList or showNextNotifications answers.
                    if (loadingNext || notificationsAdapter.itemCount == 0 || recyclerView.canScrollVertically(1)) return
                    loadingNext = true
                    presenter.onListScrolledToBottom(tab)
                }
            })
        }
        return view
    }

    /**
     * A fresh screen records the visit, then starts with the name from the system notification, or
     * with null when there was none.
     */
    override fun onNewViewStateInstance() {
        presenter.trackScreen()
        presenter.start(args.getString(NAME))
    }

    /**
     * A restored screen starts again on the chip it last showed. For the all chip, "" becomes
     * null, so the presenter chooses the chip.
     */
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) = presenter.start(tab.ifEmpty { null })

    /**
     * A String parameter opens that name's chip; any other value, or null, starts with no name.
     */
    override fun applyParam(param: Any?) = presenter.start(param as? String)

    override fun update(isActive: Boolean) {}

    /**
     * Looks the selector up each time; view!! throws when no view exists.
     */
    private fun chips() = view!!.findViewById<RecyclerSelector>(R.id.notificationChips)

    override fun showChipsItemsList(names: List<String>) {
        // For example, names [A, B] become ["", A, B] with the all chip first, while a single name
        // [A] stays [A], so one name never gets an all chip.
        chipNames = if (names.size > 1) listOf("") + names else names
        chips().clearItems()
        // The empty name is shown as the localized all label, and the ids 0, 1, 2 and so on follow
        // the list order.
        chipNames.forEachIndexed { i, name -> chips().addItem(i.toLong(), name.ifEmpty { resources!!.getString(R.string.notifications_all) }) }
        setVisible(true, chips())
    }

    override fun selectFirstChip() = chips().selectItem(0)

    /**
     * A name that is not among the chips selects nothing.
     */
    override fun selectChipWithName(name: String) = chipNames.indexOf(name).let { if (it >= 0) chips().selectItem(it.toLong()) }

    override fun selectFirstTabWithoutAction(name: String) {
        // silent only covers a listener call made during selectChipWithName itself. A call made
        // later still loads messages.
        silent = true
        selectChipWithName(name)
        silent = false
        tab = name
        presenter.setCurrentSelectedTab(name)
    }

    override fun hideChips() = setVisible(false, chips())

    override fun showBadges(names: List<String>?) = chips().updateBadges(names)

    override fun showNoNotificationsFound() {
        // Empties the adapter as well, so no stale rows remain under the empty text.
        notificationsAdapter.set(emptyList())
        setVisible(true, view!!.findViewById(R.id.noNotificationsTextView))
    }

    override fun hideNoNotificationsFound() = setVisible(false, view!!.findViewById(R.id.noNotificationsTextView))

    override fun showProgressBar(show: Boolean) = setVisible(show, view!!.findViewById(R.id.progressBar))

    override fun showNotificationList(notifications: List<NotificationMessage>) {
        // A fresh list reopens paging.
        loadingNext = false
        notificationsAdapter.set(notifications)
    }

    override fun showNextNotifications(notifications: List<NotificationMessage>) {
        notificationsAdapter.set(notificationsAdapter.items + notifications)
        // A non-empty page allows the next request. An empty page leaves the flag true, so no more
        // pages are asked for until showNotificationList resets it.
        loadingNext = notifications.isEmpty()
    }

    override fun addNewNotifications(notifications: List<NotificationMessage>) {
        // An empty batch changes nothing, and the no-messages text stays as it is.
        if (notifications.isEmpty()) return
        hideNoNotificationsFound()
        // New messages come first, so for duplicates (as equals decides) distinct keeps the new
        // copy, and the result is then sorted newest first. For example, shown [t=5, t=3] plus new
        // [t=7, t=5] gives [7, 5, 3].
        notificationsAdapter.set((notifications + notificationsAdapter.items).distinct().sortedByDescending { it.time })
    }

    override fun setServerTime(serverTime: ServerTime) {
        this.serverTime = serverTime
        // Rebinds every row so that the times are formatted again against the new server time.
        notificationsAdapter.notifyDataSetChanged()
    }

    /** All of the chip's messages, or all but the selected ones, are removed; then the chips are told anew. */
    private fun askDelete() {
        // Gives the selected messages in list order; set() has already dropped any selected
        // message that is no longer listed.
        val selected = notificationsAdapter.items.filter { it in notificationsAdapter.selected }
        // The all-but-selected choice is offered only when something is selected, so which is 0
        // for delete all and 1 for keep selected.
        val actions = listOf(R.string.notifications_delete_all, R.string.notifications_delete_all_but_selected).take(if (selected.isEmpty()) 1 else 2)
        AlertDialog.Builder(activity).setItems(actions.map { resources!!.getString(it) }.toTypedArray()) { _, which ->
            val ids = selected.map { it.time to it.unit!!.id }
            when {
                // Four cases. Delete all on the all chip, or on a named chip. Otherwise keep the
                // selected messages, either across all messages or within the chip. The pairs need
                // every selected message to have a unit.
                which == 0 && tab.isEmpty() -> presenter.markAllNotificationsAsRemoved()
                which == 0 -> presenter.markNotificationsAsRemovedByName(tab)
                tab.isEmpty() -> presenter.markAllNotificationsAsRemovedExcept(ids)
                else -> presenter.markNotificationsAsRemovedByNameExcept(tab, ids)
            }
            // Updates the list at once rather than waiting for the presenter: it is empty after
            // delete all, and otherwise holds only the kept selection.
            notificationsAdapter.set(if (which == 0) emptyList() else selected)
            // Posted so that the presenter's chip check runs after this click and the list update
            // have been handled.
            view?.post { presenter.checkChipsAfterNotificationRemove() }
        }.show()
    }

    /**
     * An inner class, so rows can reach the controller's presenter and serverTime.
     */
    inner class NotificationsAdapter(val context: Context) : RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {

        /**
         * Always replaced as a whole, never changed in place. showNextNotifications and
         * addNewNotifications read it to build the next list.
         */
        var items = listOf<NotificationMessage>()
            private set
        /**
         * The messages chosen by long press; set() drops those that are no longer listed.
         */
        val selected = mutableSetOf<NotificationMessage>()

        fun set(items: List<NotificationMessage>) {
            this.items = items
            selected.retainAll(items)
            notifyDataSetChanged()
        }

        /** A swiped message is removed; the chips are told anew once the list is empty. */
        fun deleteSingleItem(position: Int) {
            val message = items[position]
            // Removes the first element equal to the message and keeps the other rows' positions,
            // so notifyItemRemoved can animate just that row.
            items = items - message
            notifyItemRemoved(position)
            // The presenter gets the message as a (time, unit id) pair; the message's unit must
            // not be null.
            presenter.markNotificationsAsRemoved(listOf(message.time to message.unit!!.id))
            // Posted so that the chip check runs after the current swipe handling has finished.
            if (items.isEmpty()) view?.post { presenter.checkChipsAfterNotificationRemove() }
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent._inflate(R.layout.item_notification))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(items[position])

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

            fun bind(message: NotificationMessage) {
                v.findViewById<IconImageView>(R.id.notificationUnitIcon).setIconUrl(message.unit?.iconUrl)
                v.findViewById<TextView>(R.id.notificationUnitName).text = message.unit?.name
                v.findViewById<TextView>(R.id.notificationName).text = message.notificationName
                v.findViewById<TextView>(R.id.notificationText).text = message.text
                v.findViewById<TextView>(R.id.notificationTime).text =
                    serverTime?.let { TimeUtils.formatToYesterdayOrToday(context, message.time, it) } ?: message.formattedTime
                // Set on every bind because row views are recycled and may still carry another
                // message's state.
                v.isActivated = message in selected
                v.setOnClickListener { presenter.onItemClicked(message) }
                v.setOnLongClickListener {
                    // Toggles the selection: remove returns false for a message that was not
                    // selected, which is then added. Returning true consumes the long press, so no
                    // click follows it.
                    if (!selected.remove(message)) selected += message
                    v.isActivated = message in selected
                    true
                }
            }
        }
    }

    companion object {
        /**
         * The Bundle key under which the secondary constructor stores the name from the system
         * notification.
         */
        private const val NAME = "nameFromSystemNotification"
    }
}
