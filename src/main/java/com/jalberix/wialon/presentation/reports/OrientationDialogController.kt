/*
 * Shows a dialog that lets the user choose a report orientation. The current choice arrives
 * through the listener constructor, which also stores it in args, or through the Bundle
 * constructor on recreation. onCreateView preselects the matching radio button. OK reports the
 * checked orientation to the target controller and closes the dialog. Dismiss and a tap on the
 * dialog window close it without notifying anyone.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate
import kotlinx.android.synthetic.main.controller_reports_change_orientation.view.*

class OrientationDialogController<T> : Controller
        where T : Controller, T : OrientationDialogController.TypeListener {

    companion object {
        enum class Orientation(val value: String) {
            LANDSCAPE("landscap"),
            PORTRAIT("portrait");
        }
    }

    // Implemented by the target controller. It is called from the OK button only.
    interface TypeListener {
        fun typeChanged(currentType: Orientation)
    }

    private var selectedType: Orientation = Orientation.LANDSCAPE
    private var radioGroup: RadioGroup? = null

    // Args hold the constant's name, not its value string. A missing key falls back to LANDSCAPE.
    constructor(args: Bundle) : super(args) {
        selectedType =
            Orientation.valueOf(args.getString("selectedType") ?: Orientation.LANDSCAPE.name)
    }

    // Storing the name in args lets the Bundle constructor rebuild the choice when the controller
    // is recreated.
    constructor(selectedType: Orientation, listener: T) {
        this.selectedType = selectedType
        this.args.putString("selectedType", selectedType.name)
        targetController = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?
    ): View {

        val view = container._inflate(R.layout.controller_reports_change_orientation)

        // LANDSCAPE maps to albumRadioButton. The OK handler below uses the same mapping in
        // reverse.
        when (selectedType) {
            Orientation.LANDSCAPE -> view.radio_group.check(R.id.albumRadioButton)
            Orientation.PORTRAIT -> view.radio_group.check(R.id.portraitRadioButton)
        }

        view.btn_ok.setOnClickListener {
            // If neither button is checked, no callback fires, but the dialog still pops.
            when (view.radio_group.checkedRadioButtonId) {
                R.id.portraitRadioButton -> {
                    (targetController as TypeListener).typeChanged(Orientation.PORTRAIT)
                }
                R.id.albumRadioButton -> {
                    (targetController as TypeListener).typeChanged(Orientation.LANDSCAPE)
                }
            }

            router.popController(this)
        }

        view.btn_dismiss.setOnClickListener {
            router.popController(this)
        }

        // A tap on dialog_window closes the dialog the same way as dismiss, so the target sees no
        // change.
        view.dialog_window.setOnClickListener {
            router.popController(this)
        }

        radioGroup = view.radio_group
        return view
    }
}
