/*
 * Declares the what's-new screen's view, which is told when it is restored, and a presenter with
 * no methods of its own.
 */
package com.jalberix.wialon.presentation.whatsnew

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

interface WhatsNewContract {
    interface ContractView : MvpView {
        fun onRestored()
    }

    interface Presenter : MvpPresenter<ContractView>
}
