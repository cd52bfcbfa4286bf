/*
 * A Mosby view state for the commands list whose apply leaves the given view untouched, retained
 * or not.
 */
package com.jalberix.wialon.presentation.commands

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/**
 * Nothing to give again: the controller's adapter keeps the list for a recreated view.
 */
class CommandsListState : ViewState<CommandsListContract.ContractView> {
    override fun apply(view: CommandsListContract.ContractView, retained: Boolean) {
    }
}
