/*
 * An empty MVP contract for the message details screen. The view and the presenter add no methods,
 * the view state restores nothing, and the injectable presenter is a plain MvpBasePresenter with
 * no logic of its own.
 */
package com.jalberix.wialon.presentation.notifications.notificationdetails

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState
import javax.inject.Inject

/** A message's details: the screen shows what it is given, and asks nothing. */
object NotificationDetailsContract {
    interface ContractView : MvpView

    interface Presenter : MvpPresenter<ContractView>
}

class NotificationDetailsState : ViewState<NotificationDetailsContract.ContractView> {
    override fun apply(view: NotificationDetailsContract.ContractView, retained: Boolean) {}
}

class NotificationDetailsPresenter @Inject constructor() :
    MvpBasePresenter<NotificationDetailsContract.ContractView>(), NotificationDetailsContract.Presenter
