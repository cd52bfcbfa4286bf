/*
 * Shows an editor for a numeric low/high range and an in-range or out-of-range choice, as a
 * Conductor controller whose target controller receives the result. Values given to the first
 * constructor are also written into the args bundle, so the bundle constructor can rebuild the
 * same state when the controller is recreated. In onCreateView, text listeners show the Done
 * button only while both fields are filled and low is not above high, and focus listeners rewrite
 * a field that breaks that order. Done passes the parsed values and the radio choice to
 * parameterChanged on the target. A lone "-" or "." in either field is read as 0 throughout.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.hideSoftKeyboard
import com.jalberix.wialon.presentation.support.onTextChanged
import com.jalberix.wialon.presentation.support.setVisible
import kotlinx.android.synthetic.main.controller_notification_edit_params_in_messages.view.*

class TriggerTypeParamInMessage<T> :
    Controller where T : Controller, T : TriggerTypeParamInMessage.MessageParameterListener {

    // Defaults that hold only until a constructor runs, and both constructors set all three.
    private var lowLimit = 0.0
    private var highLimit = 100.0
    private var isInRange = true

    constructor(lowLimit: Double, highLimit: Double, isInRange: Boolean, listener: T) : super() {
        this.lowLimit = lowLimit
        this.highLimit = highLimit
        this.isInRange = isInRange
        // These keys must match the ones read in the bundle constructor, because the args bundle
        // survives recreation and the fields do not.
        args.putDouble("lowLimit", lowLimit)
        args.putDouble("highLimit", highLimit)
        args.putBoolean("isInRange", isInRange)
        // The listener is held as the target controller rather than in a field, and the Done
        // handler casts it back to MessageParameterListener.
        targetController = listener
    }

    constructor(args: Bundle) : super(args) {
        lowLimit = args.getDouble("lowLimit")
        highLimit = args.getDouble("highLimit")
        isInRange = args.getBoolean("isInRange")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_notification_edit_params_in_messages)
        view.highValueTextView.setText(highLimit.toString())
        view.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        // Done is hidden while this field is blank. With both fields filled, it is shown only when
        // low <= high: for example, low "-" is read as 0, and with high "5" the check 0 <= 5 shows
        // Done.
        view.lowValueTextView.onTextChanged {
            setVisible(it.isNotBlank(), view.editDone)
            if (it.isNotBlank() && view.highValueTextView.text.isNotBlank()) {
                val highText = view.highValueTextView.text.toString().let { if (it == "-" || it == ".") "0" else it }
                val lowText = view.lowValueTextView.text.toString().let { if (it == "-" || it == ".") "0" else it }
                setVisible(lowText.toDouble() <= highText.toDouble(), view.editDone)
            }
        }
        // Mirrors the low-field check, run when the high value is edited.
        view.highValueTextView.onTextChanged {
            setVisible(it.isNotBlank(), view.editDone)
            if (it.isNotBlank() && view.lowValueTextView.text.isNotBlank()) {
                val highText = view.highValueTextView.text.toString().let { if (it == "-" || it == ".") "0" else it }
                val lowText = view.lowValueTextView.text.toString().let { if (it == "-" || it == ".") "0" else it }
                setVisible(highText.toDouble() >= lowText.toDouble(), view.editDone)
            }
        }
        // On leaving a field, keep low <= high by copying the other value over
        view.highValueTextView.setOnFocusChangeListener { _, gotFocus ->
            if (gotFocus.not()) {
                val highText = view.highValueTextView.text.toString().let { if (it == "-" || it == ".") "0" else it }
                val lowText = view.lowValueTextView.text.toString().let { if (it == "-" || it == ".") "0" else it }
                // An empty high field takes the low text, so both fields end up equal.
                if (view.highValueTextView.text.isEmpty()) view.highValueTextView.setText(view.lowValueTextView.text)
                else if (highText.toDouble() < lowText.toDouble()) view.highValueTextView.setText(view.lowValueTextView.text)
            }
        }
        view.lowValueTextView.setOnFocusChangeListener { _, gotFocus ->
            if (gotFocus.not()) {
                val highText = view.highValueTextView.text.toString().let { if (it == "-" || it == ".") "0" else it }
                val lowText = view.lowValueTextView.text.toString().let { if (it == "-" || it == ".") "0" else it }
                // An empty low field takes the high text, the counterpart of the high-field rule.
                if (view.lowValueTextView.text.isEmpty()) view.lowValueTextView.setText(view.highValueTextView.text)
                else if (lowText.toDouble() > highText.toDouble()) view.lowValueTextView.setText(view.highValueTextView.text)
            }
        }
        // The low field is filled after its listeners are attached, while the high field was
        // filled before them.
        view.lowValueTextView.setText(lowLimit.toString())
        if (isInRange)
            view.inOutRadioGroup.check(R.id.inRadioButton)
        else
            view.inOutRadioGroup.check(R.id.outRadioButton)

        view.editDone.setOnClickListener {
            hideKeyboard()
            // Uses the same mapping of "-" or "." to 0 as the checks, so such text reaches the
            // listener as 0. The flag is true only when the in button is checked.
            val highText = view.highValueTextView.text.toString().let { if (it == "-" || it == ".") "0" else it }
            val lowText = view.lowValueTextView.text.toString().let { if (it == "-" || it == ".") "0" else it }
            (targetController as MessageParameterListener).parameterChanged(lowText.toDouble(), highText.toDouble(),
                view.inOutRadioGroup.checkedRadioButtonId == R.id.inRadioButton)
        }
        return view
    }

    fun hideKeyboard() {
        // Throws when the controller has no activity, so this must run only while attached.
        activity?.let { it as MainActivity }?.hideSoftKeyboard()
            ?: throw IllegalStateException("Not attached to Activity")
    }

    // Implemented by the target controller, which receives low, high and whether the in-range
    // button was checked.
    interface MessageParameterListener {
        fun parameterChanged(lowValue: Double, highValue: Double, isInRange: Boolean)
    }
}
