/*
 * Shows a geofence description either as plain text or, when it contains HTML, in a web view, and
 * can switch to an editable text field. Each property setter also writes its value, if non-null,
 * into the controller's args Bundle, so the Bundle constructor can rebuild the same state after
 * recreation. On done, the text goes to the presenter when both ids are known. Otherwise it goes
 * to the target controller through EditDescriptionListener and the screen is popped. The presenter
 * answers through onFailure or geoFenceUpdated, and each shows an alert whose dismissal pops this
 * controller.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.hideSoftKeyboard
import com.jalberix.wialon.presentation.support.linkifyPhonesAndUrls
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.showSoftKeyboard
import com.jalberix.wialon.presentation.support.visible
import kotlinx.android.synthetic.main.controller_edit_description.view.*

class EditDescriptionController<T> : BaseController<EditDescriptionContract.ContractView, EditDescriptionContract.Presenter>, EditDescriptionContract.ContractView
        where T : Controller, T: EditDescriptionController.EditDescriptionListener
{

    // A null id is not written, so the args key stays absent or keeps whatever it held before.
    private var resourceId: Long? = null
        set(value) {
            field = value
            value?.let { args.putLong(ARG_GEO_FENCE_RESOURCE_ID, it) }
        }

    private var geoFenceId: Long? = null
        set(value) {
            field = value
            value?.let { args.putLong(ARG_GEO_FENCE_ID, it) }
        }

    private var geoFenceName: String = ""
        private set(value) {
            field = value
            args.putString(ARG_GEO_FENCE_NAME, value)
        }

    private var description: String = ""
        private set(value) {
            field = value
            args.putString(ARG_DESCRIPTION, value)
        }

    private var isEditMode: Boolean = false
        private set(value) {
            // The field is masked by isCanEdit as it stands at this moment, but args keeps the
            // unmasked value. Both constructors assign isCanEdit before this.
            field = value.and(isCanEdit)
            args.putBoolean(ARG_EDIT_MODE, value)
        }

    private var isCanEdit: Boolean = true
        private set(value) {
            field = value
            args.putBoolean(ARG_CAN_EDIT, value)
        }

    companion object {
        private const val ARG_DESCRIPTION = ".description"
        private const val ARG_GEO_FENCE_NAME = ".geo_fence_name"
        private const val ARG_EDIT_MODE = ".edit_mode"
        private const val ARG_GEO_FENCE_RESOURCE_ID = ".geo_fence_resource_id"
        private const val ARG_GEO_FENCE_ID = ".geo_fence_id"
        private const val ARG_CAN_EDIT = ".can_mode"
        /**
         * Matched case-insensitively anywhere in the text. For example, "Gate<HTML><b>B</b>" is
         * routed to the web view when not editing.
         */
        private const val HTML_PREFIX = "<html"
    }

    // The listener is stored as Conductor's targetController rather than in a field. The done
    // button later casts targetController back to EditDescriptionListener to deliver the edited
    // text.
    constructor(geoFenceName: String,
                description: String,
                listener: T,
                isEditMode: Boolean = false,
                resourceId: Long? = null,
                geoFenceId: Long? = null,
                isCanEdit: Boolean = true) : super() {
        this.geoFenceName = geoFenceName
        this.description = description
        this.isCanEdit = isCanEdit
        this.isEditMode = isEditMode
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        targetController = listener
    }

    // getBoolean returns false for a missing key, so a Bundle without ARG_CAN_EDIT yields a
    // read-only screen. That differs from the field default of true.
    constructor(args: Bundle) : super(args) {
        description = args.getString(ARG_DESCRIPTION) ?: ""
        geoFenceName = args.getString(ARG_GEO_FENCE_NAME) ?: ""
        isCanEdit = args.getBoolean(ARG_CAN_EDIT)
        isEditMode = args.getBoolean(ARG_EDIT_MODE)
        resourceId = args.getLong(ARG_GEO_FENCE_RESOURCE_ID, -1)
        geoFenceId = args.getLong(ARG_GEO_FENCE_ID, -1)
        // Bundle cannot hold a null Long, so a missing key reads back as -1. The ids are reset to
        // null when either is missing, as the text then goes to the listener.
        if(resourceId == -1L || geoFenceId == -1L) {
            resourceId = null
            geoFenceId = null
        }
    }

    override fun createPresenter() = component.editDescriptionPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
            container._inflate(R.layout.controller_edit_description).also { view ->

                if(isEditMode || !description.contains(HTML_PREFIX, true)) {

                    view.descriptionTextView.setText(description)
                    view.descriptionTextView.visible()
                    view.descriptionTextView.linkifyPhonesAndUrls()
                    view.descriptionWebView.gone()

                } else {

                    // A null base URL means relative links or resources inside the HTML have no
                    // origin to resolve against.
                    view.descriptionWebView.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null)
                    view.descriptionTextView.gone()
                    view.descriptionWebView.visible()
                }

                view.toolbar.setNavigationOnClickListener {
                    activity?.onBackPressed()
                }

                view.toolbar.title = geoFenceName

                if(isEditMode) {
                    setEditMode(view)
                } else {

                    // In view mode the text cannot take focus, so the keyboard cannot open until
                    // setEditMode turns on focusableInTouchMode.
                    view.descriptionTextView.isFocusable = false

                    // The single doneImageButton is first shown as an edit button. setEditMode
                    // later swaps its icon and label to done.
                    if(isCanEdit) {
                        view.doneImageButton.setImageDrawable(resources!!.getDrawable(R.drawable.ic_edit, null))
                        view.doneImageButton.label = resources!!.getString(R.string.geofence_edit)
                        view.doneImageButton.visible()
                    }
                }

                // The button's role is decided at click time by isEditMode, not at setup. As a
                // result, the same listener serves both the edit and done states.
                view.doneImageButton.setOnClickListener {

                    if(isEditMode) {
                        activity?.hideSoftKeyboard()

                        // Saving to the server needs both ids. With either id missing, the text is
                        // only returned to the listener and nothing is persisted here.
                        if (resourceId != null && geoFenceId != null) {
                            presenter.updateGeoFenceDescription(
                                    resourceId!!, geoFenceId!!, view.descriptionTextView.text.toString())
                        } else {
                            (targetController as EditDescriptionListener)
                                    .descriptionChanged(view.descriptionTextView.text.toString())
                            router.popController(this)
                        }
                    } else {
                        setEditMode(view)
                    }
                }

                // Stops the parent from intercepting touches so the text field can scroll its own
                // content. Returning false leaves normal text handling to the view.
                view.descriptionTextView.setOnTouchListener { v, _ ->
                    v.parent.requestDisallowInterceptTouchEvent(true)
                    false
                }

                view.descriptionTextView.addTextChangedListener(object : TextWatcher {

                    override fun afterTextChanged(s: Editable?) {

                        // The comparison is with the description the screen opened with, not the
                        // last keystroke. Typing "ab" and then deleting "b" back to the original
                        // "a" hides the button again.
                        val show = s != null && s.toString() != description

                        setVisible(show, view.doneImageButton)
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                })

            }

    override fun update(isActive: Boolean) {

    }

    override fun onAttach(view: View) {

    }

    // The pop happens only in the alert's callback, so the screen stays until the alert finishes.
    override fun onFailure() {

        (activity!! as MainActivity).showFullScreenAlert(
                resources!!.getString(R.string.description_update_error), R.color.red) {
            router.popController(this)
        }
    }

    // The success path mirrors onFailure, with a green alert whose callback pops this controller.
    override fun geoFenceUpdated() {

        (activity!! as MainActivity).showFullScreenAlert(
                resources!!.getString(R.string.description_updated_successfully), R.color.green) {
            router.popController(this)
        }
    }

    // Each switch to edit mode reloads the original description, discarding any text shown before.
    // It also forces the text view visible even if an HTML web view was showing.
    private fun setEditMode(view: View) {

        isEditMode = true

        view.descriptionTextView.visible()
        view.descriptionWebView.gone()
        view.descriptionTextView.setText(description)
        view.descriptionTextView.isFocusableInTouchMode = true
        view.descriptionTextView.showSoftKeyboard()
        // Posting defers the cursor placement to after the pending setText and layout, putting the
        // caret after the last character.
        view.descriptionTextView.post {
            view.descriptionTextView.setSelection(view.descriptionTextView.text.length)

        }
        view.doneImageButton.setImageDrawable(resources!!.getDrawable(R.drawable.ic_done, null))
        view.doneImageButton.label = resources!!.getString(R.string.geofence_done)
        // Hidden until the text differs from the original, at which point the TextWatcher shows
        // it.
        view.doneImageButton.gone()
    }

    /**
     * Geofence description edit listener
     */
    interface EditDescriptionListener{
        /**
         * @param currentDescription [String]
         */
        fun descriptionChanged(currentDescription: String)
    }
}
