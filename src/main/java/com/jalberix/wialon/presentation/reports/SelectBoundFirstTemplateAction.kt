/*
 * Selects the first given template on the view; run throws NoSuchElementException if the list is
 * empty.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal class SelectBoundFirstTemplateAction(private val bindTemplates: List<TemplateModel>) :
    MvpBasePresenter.ViewAction<ReportsContract.ContractView> {

    override fun run(view: ReportsContract.ContractView) {
        view.selectTemplate(bindTemplates.first())
    }
}
