/*
 * Shows a one-button alert with the given message as a Conductor controller. The message is also
 * written into the controller's args, so the Bundle constructor can rebuild the same alert when
 * Conductor recreates it. Creating the view injects dependencies from the activity's component,
 * then fills the text. Pressing close records the alert as shown through the interactor and pops
 * this controller.
 */
package com.jalberix.wialon.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.di.component.ActivityComponent
import com.jalberix.wialon.domain.interactor.SetDateOfLocalExpirationAlertShown
import com.jalberix.wialon.presentation.support._inflate
import javax.inject.Inject

class LocalExpirationAlertController(val message: String) : Controller() {

    @Inject lateinit var setDateOfLocalExpirationAlertShown: SetDateOfLocalExpirationAlertShown

    /**
     * Read only from onCreateView, when an activity exists; it throws if there is none and assumes
     * that activity is a MainActivity.
     */
    val component: ActivityComponent by lazy {
        ((activity ?: throw IllegalStateException("Not attached to Activity")) as MainActivity).component
    }

    init {
        args.putString(MESSAGE, message)
    }

    /**
     * A missing key gives an empty message rather than failing.
     */
    constructor(args: Bundle) : this(args.getString(MESSAGE) ?: "")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        component.inject(this)

        val view = container._inflate(R.layout.controller_move_out_alert)
        val textView = view.findViewById<TextView>(R.id.textView)
        val buttonClose = view.findViewById<AppCompatButton>(R.id.buttonClose)

        textView.text = message

        // Remember that the alert was shown, then close it
        buttonClose.setOnClickListener {
            // The empty callback ignores the result, and the pop that follows does not wait for
            // it.
            setDateOfLocalExpirationAlertShown.execute {}
            router.popController(this)
        }

        return view
    }

    companion object {
        const val TAG = "LocalExpirationAlertController"
        private const val MESSAGE = "message"
    }
}
