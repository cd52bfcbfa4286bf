/*
 * A Conductor dialog that lets the user pick one notification-type tag, or none, and hands the
 * pick back to its target controller. onCreateView inflates the layout and wires the buttons. Each
 * onAttach rebuilds the radio buttons, restores the preselection and sizes the scroll area to fit
 * them. OK passes the checked button's tag to the target through TagChosenListener and then pops
 * the dialog, while dismiss and the outer frame only pop it.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback.save

import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.presentation.notifications.getNameForType
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx

/**
 * The two bounds on T let the listener be stored as targetController and later cast back to
 * TagChosenListener.
 */
class PlaybackTagChooseController<T> : Controller where T : Controller, T : PlaybackTagChooseController.TagChosenListener {

    private lateinit var radioGroup: RadioGroup
    /**
     * Updated on OK. When selectedTag is null, loadTags reads it to choose the initial check, and
     * 0 selects the None button.
     */
    var selectedIndex = 0
    private var mode: PlaybackTagChooseController.Mode = Mode.MODE_PLAYBACK
    /**
     * When null, loadTags falls back to selectedIndex. An empty string matches the None button.
     */
    private var selectedTag: String? = null
    enum class Mode {
        MODE_PLAYBACK,
        MODE_FILES
    }

    constructor(args: Bundle) : super(args)

    constructor(
        listener: T,
        mode: PlaybackTagChooseController.Mode,
        selectedTag: String? = null
    ) : super() {
        this.mode = mode
        this.selectedTag = selectedTag
        targetController = listener
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_dialog_radio_group_layers)

        val title = view.findViewById<TextView>(R.id.tv_title)
        title.text = resources!!.getString(R.string.tag)
        val btnOk = view.findViewById<Button>(R.id.btn_ok)
        btnOk.text = resources!!.getString(if (mode == Mode.MODE_PLAYBACK) R.string.save_to_files else R.string.ok)
        btnOk.setOnClickListener {
            // -1 means no button is checked. The listener is then not called, but the dialog still
            // closes.
            if (radioGroup.checkedRadioButtonId != -1) {
                val id = radioGroup.checkedRadioButtonId
                val radioButton = radioGroup.findViewById<RadioButton>(id)
                // This is the position among the children in the order loadTags added them, so 0
                // is always None.
                val radioId = radioGroup.indexOfChild(radioButton)
                val btn = radioGroup.getChildAt(radioId) as RadioButton
                // The tag holds the NotificationType type string, or an empty string for None.
                val resultString = btn.tag as String
                selectedIndex = radioId
                (targetController as PlaybackTagChooseController.TagChosenListener).tagChosen(resultString)
            }
            router.popController(this)
        }
        val btnDismiss = view.findViewById<Button>(R.id.btn_dismiss)
        btnDismiss.setOnClickListener {
            router.popController(this)
        }
        val frame = view.findViewById<FrameLayout>(R.id.dialog_window)
        frame.setOnClickListener {
            router.popController(this)
        }
        radioGroup = view.findViewById(R.id.radio_group)
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        loadTags()
    }

    private fun loadTags() {
        // Cleared first because onAttach can run again on the same view, which would otherwise add
        // the buttons twice.
        radioGroup.removeAllViews()
        val btnNull = RadioButton(activity!!)
        btnNull.text = btnNull.resources.getString(R.string.none)
        btnNull.tag = ""
        btnNull.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
        btnNull.setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
        radioGroup.addView(btnNull)
        for (tag in NotificationType.values()) {
            // SPEED_GIS and DOWNTIME are never offered as choices.
            if (tag != NotificationType.SPEED_GIS && tag != NotificationType.DOWNTIME) {
                val radioButton = RadioButton(activity!!)
                radioButton.text = getNameForType(activity!!, tag)
                radioButton.tag = tag.type
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                radioButton.setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
                radioGroup.addView(radioButton)
            }
        }

        if (selectedTag != null) {
            // Every child whose tag equals selectedTag gets checked. If nothing matches, no button
            // ends up checked.
            for (i in 0 until radioGroup.childCount) {
                val button = radioGroup.getChildAt(i)
                if (button.tag == selectedTag) {
                    radioGroup.check(radioGroup.getChildAt(i).id)
                }
            }
        } else {
            val button = radioGroup.getChildAt(selectedIndex)
            radioGroup.check(button.id)
        }
        var h = 0
        for (i in 0 until radioGroup.childCount) {
            val button = radioGroup.getChildAt(i) as RadioButton
            // measure(0, 0) uses UNSPECIFIED specs, so each button reports its natural height, and
            // h becomes the full list height.
            button.measure(0, 0)
            h += button.measuredHeight
        }
        // Fit the list to its content, but never taller than the screen minus the dialog chrome
        val scrollView = view!!.findViewById<ScrollView>(R.id.scrollView)
        val scrollLayoutParams = scrollView.layoutParams
        val display = activity!!.windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        // For example, with a screen height of 1920 and dpToPx(220f) giving 660, allowedHeight is
        // 1260. A list with h = 2880 is capped at 1260 and scrolls, while h = 900 is used as is.
        val allowedHeight = size.y - dpToPx(220f)
        scrollLayoutParams.height = if (h < allowedHeight) {
            h
        } else {
            allowedHeight
        }
        scrollView.layoutParams = scrollLayoutParams
        view!!.findViewById<ScrollView>(R.id.scrollView).requestLayout()
        radioGroup.requestLayout()
    }

    /**
     * Implemented by the target controller, which receives the chosen tag string, with an empty
     * string meaning none.
     */
    interface TagChosenListener {
        fun tagChosen(tag: String)
    }
}
