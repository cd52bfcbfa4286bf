/*
 * An empty view and presenter pair: neither side declares a call of its own.
 */
package com.jalberix.wialon.presentation.login

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

interface CommonLoginContract {
    interface ContractView : MvpView
    interface Presenter : MvpPresenter<ContractView>
}
