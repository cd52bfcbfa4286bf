/*
 * Shows a searchable list of report templates and hands the tapped one back to the controller that
 * opened it. Each attach starts a load and shows a progress bar until the presenter answers. The
 * answer is fed into a filterable adapter that the search field narrows by text. A tap in a row
 * calls the target controller's templateChanged and pops this screen. The previously chosen
 * template is kept in the args bundle so that its row still shows a check after recreation.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.FilterableRecyclerAdapter
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.views.SearchView
import kotlinx.android.synthetic.main.controller_reports_items.view.*
import kotlinx.android.synthetic.main.item_report_object.view.*

/**
 * The report templates to choose from; the chosen one goes to the target controller.
 */
class TemplatesController<T> : BaseController<TemplatesContract.ContractView, TemplatesContract.Presenter>,
    TemplatesContract.ContractView
        where T : Controller, T : TemplatesController.TemplatesListener {

    // The opening controller implements this to receive the chosen template.
    interface TemplatesListener {
        fun templateChanged(currentTemplate: TemplateModel)
    }

    // Used only to decide which row gets the check mark.
    private var selectedTemplate: TemplateModel? = null
    private val templatesAdapter = TemplatesAdapter()

    // Recreation path: only the selected template is read back from args, and targetController is
    // not set here.
    constructor(args: Bundle) : super(args) {
        selectedTemplate = args.getParcelable("selectedTemplate")
    }

    // Putting the template into args lets the Bundle constructor restore it. Making the listener
    // the target controller is what lets a row click reach it.
    constructor(selectedTemplate: TemplateModel?, selectedItem: ItemModel?, listener: T) {
        this.selectedTemplate = selectedTemplate
        args.putParcelable("selectedTemplate", selectedTemplate)
        targetController = listener
    }

    override fun createPresenter() = component.templatesPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_reports_items, container, false)
        view.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        view.toolbar.setTitle(R.string.report_template)
        view.recyclerView.layoutManager = LinearLayoutManager(view.context)
        view.recyclerView.adapter = templatesAdapter
        view.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            // Every query change refilters the adapter; the matching rule belongs to
            // FilterableRecyclerAdapter.
            override fun onQueryTextChanged(query: String) = templatesAdapter.filter.filter(query)
        })
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        showProgressBar(true)
        // The load runs on every attach, so coming back to this screen refreshes the list.
        presenter.loadTemplates()
    }

    // A failure looks the same as an empty result: the no-objects text is shown and the progress
    // bar is hidden.
    override fun onFailure() = onTemplatesLoaded(emptyList())

    override fun onTemplatesLoaded(templates: List<TemplateModel>) {
        templatesAdapter.setData(templates)
        // The empty text depends only on the loaded list. A search that hides every row does not
        // show it.
        view?.noObjectsTextView?.let { setVisible(templates.isEmpty(), it) }
        showProgressBar(false)
    }

    // The progress bar and the list are shown one at a time, never both. Nothing happens when
    // there is no view.
    private fun showProgressBar(show: Boolean) {
        view?.let {
            setVisible(show, it.progressBar)
            setVisible(!show, it.recyclerView)
        }
    }

    inner class TemplatesAdapter : FilterableRecyclerAdapter<TemplatesAdapter.ViewHolder, TemplateModel>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent._inflate(R.layout.item_report_object))

        inner class ViewHolder(val v: View) : RecyclerView.ViewHolder(v), Bindable<TemplateModel> {
            lateinit var template: TemplateModel

            init {
                v.unitIconImageView.gone()
                // The click uses the template bound last to this holder. The cast relies on the
                // target set by the second constructor. The keyboard is hidden before the screen
                // is popped.
                v.setOnClickListener {
                    hideKeyboard()
                    (targetController as TemplatesListener).templateChanged(template)
                    router.popController(this@TemplatesController)
                }
            }

            override fun bind(item: TemplateModel, position: Int) {
                template = item
                // A row is checked only when both id and resourceId match the selected template.
                // With no selection, the comparisons against null are false and no row is checked.
                setVisible(item.id == selectedTemplate?.id && item.resourceId == selectedTemplate?.resourceId, v.checkImageView)
                v.unitNameTextView.text = item.name
            }
        }
    }
}
