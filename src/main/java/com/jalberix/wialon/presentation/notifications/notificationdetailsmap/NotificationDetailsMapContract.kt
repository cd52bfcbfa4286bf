/*
 * The MVP contract for showing a message's place on the map. The injectable presenter has no
 * logic. On restore, the view state only calls onRestored, so any redrawing after a restore is
 * left to the view.
 */
package com.jalberix.wialon.presentation.notifications.notificationdetailsmap

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState
import com.jalberix.wialon.presentation.BaseMvpView
import javax.inject.Inject

/** A message's details with its place on the map: the screen shows what it is given. */
object NotificationDetailsMapContract {
    interface ContractView : BaseMvpView {
        fun onRestored()
    }

    interface Presenter : MvpPresenter<ContractView>
}

class NotificationDetailsMapState : ViewState<NotificationDetailsMapContract.ContractView> {
    override fun apply(view: NotificationDetailsMapContract.ContractView, retained: Boolean) = view.onRestored()
}

class NotificationDetailsMapPresenter @Inject constructor() :
    MvpBasePresenter<NotificationDetailsMapContract.ContractView>(), NotificationDetailsMapContract.Presenter
