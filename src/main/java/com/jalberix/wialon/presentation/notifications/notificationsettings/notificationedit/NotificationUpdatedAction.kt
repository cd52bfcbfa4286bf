/*
 * Reusable Mosby view action, run by the edit presenter after a successful update, that tells the
 * view the notification was saved.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal object NotificationUpdatedAction : MvpBasePresenter.ViewAction<NotificationEditContract.ContractView> {
    override fun run(view: NotificationEditContract.ContractView) {
        view.notificationUpdated()
    }

}
