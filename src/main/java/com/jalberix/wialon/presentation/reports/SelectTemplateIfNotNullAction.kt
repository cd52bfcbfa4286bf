/*
 * Selects the held template on the view only if it is non-null; a null template makes run do
 * nothing.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal class SelectTemplateIfNotNullAction(private val firstTemplate: TemplateModel?) :
    MvpBasePresenter.ViewAction<ReportsContract.ContractView> {

    override fun run(view: ReportsContract.ContractView) {
        firstTemplate?.let {
            view.selectTemplate(it)
        }
    }
}
