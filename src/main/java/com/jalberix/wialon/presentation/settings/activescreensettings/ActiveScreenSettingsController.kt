/*
 * A dialog-style Conductor controller that lets the user choose one active-screen option from a
 * radio list and sends the chosen index back to its target controller. The index enters through
 * the constructor and is also saved in args, so the Bundle constructor can restore it. On attach
 * the index pre-checks a button, and each later check change updates it. OK reports the index
 * through ActiveScreenSettingsListener when a button is checked and then closes the dialog, while
 * dismiss or a tap on the dialog window closes it without reporting. A MediaPlayer is created on
 * each attach and stopped and released on detach.
 */
package com.jalberix.wialon.presentation.settings.activescreensettings

import android.media.MediaPlayer
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import kotlinx.android.synthetic.main.controller_active_screen_settings.view.*

class ActiveScreenSettingsController<T> : BaseViewStateController<ActiveScreenSettingsContract.ContractView, ActiveScreenSettingsContract.Presenter, ActiveScreenSettingsState>, ActiveScreenSettingsContract.ContractView where T: Controller, T: ActiveScreenSettingsController.ActiveScreenSettingsListener {

    private var player: MediaPlayer? = null
    // The index into the block_screen arrays, which also equals the checked button's id.
    private var selectedActiveScreenSetting = 0
    private lateinit var radioGroup: RadioGroup


    constructor(selectedSetting: Int, listener: T) {


        selectedActiveScreenSetting = selectedSetting
        // Stored in args so Conductor can rebuild the controller through the Bundle constructor.
        args.putInt(KEY_ACTIVE_SCREEN_SETTING, selectedSetting)
        listener.let {
            // The listener is kept as targetController, so Conductor can restore the link when it
            // recreates this controller.
            this.targetController = listener
        }
    }

    constructor(args: Bundle): super(args) {

        selectedActiveScreenSetting = args.getInt(KEY_ACTIVE_SCREEN_SETTING)
    }

    override fun createViewState(): ActiveScreenSettingsState {

        return ActiveScreenSettingsState()
    }

    override fun createPresenter(): ActiveScreenSettingsPresenter {

        return component.activeScreenSettingsPresenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {

        val view = container._inflate(R.layout.controller_active_screen_settings)
        view.btn_ok.setOnClickListener {
            // A value of -1 means no button is checked, so nothing is reported, but the dialog
            // still closes.
            if (radioGroup.checkedRadioButtonId != -1) {
                (targetController as ActiveScreenSettingsListener).onActiveScreenSettingSelected(selectedActiveScreenSetting)
            }
            router.popController(this)
        }
        view.btn_dismiss.setOnClickListener {
            router.popController(this)

        }
        view.dialog_window.setOnClickListener {
            router.popController(this)
        }
        radioGroup = view.settingsRadioGroup
        return view
    }

    override fun onNewViewStateInstance() {

    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Each attach creates a new player, matching the release in onDetach.
        player = MediaPlayer()
        loadSettingsNames()
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        player?.let { player ->
            if (player.isPlaying) {
                this.player?.stop()
            }
        }
        player?.release()
    }

    private fun loadSettingsNames() {
        activity?.resources?.let { resource ->
            val names = resource.getStringArray(R.array.block_screen_entries)
            names?.let { entries ->
                activity?.resources?.let { res ->
                    var selectedId = entries.size - 1
                    val ids = res.getStringArray(R.array.block_screen_values)
                    ids?.let { values ->
                        radioGroup.removeAllViews()
                        // The group is cleared and rebuilt on every attach, so repeated attaches
                        // do not add duplicate buttons.
                        for (j in entries.indices) {
                            val radioButton = RadioButton(activity)
                            // The label and tag come from block_screen_values, while
                            // block_screen_entries only sets how many buttons are made.
                            radioButton.text = values[j]
                            // the button id is the entry index
                            radioButton.id = j
                            radioButton.tag = values[j]
                            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                            radioButton.setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
                            if (j == selectedActiveScreenSetting) {
                                selectedId = j
                            }
                            radioGroup.addView(radioButton)
                        }
                        // check() takes a view id, and since each id equals its index, child
                        // selectedId has the id selectedId.
                        radioGroup.check(radioGroup.getChildAt(selectedId).id)
                        // The reported id is the entry index, so it is stored directly as the
                        // selection that OK sends.
                        radioGroup.setOnCheckedChangeListener { _, position -> selectedActiveScreenSetting = position }
                    }
                }
            }
        }
    }

    interface ActiveScreenSettingsListener {

        fun onActiveScreenSettingSelected(settingId: Int)
    }

    companion object {
        const val KEY_ACTIVE_SCREEN_SETTING = "active_screen_setting"
    }
}
