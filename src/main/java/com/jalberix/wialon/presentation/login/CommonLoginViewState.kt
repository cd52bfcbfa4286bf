/*
 * Satisfies Mosby's ViewState with an apply that ignores both the view and the retained flag.
 */
package com.jalberix.wialon.presentation.login

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

/**
 * The screen holds nothing of its own; its account list keeps its state.
 */
class CommonLoginViewState : ViewState<CommonLoginContract.ContractView> {
    override fun apply(view: CommonLoginContract.ContractView, retained: Boolean) {}
}
