/*
 * The presenter builds a locator link from a time and unit ids; the view has a single callback for
 * both success and failure.
 */
package com.jalberix.wialon.presentation.main

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

interface ShareLocationContract {

    interface ContractView : MvpView {
        /** An empty url tells that no link could be made. */
        fun onLocatorUrlCreated(url: String)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun createLocatorUrl(time: Long, ids: LongArray)
    }
}
