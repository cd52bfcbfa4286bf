/*
 * Declares the Mosby view and presenter types of the logout screen, with no methods of their own.
 */
package com.jalberix.wialon.presentation.settings.logout

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

interface LogoutContract {
    interface ContractView : MvpView
    interface Presenter : MvpPresenter<ContractView>
}
