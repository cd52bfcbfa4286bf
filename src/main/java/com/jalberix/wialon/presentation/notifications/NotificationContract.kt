/*
 * The MVP contract of the notifications screen. The presenter is started, possibly with a name
 * taken from a system notification. It then reacts to chip taps, scrolling to the bottom, item
 * taps and removals, and it drives the view to show chips, badges, progress and pages of messages.
 */
package com.jalberix.wialon.presentation.notifications

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView

/** The notification messages: chips of their names ("" is all), the list and its removal. */
object NotificationContract {

    interface ContractView : BaseMvpView {
        fun showChipsItemsList(names: List<String>)
        fun selectFirstChip()
        fun selectChipWithName(name: String)
        fun hideChips()
        fun showNoNotificationsFound()
        fun hideNoNotificationsFound()
        fun showProgressBar(show: Boolean)
        fun showNotificationList(notifications: List<NotificationMessage>)
        /**
         * Appends another page to the end of the list. In the controller, an empty page marks the
         * end, and no more pages are requested after it.
         */
        fun showNextNotifications(notifications: List<NotificationMessage>)
        /**
         * Merges newly arrived messages into the shown list, newest first.
         */
        fun addNewNotifications(notifications: List<NotificationMessage>)
        /** Selects the chip without asking for its messages. */
        fun selectFirstTabWithoutAction(name: String)
        fun setServerTime(serverTime: ServerTime)
        /** The names whose chips show a badge; "" is the all chip. */
        fun showBadges(names: List<String>?)
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        fun setCurrentSelectedTab(tabName: String)
        /**
         * A null name lets the presenter choose the first chip. A name selects that chip's
         * messages.
         */
        fun start(nameFromSystemNotification: String?)
        fun onTabClicked(notificationName: String)
        fun onListScrolledToBottom(notificationName: String)
        /**
         * Each pair is a message's time and its unit id, in the order the controller builds them.
         */
        fun markNotificationsAsRemoved(ids: List<Pair<Long, Long>>)
        /**
         * Uses the same (time, unit id) pairs: these messages are kept and every other message is
         * removed.
         */
        fun markAllNotificationsAsRemovedExcept(ids: List<Pair<Long, Long>>)
        fun markNotificationsAsRemovedByNameExcept(selectedName: String, ids: List<Pair<Long, Long>>)
        fun markNotificationsAsRemovedByName(notificationName: String)
        fun markAllNotificationsAsRemoved()
        /**
         * The view calls this after a removal, once its own list has already been updated.
         */
        fun checkChipsAfterNotificationRemove()
        fun onItemClicked(notification: NotificationMessage)
        fun showNotificationSettings()
    }
}
