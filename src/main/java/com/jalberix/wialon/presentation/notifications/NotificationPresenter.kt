/*
 * Drives the notifications screen by calling domain use cases and pushing their results to the
 * attached view. start runs a fixed chain: refresh all messages, load notification names, load
 * server time, load unread names, then handleData draws chips and the list. Each step begins from
 * the previous step's success branch, and an empty left branch drops errors, so a failed step ends
 * the chain. allNotifications is an in-memory copy of the all tab that removals clear and
 * new-message events extend. notificationNames feeds the chips, and unreadNotificationNames feeds
 * the badges. onAttach re-runs either the selected tab or the full load after session restore or
 * reconnection.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone
import com.jalberix.wialon.domain.interactor.notifications.GetAllNotificationNames
import com.jalberix.wialon.domain.interactor.notifications.GetNewNotificationMessages
import com.jalberix.wialon.domain.interactor.notifications.GetNextNotificationMessages
import com.jalberix.wialon.domain.interactor.notifications.GetUnreadNotificationNames
import com.jalberix.wialon.domain.interactor.notifications.MarkAllNotificationMessagesAsRead
import com.jalberix.wialon.domain.interactor.notifications.MarkNotificationsRemoved
import com.jalberix.wialon.domain.interactor.notifications.MarkNotificationsRemovedExcept
import com.jalberix.wialon.domain.interactor.notifications.RefreshNotificationMessages
import com.jalberix.wialon.e
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import javax.inject.Inject

/**
 * The subscriber goes to the base presenter, which backs subscribe and setOnSessionRestored. Every
 * other dependency is a use case or the navigator, configured with params and run with execute; an
 * empty execute block ignores the result.
 */
