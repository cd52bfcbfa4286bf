/*
 * On restore, only tells the view that it was restored; nothing else is kept.
 */
package com.jalberix.wialon.presentation.whatsnew

import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState

class WhatsNewState : ViewState<WhatsNewContract.ContractView> {
    override fun apply(view: WhatsNewContract.ContractView, retained: Boolean) = view.onRestored()
}
