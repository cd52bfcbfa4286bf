/*
 * Screen for editing a min/max visibility pair, where each field's input filter keeps its value
 * within MIN_VISIBILITY..MAX_VISIBILITY. The starting bounds travel in the args bundle: the
 * three-argument constructor writes them and the init block reads them back. Text watchers show
 * the done button only when both fields are filled and min does not exceed max. Pressing done
 * hides the keyboard, hands both parsed values to the target controller and pops this screen.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.hideSoftKeyboard
import com.jalberix.wialon.presentation.support.onTextChanged
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.views.EditTextWithSuffix

class EditVisibilityController<T>(args: Bundle) :
    Controller(args) where T : Controller, T : EditVisibilityController.VisibilityListener {

    /**
     * These defaults are overwritten at once by the init block, where a missing key reads as 0
     * from Bundle.getInt.
     */
    private var minVisibility: Int = MIN_VISIBILITY
    private var maxVisibility: Int = MAX_VISIBILITY

    init {
        minVisibility = args.getInt(ARG_MIN_VISIBILITY)
        maxVisibility = args.getInt(ARG_MAX_VISIBILITY)
    }

    /**
     * Writing the bounds into args as well as the fields lets a controller rebuilt from the Bundle
     * alone get the same values. The listener is kept as targetController, which the done handler
     * casts back.
     */
    constructor(minVisibility: Int, maxVisibility: Int, listener: T) : this(Bundle()) {
        this.minVisibility = minVisibility
        this.maxVisibility = maxVisibility

        args.putInt(ARG_MIN_VISIBILITY, minVisibility)
        args.putInt(ARG_MAX_VISIBILITY, maxVisibility)
        targetController = listener
    }

    /**
     * Rebuilds the text the edit would produce by removing dstart..dend from the old text and
     * inserting source at dstart. Example: "15" with "5" replaced by "9" gives "19", which is
     * kept, while typing "0" after "2" gives "20", which is dropped. An emptied field is kept:
     * done hides until it is filled.
     */
    private val inputFilters = arrayOf(InputFilter { source, _, _, dest, dstart, dend ->
        try {
            // input is the old text with the range dest[dstart, dend) cut out, and source is then
            // inserted at dstart to form the candidate number.
            val input = dest.substring(0, dstart) + dest.substring(dend, dest.toString().length)
            val newVal =
                (input.substring(0, dstart) + source.toString() + input.substring(
                    dstart,
                    input.length
                )).toInt()
            // Returning null keeps the edit as typed, and the replaced text below discards it.
            if (MIN_VISIBILITY <= newVal && newVal <= MAX_VISIBILITY) return@InputFilter null
        } catch (nfe: NumberFormatException) {
            // non-numeric result: reject the edit below
        }
        // Returning the replaced slice puts the old characters back, which rejects the edit.
        // Example: deleting "1" from "10" leaves "0", below the range; dest length 2 differs from
        // 1, so "1" is returned and "10" stays.
        if (dest.length == dend - dstart && source.isEmpty()) null else dest.subSequence(dstart, dend)
    })

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val view = container._inflate(R.layout.controller_geofences_visibility)

        initTextViews(view)

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        // Parsing without a guard relies on done being visible only when both fields are non-blank
        // with min <= max, and on the filter keeping the text numeric.
        view.findViewById<ImageView>(R.id.editDone).setOnClickListener {
            hideKeyboard()
            (targetController as VisibilityListener).visibilityChanged(
                view.findViewById<EditTextWithSuffix>(R.id.minVisibilityTextView).text.toString()
                    .toInt(),
                view.findViewById<EditTextWithSuffix>(R.id.maxVisibilityTextView).text.toString()
                    .toInt()
            )
            router.popController(this@EditVisibilityController)
        }
        return view
    }

    private fun initTextViews(view: View) {
        view.findViewById<EditTextWithSuffix>(R.id.minVisibilityTextView)
            .setText(minVisibility.toString())
        view.findViewById<EditTextWithSuffix>(R.id.maxVisibilityTextView)
            .setText(maxVisibility.toString())

        view.findViewById<EditTextWithSuffix>(R.id.minVisibilityTextView).filters = inputFilters
        view.findViewById<EditTextWithSuffix>(R.id.maxVisibilityTextView).filters = inputFilters

        // The first call hides done if either field is blank. The second runs only when both are
        // filled and overrides it with min <= max. Example: min 12 with max 8 hides done, and min
        // 8 with max 12 shows it.
        view.findViewById<EditTextWithSuffix>(R.id.minVisibilityTextView).onTextChanged { text ->
            setVisible(
                !text.isBlank() &&
                    !view.findViewById<EditTextWithSuffix>(R.id.maxVisibilityTextView).text.isBlank(),
                view.findViewById<ImageView>(R.id.editDone)
            )
            if (!text.isBlank() && !view.findViewById<EditTextWithSuffix>(R.id.maxVisibilityTextView).text.isBlank()) {
                setVisible(
                    view.findViewById<EditTextWithSuffix>(R.id.minVisibilityTextView)
                        .text.toString().toInt() <=
                        view.findViewById<EditTextWithSuffix>(R.id.maxVisibilityTextView)
                            .text.toString().toInt(),
                    view.findViewById<ImageView>(R.id.editDone)
                )
            }
        }

        // Mirrors the min watcher from the max side, so an edit to either field rechecks the same
        // rule.
        view.findViewById<EditTextWithSuffix>(R.id.maxVisibilityTextView).onTextChanged { text ->
            setVisible(
                !text.isBlank() &&
                    !view.findViewById<EditTextWithSuffix>(R.id.minVisibilityTextView).text.isBlank(),
                view.findViewById<ImageView>(R.id.editDone)
            )
            if (!text.isBlank() && !view.findViewById<EditTextWithSuffix>(R.id.minVisibilityTextView).text.isBlank()) {
                setVisible(
                    view.findViewById<EditTextWithSuffix>(R.id.maxVisibilityTextView)
                        .text.toString().toInt() >=
                        view.findViewById<EditTextWithSuffix>(R.id.minVisibilityTextView)
                            .text.toString()
                            .toInt(),
                    view.findViewById<ImageView>(R.id.editDone)
                )
            }
        }
    }

    private fun hideKeyboard() {
        activity?.let{ hideSoftKeyboard(it) }
    }

    companion object {
        private const val ARG_MIN_VISIBILITY = ".min_visibility"
        private const val ARG_MAX_VISIBILITY = ".max_visibility"
        /**
         * This fixed range is what the input filter enforces, whatever bounds were passed to the
         * constructor.
         */
        const val MIN_VISIBILITY = 1
        const val MAX_VISIBILITY = 19
    }

    /**
     * The target controller implements this, as the T bound requires, and receives the two parsed
     * values when done is pressed.
     */
    interface VisibilityListener {
        fun visibilityChanged(minVisibility: Int, maxVisibility: Int)
    }
}
