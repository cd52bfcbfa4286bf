/*
 * Stores nothing, so restoring the view runs no code here.
 */
package com.jalberix.wialon.presentation.main.groups

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/**
 * The groups stay in the controller's adapter, so there is nothing to apply.
 */
class GroupsState : ViewState<GroupsContract.ContractView> {
    override fun apply(view: GroupsContract.ContractView, retained: Boolean) {}
}
