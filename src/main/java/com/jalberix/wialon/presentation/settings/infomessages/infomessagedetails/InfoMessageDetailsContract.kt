/*
 * Pairs the info message details view with its presenter. The view shows the message and takes the
 * server time, and the presenter is started through onAttach.
 */
package com.jalberix.wialon.presentation.settings.infomessages.infomessagedetails

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.BaseMvpView

interface InfoMessageDetailsContract {

    interface ContractView : BaseMvpView {
        fun showMessage()
        fun setServerTime(time: ServerTime)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun onAttach()
    }
}
