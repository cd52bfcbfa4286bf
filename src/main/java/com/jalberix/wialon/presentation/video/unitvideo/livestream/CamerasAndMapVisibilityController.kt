/*
 * Shows a dialog-style Conductor controller that lists a map checkbox and one checkbox per enabled
 * camera, then sends the user's visibility choices to its target controller. onCreateView inflates
 * the layout and stores the checkbox container, and onAttach then fills it through addViews, which
 * also sizes the scroll view; addViews needs the view and activity already present. The OK button
 * builds a new UnitStreamsSettings from the checkboxes, hands it to the listener and pops the
 * controller. Dismiss, or a tap on the dialog window frame, pops without reporting anything.
 */
package com.jalberix.wialon.presentation.video.unitvideo.livestream

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView

import com.bluelinelabs.conductor.Controller
import com.google.gson.Gson
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx

class CamerasAndMapVisibilityController<T> : Controller where T : Controller, T : CamerasAndMapVisibilityController.StreamSettingsUpdateListener {

    private var unitId = 0L
    private var settings: UnitStreamsSettings? = null
    private lateinit var linearLayout: LinearLayout

    constructor(args: Bundle) : super(args) {
        unitId = args.getLong(KEY_UNIT_ID)
        // If the stored string is missing, Gson returns null here, so settings is null and
        // onAttach builds no checkboxes.
        settings = Gson().fromJson(args.getString(KEY_SETTINGS), UnitStreamsSettings::class.java)
    }

    constructor(unitId: Long, unitStreamsSettings: UnitStreamsSettings, listener: T) : super() {

        this.unitId = unitId
        this.settings = unitStreamsSettings
        // Kept in args, so the Bundle constructor can rebuild the dialog after the process was killed.
        args.putLong(KEY_UNIT_ID, unitId)
        args.putString(KEY_SETTINGS, Gson().toJson(unitStreamsSettings))
        // The OK handler later casts this target back to StreamSettingsUpdateListener, which the
        // type bound on T guarantees for this constructor.
        this.targetController = listener
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {

        val view = container._inflate(R.layout.controller_settings_visible_cameras, false)

        view.findViewById<Button>(R.id.btn_ok).setOnClickListener {

            // A fresh object is filled rather than the original, so its camera list holds only the
            // cameras shown, meaning only enabled ones.
            val settings = UnitStreamsSettings()

            for (i in 0 until linearLayout.childCount) {
                val checkBox = linearLayout.getChildAt(i) as CheckBox

                // Index 0 is the map checkbox because addViews always adds it first; its tag is a
                // String, so it must be skipped before the Int cast below.
                if (i == 0) {

                    settings.isMainMapVisible = checkBox.isChecked
                } else {

                    settings.camerasList.add(StreamCamera(checkBox.tag as Int, checkBox.text.toString(), checkBox.isChecked,
                            isMapVisibleOnFullScreen = this.settings?.camerasList?.find { it.id == checkBox.tag as Int }?.isMapVisibleOnFullScreen))

                }
            }
            (targetController as StreamSettingsUpdateListener)
                    .onCamerasAndMapVisibilitySettingsUpdate(unitId, settings)

            router.popController(this)
        }

        view.findViewById<Button>(R.id.btn_dismiss).setOnClickListener { router.popController(this) }
        view.findViewById<FrameLayout>(R.id.dialog_window).setOnClickListener {
            router.popController(this)
        }

        linearLayout = view.findViewById(R.id.checkBoxesLinearLayout)

        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        // The checkboxes are built once for a view, so a reattach keeps the user's unsaved choices.
        if (linearLayout.childCount == 0) this.settings?.let {
            addViews(it, view.context)
        }
    }

    private fun addViews(settings: UnitStreamsSettings, context: Context) {

        // Cleared first, so the list never holds the checkboxes twice.
        linearLayout.removeAllViews()

        //main map checkbox
        CheckBox(activity).apply {
            this.tag = TAG_MAP
            this.setText(R.string.map)
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            this.setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
            this.isChecked = settings.isMainMapVisible
            linearLayout.addView(this)
        }

        settings.camerasList
                .filter { camera -> camera.isEnabled }
                .forEach { camera ->

                    var name = camera.name
                    // A blank name is replaced by the cam string plus the id, so camera 5 becomes
                    // that string followed by " 5".
                    if (name.isBlank()) {
                        name = context.getString(R.string.cam) + " " + camera.id.toString()
                    }

                    CheckBox(activity).apply {
                        this.tag = camera.id
                        this.text = name
                        this.isChecked = camera.isVisible
                        this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                        this.setPadding(dpToPx(0f), dpToPx(12f), dpToPx(0f), dpToPx(12f))
                        linearLayout.addView(this)
                    }

                }

        var checkboxesLayoutHeight = 0

        for (i in 0 until linearLayout.childCount) {
            val checkBox = linearLayout.getChildAt(i) as CheckBox
            // Measure specs of 0 mean unspecified, so each checkbox reports its natural height,
            // and the sum is the list's full content height.
            checkBox.measure(0, 0)
            checkboxesLayoutHeight += checkBox.measuredHeight
        }

        val scrollView = view!!.findViewById<ScrollView>(R.id.settingsScrollView)
        val scrollViewParams = scrollView.layoutParams

        // limit the list to the screen height minus room for the dialog chrome
        val maxHeight = activity!!.let {
            val wm = it
                    .windowManager
            val display = wm.defaultDisplay
            val size = Point()
            display.getSize(size)

            // For example, if dpToPx(220f) yields 660 px on a 1920 px tall display, the cap is
            // 1260 px.
            size.y - dpToPx(220f)
        }

        // The scroll view wraps short lists exactly and scrolls only when the content reaches the
        // cap; ten 144 px rows total 1440 px and are cut to 1260 px.
        scrollViewParams.height = if (checkboxesLayoutHeight >= maxHeight) {
            maxHeight
        } else {

            checkboxesLayoutHeight
        }

        view!!.findViewById<ScrollView>(R.id.settingsScrollView).apply {
            layoutParams = scrollViewParams
            requestLayout()
        }
    }


    companion object {
        const val TAG_MAP = "tag_map"
        private const val KEY_UNIT_ID = "unitId"
        private const val KEY_SETTINGS = "settings"
    }

    interface StreamSettingsUpdateListener {
        /**
         * The settings may be null in the signature, though the OK handler here always passes a
         * non-null object.
         */
        fun onCamerasAndMapVisibilitySettingsUpdate(unitId: Long, unitStreamsSettings: UnitStreamsSettings?)
    }
}
