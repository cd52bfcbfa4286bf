/*
 * Gives the logout screen a presenter with nothing beyond Mosby's base view attach and detach.
 */
package com.jalberix.wialon.presentation.settings.logout

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class LogoutPresenter @Inject constructor() : MvpBasePresenter<LogoutContract.ContractView>(), LogoutContract.Presenter
