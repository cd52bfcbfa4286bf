/*
 * Reusable Mosby view action, run by the edit presenter after a successful delete, that tells the
 * view the notification is gone.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal object NotificationDeletedAction : MvpBasePresenter.ViewAction<NotificationEditContract.ContractView> {
    override fun run(view: NotificationEditContract.ContractView) {
        view.notificationDeleted()
    }

}
