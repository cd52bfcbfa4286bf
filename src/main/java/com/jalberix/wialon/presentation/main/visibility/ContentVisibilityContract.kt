/*
 * Pairs a checkable list of units or groups with a presenter that loads it and saves the checked
 * entries; isUnits picks which of the two.
 */
package com.jalberix.wialon.presentation.main.visibility

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

interface ContentVisibilityContract {

    interface ContractView : MvpView {
        fun showItems(items: List<ContentVisibilityItem>, checkedIds: List<Long>)
        fun onSaved()
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun loadItems(isUnits: Boolean)
        /**
         * items maps each item to whether it is checked, and the view gets onSaved once the
         * presenter has an answer.
         */
        fun save(isUnits: Boolean, items: Map<ContentVisibilityItem, Boolean>)
    }
}
