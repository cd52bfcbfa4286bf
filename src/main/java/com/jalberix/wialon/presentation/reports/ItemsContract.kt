/*
 * Contract of the report objects list: one load per template choice, ending in either
 * onItemsLoaded with the fitting items or onFailure.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

object ItemsContract {

    interface ContractView : MvpView {
        fun onFailure()

        fun onItemsLoaded(items: List<ItemModel>)
    }

    interface Presenter : MvpPresenter<ContractView> {
        /** The objects of the template's type that it fits; units without a template. */
        fun loadItems(template: TemplateModel?)
    }
}
