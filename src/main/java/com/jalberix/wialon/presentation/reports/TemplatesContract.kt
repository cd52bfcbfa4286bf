/*
 * Defines how the template list screen and its presenter talk: the view asks for templates once,
 * and the presenter answers with either the list or a failure.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

object TemplatesContract {

    interface ContractView : MvpView {
        fun onFailure()

        fun onTemplatesLoaded(templates: List<TemplateModel>)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun loadTemplates()
    }
}
