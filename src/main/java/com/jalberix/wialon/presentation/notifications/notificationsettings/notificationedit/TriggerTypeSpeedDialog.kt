/*
 * A Conductor controller shown as a dialog where the user picks a speed trigger type, either
 * "speed" for the fixed option or "speeding_gis" for the road option. The choice is stored in args
 * so the Bundle constructor can restore it. Pressing OK reports the choice to the target
 * controller through TypeListener and then pops the dialog.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate
import kotlinx.android.synthetic.main.controller_notification_change_type_speed.view.*

class TriggerTypeSpeedDialog<T> : Controller

        where T : Controller, T : TriggerTypeSpeedDialog.TypeListener {

    interface TypeListener {
        fun typeChanged(currentType: String)
    }

    private lateinit var radioGroup: RadioGroup
    private var selectedType: String = "speed"

    // Conductor recreates a controller through this constructor, and a missing key falls back to
    // "speed".
    constructor(args: Bundle) : super(args) {
        selectedType = args.getString("selectedType") ?: "speed"
    }

    constructor(selectedType: String, listener: T) : super() {
        this.selectedType = selectedType
        args.putString("selectedType", selectedType)
        // The listener is kept as targetController, and the OK handler casts it back to
        // TypeListener.
        targetController = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_notification_change_type_speed)
        // Any value other than these two leaves the radio group unchecked.
        when(selectedType) {
            "speed" -> view.radio_group.check(R.id.fixedRadioButton)
            "speeding_gis" -> view.radio_group.check(R.id.roadRadioButton)
        }
        view.btn_ok.setOnClickListener {
            // If no button is checked, no callback fires, but the dialog still closes.
            when (view.radio_group.checkedRadioButtonId) {
                R.id.fixedRadioButton -> (targetController as TypeListener).typeChanged("speed")
                R.id.roadRadioButton -> (targetController as TypeListener).typeChanged("speeding_gis")
            }
            router.popController(this@TriggerTypeSpeedDialog)
        }

        view.btn_dismiss.setOnClickListener { router.popController(this@TriggerTypeSpeedDialog) }
        // Tapping the dialog window also closes it without reporting a type.
        view.dialog_window.setOnClickListener { router.popController(this@TriggerTypeSpeedDialog) }
        radioGroup = view.radio_group
        return view
    }
}
