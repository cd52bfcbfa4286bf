/*
 * Shows a dialog with one radio button per map layer, preselects the current layer, and tells the
 * target controller when a different layer is confirmed. The chosen layer is also stored in the
 * args bundle, so the Bundle constructor can restore it when the controller is recreated.
 * onCreateView wires the buttons and stores the radio group. onAttach then fills that group and
 * sizes the scroll area, so it relies on onCreateView having run first.
 */
package com.jalberix.wialon.presentation.settings.maplayers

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
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.data.Features
import com.jalberix.wialon.presentation.map.base.MapLayers
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx

/**
 * The generic bound requires the listener to be a Controller, so it can be the targetController,
 * and also a MapLayersListener.
 */
class MapLayersController<T> : Controller where T : Controller, T : MapLayersController.MapLayersListener {
    private lateinit var radioGroup: RadioGroup

    private var selectedLayer = MapLayers.Layers.JALBERIX_MAPS.layer

    /**
     * Writing into args lets the Bundle constructor rebuild the same selection after recreation.
     */
    constructor(selectedLayer: Int, listener: T) : super() {
        this.selectedLayer = selectedLayer

        args.putInt(SELECTED_LAYER, selectedLayer)
        targetController = listener
    }

    constructor(args: Bundle) : super(args) {
        this.selectedLayer = args.getInt(SELECTED_LAYER)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_dialog_radio_group_layers)

        val buttonOk = view.findViewById<Button>(R.id.btn_ok)
        buttonOk.setOnClickListener {
            // A value of -1 means no button is checked, so OK simply closes the dialog.
            if (radioGroup.checkedRadioButtonId != -1) {
                val id = radioGroup.checkedRadioButtonId
                val radioButton = radioGroup.findViewById<View>(id) as RadioButton
                val selectedText = radioButton.text as String

                // Buttons carry only their text, so the comparison uses display names. A layer is
                // reported only if it differs from the starting one, and it is turned back into an
                // index through getLayerIndex.
                if (selectedText != MapLayers.getLayerName(selectedLayer, activity!!)) {
                    (targetController as MapLayersListener).layerChanged(MapLayers.getLayerIndex(selectedText, activity!!))
                }
            }
            router.popController(this)
        }

        val buttonCancel = view.findViewById<Button>(R.id.btn_dismiss)
        buttonCancel.setOnClickListener {
            router.popController(this)
        }

        val dialogLayout = view.findViewById<FrameLayout>(R.id.dialog_window)
        // A tap on the outer frame closes the dialog the same way Cancel does.
        dialogLayout.setOnClickListener {
            router.popController(this)
        }

        radioGroup = view.findViewById(R.id.radio_group)
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        loadLayers()
    }

    private fun loadLayers() {
        val context = activity ?: return
        val mapLayersArray = context.resources.getIntArray(R.array.google_maps_layers_entries) ?: return
        // The group is cleared first so that attaching again does not duplicate the buttons.
        radioGroup.removeAllViews()

        var checkedItemIndex = 0

        for (layer in mapLayersArray) {
            // The Yandex layer is added only when Features.isNeedShowYandexMap() returns true;
            // every other layer is always added.
            if (MapLayers.fromInt(layer) != MapLayers.Layers.YANDEX || Features.isNeedShowYandexMap()) {
                val radioButton = RadioButton(context)
                radioButton.text = MapLayers.getLayerName(layer, context)
                if (layer == selectedLayer) {
                    // Position among the added buttons, since hidden layers are skipped
                    checkedItemIndex = radioGroup.childCount
                }
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                radioButton.setPadding(dpToPx(0F), dpToPx(12F), dpToPx(0F), dpToPx(12F))
                radioGroup.addView(radioButton)
            }
        }
        // If selectedLayer is not among the added buttons, checkedItemIndex stays 0 and the first
        // button is checked.
        val checkedButton = radioGroup.getChildAt(checkedItemIndex)
        radioGroup.check(checkedButton.id)

        //Calculate contents size
        var allChildsHeight = 0
        val numberOfChildren = radioGroup.childCount
        for (i in 0 until numberOfChildren) {
            val child = radioGroup.getChildAt(i) as RadioButton
            // measure(0, 0) passes UNSPECIFIED specs, so each button reports its natural height.
            child.measure(0, 0)
            allChildsHeight += child.measuredHeight
        }

        //Calculate available size
        val scroll = view!!.findViewById<ScrollView>(R.id.scrollView)
        val layoutParams = scroll.layoutParams

        val wm = context.windowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        // This reserves 220 dp of screen height. For example, a 1920 px screen at density 3 gives
        // a cap of 1920 - 660 = 1260 px.
        val maxAvailableHeight = size.y - dpToPx(220F)

        // The scroll view takes the content height up to the cap. Content of 1500 px becomes 1260
        // px and scrolls, while content of 600 px stays at 600 px.
        layoutParams.height = if (allChildsHeight >= maxAvailableHeight) maxAvailableHeight else allChildsHeight
        view!!.findViewById<ScrollView>(R.id.scrollView).layoutParams = layoutParams
        view!!.findViewById<ScrollView>(R.id.scrollView).requestLayout()
        radioGroup.requestLayout()
    }

    companion object {
        private const val SELECTED_LAYER = "selectedLayer"
    }

    interface MapLayersListener {
        fun layerChanged(currentMapLayer: Int)
    }
}
