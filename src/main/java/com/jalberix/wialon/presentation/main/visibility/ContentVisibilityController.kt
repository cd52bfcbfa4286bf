/*
 * Lists all units or groups with checkboxes, a select-all box and a search field, and saves the
 * checked set from the toolbar menu. Each attach asks the presenter for items. showItems hands the
 * checked ids and then the data to the adapter, and sets the select-all box from the counts. After
 * the adapter's callback, the box follows the single checks. onSaved closes this controller.
 */
package com.jalberix.wialon.presentation.main.visibility

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.support.views.SearchView

/**
 * Chooses the units (or groups) the monitoring lists show.
 */
class ContentVisibilityController(args: Bundle) :
    BaseController<ContentVisibilityContract.ContractView, ContentVisibilityContract.Presenter>(args),
    ContentVisibilityContract.ContractView {

    /**
     * Puts the flag in a Bundle so that the args constructor can rebuild the controller.
     */
    constructor(isUnitTab: Boolean) : this(Bundle().apply { putBoolean(IS_UNIT_TAB, isUnitTab) })

    /**
     * True lists units, false lists groups.
     */
    private val isUnits = args.getBoolean(IS_UNIT_TAB)
    /**
     * Held by the controller rather than the view, so a recreated view binds the same adapter.
     */
    private val adapter = ContentVisibilityAdapter().apply { isCheckEnable = true }

    override fun createPresenter() = component.contentVisibilityPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_content_visibility, container, false)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(if (isUnits) R.string.units else R.string.groups)
            setNavigationOnClickListener { activity?.onBackPressed() }
            inflateMenu(R.menu.content_visibility)
            // Any menu item saves, since the item is not checked.
            setOnMenuItemClickListener {
                presenter.save(isUnits, adapter.getCheckedItems())
                true
            }
        }
        val selectAll = view.findViewById<CheckBox>(R.id.selectAllCheckBox)
        // The box is read after the click has toggled it, so every item takes its new state.
        selectAll.setOnClickListener { adapter.selectAll(selectAll.isChecked) }
        // Keeps the box in step when single checks make the list all or not all checked.
        adapter.isAllItemsCheckedListener = object : ContentVisibilityAdapter.IsAllItemsCheckedListener {
            override fun isAllItemsChecked(isAllItemsChecked: Boolean) {
                selectAll.isChecked = isAllItemsChecked
            }
        }
        view.findViewById<SearchView>(R.id.searchView).setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryTextChanged(query: String) = adapter.filter.filter(query)
        })
        view.findViewById<RecyclerView>(R.id.recyclerView).also {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = adapter
        }
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Loads on every attach, so the screen shows the stored choice again.
        presenter.loadItems(isUnits)
    }

    override fun showItems(items: List<ContentVisibilityItem>, checkedIds: List<Long>) {
        adapter.setCheckedIds(checkedIds)
        adapter.setData(items)
        // Example: 5 items with 5 checked ids check the box. The presenter sends all ids when no
        // choice is stored, so that case checks it too.
        view?.findViewById<CheckBox>(R.id.selectAllCheckBox)?.isChecked = checkedIds.size == items.size
    }

    override fun onSaved() {
        router.popController(this)
    }

    companion object {
        private const val IS_UNIT_TAB = "isUnitTab"
    }
}
