/*
 * Edits the speed condition of a notification trigger on a Conductor screen, in one of two modes:
 * a fixed range with a lower and an upper speed, or a road mode where one field holds a speeding
 * tolerance. The incoming params JSON is parsed into the limit and tolerance fields. setFixedType
 * or setRoadType then writes those fields into the layout. A dialog pushed from the type row
 * reports a new type back through typeChanged, which switches the mode in place. Pressing done
 * merges the field values into the params JSON and reports the type, then the JSON, to the target
 * controller.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.hideSoftKeyboard
import com.jalberix.wialon.presentation.support.onTextChanged
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible

/**
 * The bound on T lets the done handler cast targetController to both listener interfaces. That
 * holds for a controller created through the first constructor, which sets targetController to a
 * T.
 */
class TriggerTypeSpeed<T> : Controller, TriggerTypeSpeedDialog.TypeListener
        where T : Controller, T : TriggerParameterListnerer, T : NotificationsTriggerTypeController.TypeListener {

    // Keys under which constructor values and parsed limits are saved in args, plus the two type
    // strings that speedType is compared against.
    companion object {
        private const val ARG_LOW_SPEED = ".low_speed"
        private const val ARG_HIGH_SPEED = ".current_speed"
        private const val ARG_PARAMS = ".params"
        private const val SPEED_TYPE = ".speedType"
        private const val ARG_MEASURE = ".measure"
        private const val SPEED_TYPE_GIS = "speeding_gis"
        private const val SPEED_TYPE_LIMIT = "speed"
    }
    // The defaults 0 and 100 stay in effect unless params hold both min_speed and max_speed.
    private var lowLimit = 0
    private var highLimit = 100
    // Kept as the raw JSON string and shown as-is in road mode.
    private var speedTolerance = "0"
    // Unit selector read by getSpeedUnits: 0 or 3 give the km/h label, and any other value gives
    // mph.
    private var measure = 1
    private var params: String = ""
    private var speedType: String = ""

    // Values go into args so the Bundle constructor can rebuild the screen. parseParams runs last
    // because it also writes the parsed limits into args.
    constructor(speedType: String, params: String, measure: Int, listener: T) : super() {
        this.params = params
        this.speedType = speedType
        this.measure = measure
        args.putString(ARG_PARAMS, params)
        args.putString(SPEED_TYPE, speedType)
        args.putInt(ARG_MEASURE, measure)
        targetController = listener
        parseParams()
    }

    // Restore path. A missing params value becomes "{}" and a missing type becomes
    // SPEED_TYPE_LIMIT. getInt yields 0 for any absent key, so limits that were never parsed
    // restore as 0. The params are parsed again for the speeding tolerance.
    constructor(args: Bundle) : super(args) {
        lowLimit = args.getInt(ARG_LOW_SPEED)
        highLimit = args.getInt(ARG_HIGH_SPEED)
        params = args.getString(ARG_PARAMS) ?: "{}"
        speedType = args.getString(SPEED_TYPE) ?: SPEED_TYPE_LIMIT
        measure = args.getInt(ARG_MEASURE)
        parseParams()
    }

    // Throws if the controller has no activity, and casts that activity to MainActivity.
    fun hideKeyboard() {
        val currentActivity = activity
            ?: throw IllegalStateException("Not attached to Activity")
        (currentActivity as MainActivity).hideSoftKeyboard()
    }

    // Malformed or non-object JSON falls back to an empty object, which leaves the current limits
    // and tolerance untouched.
    private fun parseParams() {
        val paramsObject = try {
            JsonParser().parse(params).asJsonObject
        } catch (e: Exception) {
            JsonObject()
        }

        // Both keys must be present. Values are read as strings and truncated, so "60.7" becomes
        // 60, and they are copied into args for the restore path.
        if (paramsObject.has("min_speed") && paramsObject.has("max_speed")) {
            lowLimit = paramsObject["min_speed"].asString.toDouble().toInt()
            args.putInt(ARG_LOW_SPEED, lowLimit)
            highLimit = paramsObject["max_speed"].asString.toDouble().toInt()
            args.putInt(ARG_HIGH_SPEED, highLimit)
        }
        if (paramsObject.has("speeding_tolerance")) {
            speedTolerance = paramsObject["speeding_tolerance"].asString
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_notification_edit_speed)

        view.findViewById<FrameLayout>(R.id.controlType).setOnClickListener {
            showChangeTypeDialog()
        }

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // Any non-empty type other than "speed" selects road mode, while an empty type falls into
        // fixed mode.
        if (speedType.isNotEmpty() && speedType != SPEED_TYPE_LIMIT) {
            setRoadType(view)
        } else {
            setFixedType(view)
        }

        // Only the fixed type governs the done icon here; under any other type this watcher leaves
        // its visibility alone. Visibility first follows whether this field is non-blank, and the
        // range check below may then override it.
        view.findViewById<EditText>(R.id.lowSpeedTextView).onTextChanged {
            if ((NotificationType.fromString(speedType) ?: NotificationType.SPEED) == NotificationType.SPEED) {
                setVisible(it.isNotBlank(), view.findViewById<ImageView>(R.id.editDone))

            // In fixed mode, with both fields filled, done is shown only when low < high, e.g. 50
            // and 40 hide it.
            if (it.isNotBlank() && view.findViewById<EditText>(R.id.highSpeedTextView).text.isNotBlank()) {
                setVisible(
                    view.findViewById<EditText>(R.id.lowSpeedTextView).text.toString().toInt() <
                            view.findViewById<EditText>(R.id.highSpeedTextView).text.toString().toInt(),
                    view.findViewById<ImageView>(R.id.editDone))
            }
            }
        }

        view.findViewById<EditText>(R.id.highSpeedTextView).onTextChanged {
            if ((NotificationType.fromString(speedType) ?: NotificationType.SPEED) == NotificationType.SPEED) {
                setVisible(it.isNotBlank(), view.findViewById<ImageView>(R.id.editDone))
                // Mirrors the low-field check from the other side. For example, high 50 with low
                // 50 hides done, since 50 > 50 is false.
                if (it.isNotBlank() && view.findViewById<EditText>(R.id.lowSpeedTextView).text.isNotBlank()) {
                    setVisible(
                        view.findViewById<EditText>(R.id.highSpeedTextView).text.toString().toInt() >
                                view.findViewById<EditText>(R.id.lowSpeedTextView).text.toString().toInt(),
                        view.findViewById<ImageView>(R.id.editDone))
                }
            }
        }

        view.findViewById<ImageView>(R.id.editDone).setOnClickListener {
            hideKeyboard()
            // An empty params or the literal "null" starts a fresh object. Otherwise every key
            // already in params is carried over.
            val paramsObject = if (params.isNotEmpty() && params != "null") {
                JsonParser().parse(params).asJsonObject
            } else {
                JsonObject()
            }
            // Sensor keys and merge are added with empty or zero values only when absent, so
            // existing values survive.
            if (!paramsObject.has("sensor_type")) {
                paramsObject.addProperty("sensor_type", "")
            }
            if (!paramsObject.has("sensor_name_mask")) {
                paramsObject.addProperty("sensor_name_mask", "")
            }
            if (!paramsObject.has("lower_bound")) {
                paramsObject.addProperty("lower_bound", 0)
            }
            if (!paramsObject.has("upper_bound")) {
                paramsObject.addProperty("upper_bound", 0)
            }
            if (!paramsObject.has("merge")) {
                paramsObject.addProperty("merge", 0)
            }
            // All three speed keys are cleared first so a mode switch leaves none of the other
            // mode's keys behind. For example, going from fixed to road drops min_speed and
            // max_speed.
            if (paramsObject.has("min_speed")) {
                paramsObject.remove("min_speed")
            }
            if (paramsObject.has("max_speed")) {
                paramsObject.remove("max_speed")
            }
            if (paramsObject.has("speeding_tolerance")) {
                paramsObject.remove("speeding_tolerance")
            }
            val type = NotificationType.fromString(speedType) ?: NotificationType.SPEED
            when (type) {
                // Road mode stores the low field text as a string tolerance, while fixed mode
                // stores both fields as integers.
                NotificationType.SPEED_GIS -> {
                    paramsObject.addProperty("speeding_tolerance",
                            view.findViewById<EditText>(R.id.lowSpeedTextView).text.toString())
                }
                else -> {
                    paramsObject.addProperty("min_speed", view.findViewById<EditText>(R.id.lowSpeedTextView)
                            .text.toString().toInt())
                    paramsObject.addProperty("max_speed", view.findViewById<EditText>(R.id.highSpeedTextView)
                            .text.toString().toInt())
                }
            }
            (targetController as NotificationsTriggerTypeController.TypeListener).typeChanged(type)
            (targetController as TriggerParameterListnerer).parametersChanged(paramsObject.toString())
        }
        return view
    }

    // FadeChangeHandler(false) keeps this controller's view in place under the dialog on push.
    // typeChanged relies on that when it touches view.
    private fun showChangeTypeDialog() {
        router.pushController(RouterTransaction.with(TriggerTypeSpeedDialog(speedType, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    // Only "speeding_gis" selects road mode here; every other string gives fixed mode. This
    // differs from the check in onCreateView. It requires the view to exist.
    override fun typeChanged(currentType: String) {
        speedType = currentType
        when(currentType) {
            SPEED_TYPE_GIS -> setRoadType(view!!)
            else -> setFixedType(view!!)
        }
    }

    private fun setFixedType(view: View) {
        view.findViewById<EditText>(R.id.highSpeedTextView).setText(highLimit.toString())
        // On focus loss the upper bound is kept not below the lower one
        view.findViewById<EditText>(R.id.highSpeedTextView).setOnFocusChangeListener { _, focused ->
            if (!focused) {
                // An empty upper field copies the lower one. For example, high 30 with low 50
                // becomes 50 on blur.
                if (view.findViewById<EditText>(R.id.highSpeedTextView).text.isEmpty()) {
                    view.findViewById<EditText>(R.id.highSpeedTextView)
                            .setText(view.findViewById<EditText>(R.id.lowSpeedTextView).text)
                } else {
                    if (view.findViewById<EditText>(R.id.highSpeedTextView).text.toString().toInt() <
                            view.findViewById<EditText>(R.id.lowSpeedTextView).text.toString().toInt()) {
                        view.findViewById<EditText>(R.id.highSpeedTextView)
                                .setText(view.findViewById<EditText>(R.id.lowSpeedTextView).text)
                    }
                }
            }
        }

        // Reshown here because road mode removes it from the layout.
        view.findViewById<TextInputLayout>(R.id.inputLayoutMax).visible()
        // On focus loss the lower bound is kept not above the upper one
        view.findViewById<EditText>(R.id.lowSpeedTextView).setOnFocusChangeListener { _, focused ->
            if (!focused) {
                // For example, low 80 with high 60 is pulled down to 60 when the field loses
                // focus.
                if (view.findViewById<EditText>(R.id.lowSpeedTextView).text.isEmpty()) {
                    view.findViewById<EditText>(R.id.lowSpeedTextView)
                            .setText(view.findViewById<EditText>(R.id.highSpeedTextView).text)
                } else {
                    if (view.findViewById<EditText>(R.id.lowSpeedTextView).text.toString().toInt() >
                            view.findViewById<EditText>(R.id.highSpeedTextView).text.toString().toInt()) {
                        view.findViewById<EditText>(R.id.lowSpeedTextView)
                                .setText(view.findViewById<EditText>(R.id.highSpeedTextView).text)
                    }
                }
            }
        }
        // Road mode leaves the tolerance in this field, so switching back rewrites it with
        // lowLimit.
        view.findViewById<EditText>(R.id.lowSpeedTextView).setText(lowLimit.toString())
        view.findViewById<TextView>(R.id.permittedSpeedTextView).setText(resources?.getString(R.string.notification_speed_control_type_fixed))
        view.findViewById<TextInputLayout>(R.id.inputLayoutMin).hint =
                "${resources?.getString(R.string.value_from)}, ${getSpeedUnits()}"
        view.findViewById<TextInputLayout>(R.id.inputLayoutMax).hint =
                "${resources?.getString(R.string.value_to)}, ${getSpeedUnits()}"
        view.findViewById<TextView>(R.id.controlTypeHint).setText(resources?.getString(R.string.notification_speed_control_type_fixed))
    }

    private fun setRoadType(view: View) {
        view.findViewById<TextView>(R.id.controlTypeHint).setText(resources?.getString(R.string.notification_speed_control_type_road))
        view.findViewById<TextView>(R.id.permittedSpeedTextView).setText(resources?.getString(R.string.notification_speed_control_type_road))
        // The lower field now holds the tolerance, so its range hint is cleared and the upper
        // field is removed from the layout.
        view.findViewById<TextInputLayout>(R.id.inputLayoutMin).hint = ""
        view.findViewById<EditText>(R.id.lowSpeedTextView).setText(speedTolerance.toString())
        view.findViewById<TextInputLayout>(R.id.inputLayoutMax).gone()
        // Overwrites the label set above with the road hint plus the unit suffix.
        view.findViewById<TextView>(R.id.permittedSpeedTextView)
                .setText("${resources?.getString(R.string.notification_speed_control_type_road_hint)}, ${getSpeedUnits()}")
    }

    private fun getSpeedUnits(): String {
        // Requires an attached activity; this runs from both setFixedType and setRoadType.
        val context = activity!!
        return if (measure == 0 || measure == 3) {
            context.getString(R.string.km_h)
        } else {
            context.getString(R.string.mph)
        }
    }
}
