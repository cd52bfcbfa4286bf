/*
 * Declares the MVP pair for the commands list of selected units: the presenter loads the rows and
 * runs a command, and the view shows the rows and the outcome of a command sent directly.
 */
package com.jalberix.wialon.presentation.commands

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

interface CommandsListContract {

    interface ContractView : MvpView {
        fun updatedCommands(commands: List<CommandItemModel>)
        fun showSuccessDialog()
        fun showErrorDialog()
    }

    interface Presenter : MvpPresenter<ContractView> {
        /** The commands that any of the units takes. */
        fun getCommands(unitIds: LongArray)

        /** Sends the command to the units, or first opens its parameters when it has some. */
        fun showCommand(ids: LongArray, name: String)
    }
}
