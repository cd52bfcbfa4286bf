/*
 * Declares the Mosby view and presenter types of the active-screen settings dialog; neither adds a
 * method.
 */
package com.jalberix.wialon.presentation.settings.activescreensettings

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

interface ActiveScreenSettingsContract {
    interface ContractView : MvpView
    interface Presenter : MvpPresenter<ContractView>
}
