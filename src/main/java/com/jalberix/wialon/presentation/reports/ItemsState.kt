/*
 * A view state whose apply does nothing, whether the view was retained or not.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/** The objects list keeps nothing: it loads them again. */
class ItemsState : ViewState<ItemsContract.ContractView> {
    override fun apply(view: ItemsContract.ContractView, retained: Boolean) {}
}
