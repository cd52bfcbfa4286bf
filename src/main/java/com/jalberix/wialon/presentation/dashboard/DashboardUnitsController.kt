/*
 * Lists the units of a dashboard card below a toolbar that carries the card's title, and opens a
 * unit full screen on tap. The title and the units live in the args Bundle, so a re-created
 * controller rebuilds the same list. An inline adapter serves that fixed list, which never changes
 * once the view is made.
 */
package com.jalberix.wialon.presentation.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.main.units.UnitController
import com.jalberix.wialon.presentation.main.units.UnitView
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support._inflate

/** The units of a dashboard card, under the card's title. */
class DashboardUnitsController(args: Bundle) : Controller(args) {

    constructor(title: String, units: List<UnitModel>) : this(bundleOf(ARG_TITLE to title, ARG_UNITS to ArrayList(units)))

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        container._inflate(R.layout.controller_dashboard_units).also { view ->
            view.findViewById<Toolbar>(R.id.toolbar).apply {
                title = args.getString(ARG_TITLE)
                setNavigationOnClickListener { activity?.onBackPressed() }
            }
            // A missing list shows an empty screen.
            val units = args.getParcelableArrayList<UnitModel>(ARG_UNITS).orEmpty()
            view.findViewById<RecyclerView>(R.id.recyclerView).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    // Each row is a UnitView built in code; the holder has no fields of its own,
                    // so binding casts itemView back to UnitView.
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(UnitView(parent.context)) {}
                    override fun getItemCount() = units.size
                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = (holder.itemView as UnitView).run {
                        setUnitModel(units[position])
                        // The click reads the bound position, so a row opens the unit it shows;
                        // the hosting activity must be a MainActivity.
                        setOnClickListener { (activity as MainActivity).showFullScreen(UnitController(units[position].id, units[position].name, units[position])) }
                    }
                }
            }
        }

    companion object {
        private const val ARG_TITLE = ".title"
        private const val ARG_UNITS = ".units"
    }
}
