/*
 * Declares the MVP pair for a command's parameters screen: the presenter fetches a command for a
 * set of units and starts it with its parameters, and the view builds the fields and reports the
 * outcome in a dialog.
 */
package com.jalberix.wialon.presentation.commands

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.wialon.domain.interactor.commands.Command

interface CommandContract {

    interface ContractView : MvpView {
        /** The command's fields to fill in. */
        fun buildUi(command: Command)
        fun showErrorDialog()
        fun showSuccessDialog()
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun getCommand(unitId: LongArray, commandName: String)
        fun startCommand(unitId: LongArray, commandName: String, commandParams: String)
    }
}
