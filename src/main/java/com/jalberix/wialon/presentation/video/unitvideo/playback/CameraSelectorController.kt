/*
 * Shows a dialog with one radio button per available camera in the given settings and preselects
 * the current camera. It reports a changed choice to the target controller. The first constructor
 * stores the current id and settings and sets the listener as target. onCreateView wires the
 * buttons, and each onAttach rebuilds the list and sizes the scroll view to fit it. OK, dismiss
 * and a tap on the dialog window all pop this controller.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.video.settings.VideoSettingCameraPresentation
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation
import kotlinx.android.synthetic.main.controller_select_camera.view.*

class CameraSelectorController<T> : Controller where T : Controller, T : CameraSelectorController.CameraSelectorUpdateListener {
    companion object {
        const val TAG_MAP = "tag_map"
    }

    // Camera id to preselect and to compare against on OK; it stays 1 unless the first constructor
    // sets it.
    private var selectedId: Int = 1
    // Only the first constructor sets this, so when the controller is built from a Bundle it stays
    // null and onAttach adds no buttons.
    private var settings: VideoSettingsPresentation? = null
    private lateinit var radioGroup: RadioGroup

    constructor(cameraId: Int, videoSettings: VideoSettingsPresentation, listener: T) {
        selectedId = cameraId
        settings = videoSettings
        targetController = listener
    }

    constructor(args: Bundle) : super(args)

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_select_camera)

        // With nothing checked, OK just closes; otherwise the camera id comes from the tag that
        // addViews set, and the label from the button text.
        view.btn_ok.setOnClickListener {
            if (radioGroup.checkedRadioButtonId != -1) {
                val id = radioGroup.checkedRadioButtonId
                val radioButton = radioGroup.findViewById<View>(id) as RadioButton
                val cameraId = radioButton.tag as Int
                val radioId = radioGroup.indexOfChild(radioButton)
                val btn = radioGroup.getChildAt(radioId) as RadioButton
                val name = btn.text as String

                // The listener is called only when the pick differs from selectedId, so confirming
                // the current camera just closes the dialog.
                if (cameraId != selectedId) {
                    (targetController as CameraSelectorUpdateListener).onCameraSelectorUpdate(cameraId, name)
                }
            }
            router.popController(this)
        }

        view.btn_dismiss.setOnClickListener {
            router.popController(this)
        }

        view.dialog_window.setOnClickListener {
            router.popController(this)
        }

        radioGroup = view.radio_group
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        val set = settings
        if (set != null) {
            addViews(set, view.context)
        }
    }

    private fun addViews(settings: VideoSettingsPresentation, context: Context) {
        // onAttach can run more than once, so old buttons are cleared before the list is rebuilt.
        radioGroup.removeAllViews()
        val availableCameras = arrayListOf<VideoSettingCameraPresentation>()
        for (camera in settings.cameras) {
            if (camera.isAvailable) {
                availableCameras.add(camera)
            }
        }
        // Stays 0 when selectedId matches no available camera, so the first button is checked;
        // e.g. available ids 2 and 5 with selectedId 1 check camera 2.
        var checkedIndex = 0
        for ((index, cam) in availableCameras.withIndex()) {
            val radioButton = RadioButton(activity)
            val text = if (cam.name.isNotBlank()) {
                cam.name
            } else {
                // A blank name falls back to the cam string plus the id; e.g. id 3 gives that
                // string followed by " 3".
                context.getString(R.string.cam) + " " + cam.id.toString()
            }
            radioButton.tag = cam.id
            radioButton.text = text
            if (selectedId == cam.id) {
                checkedIndex = index
            }
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            radioButton.setPadding(0f.dpToPx(), 12f.dpToPx(), 0f.dpToPx(), 12f.dpToPx())
            radioGroup.addView(radioButton)
        }
        val buttonToCheckPos = radioGroup.getChildAt(checkedIndex)
        radioGroup.check(buttonToCheckPos.id)

        var radioBtnOverallHeight = 0
        for (i in 0 until radioGroup.childCount) {
            val radioBtn = radioGroup.getChildAt(i) as RadioButton
            // measure(0, 0) passes unspecified specs, so each button reports its natural height,
            // and the heights are summed here.
            radioBtn.measure(0, 0)
            radioBtnOverallHeight += radioBtn.measuredHeight
        }

        val scrollView = view!!.cameraScrollView
        val scrollviewParam = scrollView.layoutParams

        val wm = activity!!.windowManager
        val display = wm.defaultDisplay
        val szPoint = Point()
        display.getSize(szPoint)

        // Cap the list height so the dialog fits on screen
        val maxHeight = szPoint.y - 220f.dpToPx()
        // Capped at screen height minus 220dp; e.g. on a 2000px screen where 220dp is 660px,
        // buttons summing 1500px get 1340px and the list scrolls.
        scrollviewParam.height = if (radioBtnOverallHeight >= maxHeight) {
            maxHeight
        } else {
            radioBtnOverallHeight
        }

        view!!.cameraScrollView.layoutParams = scrollviewParam
        view!!.cameraScrollView.requestLayout()
        radioGroup.requestLayout()
    }

    // Implemented by the target controller; the OK handler casts targetController to this type.
    interface CameraSelectorUpdateListener {
        fun onCameraSelectorUpdate(selectedCamId: Int, cameraName: String)
    }
}
