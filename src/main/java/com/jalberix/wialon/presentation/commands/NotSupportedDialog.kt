/*
 * Shows the names of the units that lack a command, as a controller laid out as a dialog. Only the
 * names go into the args Bundle, so the list survives re-creation from args without the unit
 * objects. If the names are missing, the text is empty.
 */
package com.jalberix.wialon.presentation.commands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.presentation.support._inflate

/**
 * The units that don't take a command, one a line; a tap outside closes it.
 */
class NotSupportedDialog(args: Bundle) : Controller(args) {

    constructor(notSupportedUnits: List<AppUnit>) : this(Bundle().apply {
        putStringArray(ARG_UNITS, notSupportedUnits.map { it.name }.toTypedArray())
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_not_supported)
        view.findViewById<TextView>(R.id.unitsTextView).text = args.getStringArray(ARG_UNITS).orEmpty().joinToString("\n")
        // Popping removes only this dialog controller from its router, so the screen beneath it
        // stays.
        view.findViewById<View>(R.id.dialog_window).setOnClickListener { router.popController(this) }
        return view
    }

    companion object {
        private const val ARG_UNITS = ".arg_units"
    }
}