class NotificationPresenter @Inject constructor(
    subscriber: EventSubscriber,
    private val navigator: AppNavigator,
    private val refreshNotificationMessages: RefreshNotificationMessages,
    private val getNextNotificationMessages: GetNextNotificationMessages,
    private val getServerTimeWithZone: GetServerTimeWithZone,
    private val getAllNotificationNames: GetAllNotificationNames,
    private val getNewNotificationMessages: GetNewNotificationMessages,
    private val markAllNotificationMessagesAsRead: MarkAllNotificationMessagesAsRead,
    private val markNotificationsRemoved: MarkNotificationsRemoved,
    private val markNotificationsRemovedExcept: MarkNotificationsRemovedExcept,
    private val getUnreadNotificationNames: GetUnreadNotificationNames,
    private val analyticsTrackScreen: AnalyticsTrackScreen,
    private val analyticsPostEvent: AnalyticsPostEvent
) : BaseMvpPresenter<NotificationContract.ContractView>(subscriber), NotificationContract.Presenter {

    /**
     * Set only by the view. onAttach reads it to choose what to reload, the new-message handler
     * reads it to filter, and updateBadges reads it to hide the current tab's badge.
     */
    private var currentSelectedTabName: String? = null
    /**
     * Held only until handleData selects its chip and clears it, so later reloads from onAttach
     * take the bottom-nav path.
     */
    private var nameFromSystemNotification: String? = null
    /**
     * getBadges and updateNameListIfNeeded dereference this with !!, so the names load in start
     * must have succeeded before they run.
     */
    private var notificationNames: List<String>? = null
    private var unreadNotificationNames: MutableList<String>? = null
    /**
     * Null until the first refresh succeeds. Bulk removals clear it, so the next all-tab click
     * reloads from refreshNotificationMessages instead of showing stale data.
     */
    private var allNotifications: MutableList<NotificationMessage>? = null

    companion object {
        /**
         * Passed wherever a tab name is expected (use case params, tab selection, badge list) to
         * stand for the all tab.
         */
        private const val TAB_SHOW_ALL = ""
        /**
         * Page size requested from getNextNotificationMessages on each scroll to the bottom.
         */
        private const val LOAD_NEXT_NOTIFICATIONS_COUNT = 10
    }

    override fun trackScreen() {
        analyticsTrackScreen
            .params("path_notifications")
            .execute {}
    }

    /**
     * Only stores the name; nothing is reloaded here.
     */
    override fun setCurrentSelectedTab(tabName: String) {
        currentSelectedTabName = tabName
    }

    /**
     * Each pair is (time, unit id). For the pair (100, 5), every cached message with time 100 from
     * unit 5 is dropped locally, and the same pairs then go to markNotificationsRemoved.
     */
    override fun markNotificationsAsRemoved(ids: List<Pair<Long, Long>>) {
        ids.forEach { id -> allNotifications?.removeAll { notification -> notification.time == id.first && notification.unit!!.id == id.second } }

        markNotificationsRemoved
            .params(ids)
            .execute {}
    }

    /**
     * The ids are the messages to keep and are only passed to the use case. The local cache is
     * cleared entirely, so the all tab reloads on its next click.
     */
    override fun markAllNotificationsAsRemovedExcept(ids: List<Pair<Long, Long>>) {
        val removedNotifications = mutableListOf<NotificationMessage>()
        ids.forEach { id ->
            val matching = allNotifications?.filter { notification -> notification.time == id.first && notification.unit!!.id == id.second }
            if (matching != null) removedNotifications.addAll(matching)
        }
        allNotifications?.clear()

        markNotificationsRemovedExcept
            .params(ids)
            .execute {}
    }

    /**
     * Restricted to selectedName on the use case side. Locally the whole cache is cleared, not
     * only that name's messages.
     */
    override fun markNotificationsAsRemovedByNameExcept(selectedName: String, ids: List<Pair<Long, Long>>) {
        val removedNotifications = mutableListOf<NotificationMessage>()
        ids.forEach { id ->
            val matching = allNotifications?.filter { notification ->
                notification.notificationName == selectedName && notification.time == id.first && notification.unit!!.id == id.second
            }
            if (matching != null) removedNotifications.addAll(matching)
        }
        allNotifications?.clear()

        markNotificationsRemovedExcept
            .params(ids, selectedName)
            .execute {}
    }

    /**
     * Calls the same use case as markAllNotificationsAsRemoved but with false and a name instead
     * of true and no name.
     */
    override fun markNotificationsAsRemovedByName(notificationName: String) {
        allNotifications?.clear()

        markNotificationsRemoved.params(null, false, notificationName)
            .execute {}
    }

    /**
     * Stores names in server order. sortedWith returns a sorted copy for the chips, leaving
     * notificationNames itself unsorted. An empty result shows the empty state and hides the
     * chips.
     */
    override fun checkChipsAfterNotificationRemove() {
        getAllNotificationNames.execute { result ->
            result.either({}) { names ->
                notificationNames = names
                ifViewAttached { view ->
                    if (!notificationNames.isNullOrEmpty()) {
                        view.showChipsItemsList(notificationNames!!.sortedWith(compareBy(NaturalOrderComparator()) { it }))
                        view.selectFirstChip()
                    } else {
                        view.showNoNotificationsFound()
                        view.hideChips()
                    }
                }
            }
        }
    }

    override fun markAllNotificationsAsRemoved() {
        allNotifications?.clear()
        markNotificationsRemoved
            .params(null, true)
            .execute {}
    }

    /**
     * Draws the chips like checkChipsAfterNotificationRemove but selects none. It stops the
     * progress bar in both branches.
     */
    private fun handleNotificationNames() {
        ifViewAttached { view ->
            if (!notificationNames.isNullOrEmpty()) {
                view.showChipsItemsList(notificationNames!!.sortedWith(compareBy(NaturalOrderComparator()) { it }))
                view.showProgressBar(false)
            } else {
                view.showNoNotificationsFound()
                view.showProgressBar(false)
                view.hideChips()
            }
        }
    }

    private fun handleData() {
        // A null name marks the bottom-nav path and a non-empty name the system-notification path.
        // A name that is present but empty matches neither branch, so only the chips are drawn.
        val cameFromBottomNav = nameFromSystemNotification == null
        val cameFromSystemNotification = !nameFromSystemNotification.isNullOrEmpty()

        ifViewAttached { view ->
            handleNotificationNames()

            if (cameFromBottomNav) {
                if (!allNotifications.isNullOrEmpty()) {
                    view.hideNoNotificationsFound()
                    view.showNotificationList(allNotifications!!)

                    // With exactly one name, that name's tab is selected. Otherwise the all tab
                    // is, since the full cached list is what is being shown.
                    if (notificationNames?.size == 1) {
                        view.selectFirstTabWithoutAction(notificationNames!![0])
                    } else {
                        view.selectFirstTabWithoutAction(TAB_SHOW_ALL)
                    }

                    // The full list is on screen, so all tabs are marked read. The result is
                    // ignored and no badge refresh follows here.
                    markAllNotificationMessagesAsRead
                        .params(TAB_SHOW_ALL)
                        .execute {}
                    view.showProgressBar(false)
                } else {
                    view.selectFirstTabWithoutAction(TAB_SHOW_ALL)
                    view.showNoNotificationsFound()
                    view.showProgressBar(false)
                }
            }
            if (cameFromSystemNotification) {
                // Selecting the chip is left to the view, which presumably loads that tab. The
                // name is cleared right after so it is applied only once.
                view.selectChipWithName(nameFromSystemNotification!!)
                this.nameFromSystemNotification = null
                view.showProgressBar(false)
            }
        }
    }

    /**
     * Progress stays visible until handleData or handleNotificationNames hides it at the end of
     * the chain.
     */
    override fun start(nameFromSystemNotification: String?) {
        this.nameFromSystemNotification = nameFromSystemNotification
        ifViewAttached { view -> view.showProgressBar(true) }

        refreshNotificationMessages
            .params(TAB_SHOW_ALL)
            .execute { result ->
                result.either({}) { notifications ->
                    allNotifications = notifications.toMutableList()
                    getAllNotificationNames()
                }
            }
    }

    private fun getAllNotificationNames() {
        getAllNotificationNames.execute { result ->
            result.either({}) { names ->
                notificationNames = names
                getServerTimeWithTimezone()
            }
        }
    }

    /**
     * The server time reaches the view before any list is drawn. The chain continues only if a
     * view is attached when the time arrives.
     */
    private fun getServerTimeWithTimezone() {
        getServerTimeWithZone.execute { result ->
            result.either({}) { time ->
                ifViewAttached { view ->
                    view.setServerTime(time)
                    getUnreadNotificationNames()
                }
            }
        }
    }

    /**
     * Stores the raw unread names with no all-tab entry, unlike getBadges, then finishes the chain
     * in handleData.
     */
    private fun getUnreadNotificationNames() {
        getUnreadNotificationNames.execute { result ->
            result.either({}) { names ->
                unreadNotificationNames = names.toMutableList()
                handleData()
            }
        }
    }

    /**
     * New pages are appended by the view and are not added to allNotifications. The tab is then
     * marked read without a badge refresh.
     */
    override fun onListScrolledToBottom(notificationName: String) {
        getNextNotificationMessages
            .params(notificationName, LOAD_NEXT_NOTIFICATIONS_COUNT)
            .execute { result ->
                result.either({}) { nextNotifications ->
                    ifViewAttached { view ->
                        e("messages loaded")
                        view.showNextNotifications(nextNotifications)
                        markAllNotificationMessagesAsRead
                            .params(notificationName)
                            .execute {}
                    }
                }
            }
    }

    override fun onTabClicked(notificationName: String) {
        analyticsPostEvent.params(AnalyticsEvent("path_notifications_filter")).execute {}

        // Only the all tab with a non-empty cache is served without a network call. Other tabs,
        // and an empty or cleared cache, fall through to a refresh.
        if (notificationName == TAB_SHOW_ALL && !allNotifications.isNullOrEmpty()) {

            ifViewAttached { view ->
                view.hideNoNotificationsFound()
                view.showNotificationList(allNotifications!!)
                markAllNotificationMessagesAsRead
                    .params(notificationName)
                    .execute { result -> result.either({}) { getBadges() } }
            }
            return
        }

        if (notificationName == TAB_SHOW_ALL) ifViewAttached { view -> view.showProgressBar(true) }
        // Per-tab results are shown but not stored, so allNotifications keeps only the full list.
        // Read-marking and badges run only when something was shown.
        refreshNotificationMessages
            .params(notificationName)
            .execute { result ->
                result.either({}) { notifications ->
                    ifViewAttached { view ->
                        if (notifications.isEmpty()) {
                            view.showNoNotificationsFound()
                        } else {
                            view.hideNoNotificationsFound()
                            view.showNotificationList(notifications)
                            markAllNotificationMessagesAsRead
                                .params(notificationName)
                                .execute { result -> result.either({}) { getBadges() } }
                        }
                        view.showProgressBar(false)
                    }
                }
            }
    }


    /**
     * Both handlers use the same rule: a null or empty selected tab runs the full start with any
     * pending system-notification name, otherwise that tab is reloaded.
     */
    override fun onAttach() {
        setOnSessionRestored {
            if (!currentSelectedTabName.isNullOrEmpty()) {
                onTabClicked(currentSelectedTabName!!)
            } else {
                start(nameFromSystemNotification)
            }
        }

        subscribe(Event.CONNECTIVITY_RESTORED) {
            if (!currentSelectedTabName.isNullOrEmpty()) {
                onTabClicked(currentSelectedTabName!!)
            } else {
                start(nameFromSystemNotification)
            }
        }

        subscribe(Event.NEW_NOTIFICATION_MESSAGE_RECEIVED) {
            getNewNotificationMessages.execute { result ->
                result.either({}) { newNotifications ->
                    ifViewAttached { view ->
                        if (allNotifications.isNullOrEmpty()) {
                            // With no cache there is nothing to merge into, so a full start(null)
                            // runs instead.
                            start(null)
                        } else {
                            allNotifications?.addAll(newNotifications)
                            // Merged messages are re-sorted newest first by time. Equal times keep
                            // their insertion order because the sort is stable.
                            allNotifications?.sortByDescending { it.time }

                            updateNameListIfNeeded(newNotifications)

                            if (currentSelectedTabName.isNullOrEmpty()) {
                                view.addNewNotifications(newNotifications)
                            } else {
                                // Only messages belonging to the selected tab are pushed to the
                                // view. The cache still receives all of them.
                                view.addNewNotifications(newNotifications.filter { message -> message.notificationName == currentSelectedTabName })
                            }

                            // A null tab falls back to TAB_SHOW_ALL.
                            markAllNotificationMessagesAsRead.params(currentSelectedTabName ?: TAB_SHOW_ALL)
                                .execute { result -> result.either({}) { getBadges() } }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds names not yet known, re-sorts them naturally and redraws the chips. The current chip is
     * selected again because redrawing the list resets the selection; with no tab selected yet,
     * the all tab is. This needs notificationNames to be set.
     */
    private fun updateNameListIfNeeded(newNotifications: List<NotificationMessage>) {
        val names = mutableListOf<String>()
        newNotifications.forEach { notification ->
            if (!notificationNames!!.contains(notification.notificationName)) {
                names.add(notification.notificationName)
            }
        }
        // When no names are new, chips and badges stay untouched here. Badges are still refreshed
        // by the read-marking callback in the caller.
        if (names.isEmpty()) return

        // Example: known names [A, B] and a new message named C give [A, B, C], ordered by
        // NaturalOrderComparator and stored sorted.
        notificationNames = (notificationNames?.plus(names))?.sortedWith(compareBy(NaturalOrderComparator()) { it })
        getBadges()
        ifViewAttached { view ->
            view.showChipsItemsList(notificationNames!!)
            view.selectChipWithName(currentSelectedTabName ?: TAB_SHOW_ALL)
        }
    }

    /**
     * With more than one name and any unread, the all-tab entry is put first so the all chip gets
     * a badge too. For names [A, B] and unread [B] the result is [TAB_SHOW_ALL, B]. With one name,
     * the unread list is used as is.
     */
    private fun getBadges() {
        getUnreadNotificationNames.execute { result ->
            result.either({}) { names ->
                unreadNotificationNames = if (notificationNames!!.size > 1 && !names.isNullOrEmpty()) {
                    val unreadNames = mutableListOf(TAB_SHOW_ALL)
                    unreadNames.addAll(names)
                    unreadNames
                } else {
                    names.toMutableList()
                }
                updateBadges(unreadNotificationNames)
            }
        }
    }

    /**
     * The tab being viewed gets no badge. With the current tab B and list [TAB_SHOW_ALL, B], only
     * [TAB_SHOW_ALL] is shown.
     */
    private fun updateBadges(listOfNames: List<String>?) {
        ifViewAttached { view ->
            val cur: String? = listOfNames?.firstOrNull { it == currentSelectedTabName }
            if (cur != null) {
                // Works on a copy so the stored unread list keeps the current tab. remove drops
                // only the first match.
                val badges = listOfNames!!.toMutableList()
                badges.remove(cur)
                view.showBadges(badges)
            } else {
                view.showBadges(listOfNames)
            }
        }
    }

    override fun onItemClicked(notification: NotificationMessage) {
        // The analytics event is posted before navigation, whichever detail screen opens.
        analyticsPostEvent.params(AnalyticsEvent("path_notifications_view")).execute {}
        // The map screen opens only when both coordinates are present. The unit must be non-null in
        // either branch, or the !! throws.
        if (notification.latitude != null && notification.longitude != null) {
            navigator.showNotificationDetailsMap(
                notification.unit!!.id,
                notification.unit!!.name,
                notification.latitude!!,
                notification.longitude!!,
                notification.notificationName,
                notification.text,
                notification.formattedTime,
                notification.unit!!.iconUrl
            )
        } else {
            navigator.showNotificationDetails(
                notification.unit!!.id,
                notification.unit!!.name,
                notification.notificationName,
                notification.text,
                notification.formattedTime,
                notification.unit!!.iconUrl
            )
        }
    }

    override fun showNotificationSettings() {
        // The analytics event goes out first, then the navigator opens the settings screen.
        analyticsPostEvent.params(AnalyticsEvent("path_notifications_settings")).execute {}
        navigator.showNotificationSettings()
    }
}
