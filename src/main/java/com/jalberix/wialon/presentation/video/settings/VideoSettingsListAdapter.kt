/*
 * A RecyclerView adapter that shows one settings row per camera in the shared videoSettings object
 * and writes edits straight back into those camera objects. Rows for unavailable cameras stay in
 * the list but are collapsed to nothing, so adapter positions always equal list indices. At most
 * one row's name field is editable at a time; camInEditNameMode tracks it, a tap on the name layer
 * enters that mode, and title taps, row taps, IME back and Done all leave it through
 * nameLayerChanged(-1). Toggling auto-save flips a flag bit and passes the whole settings object
 * to the listener.
 */
package com.jalberix.wialon.presentation.video.settings

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.afterTextChanged
import com.jalberix.wialon.presentation.support.views.BackPressedEditText
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation.Companion.FLAG_AUTO_SAVE
import kotlinx.android.synthetic.main.item_camera_settings.view.*

class VideoSettingsListAdapter(
        val videoSettings: VideoSettingsPresentation,
        private val onVideoSettingChangedListener: OnVideoSettingChangedListener
) : RecyclerView.Adapter<VideoSettingsListAdapter.ViewHolder>() {

    // Index of the row whose name field is editable; -1 means no row is editing.
    private var camInEditNameMode = -1

    // Stores the new editing row and rebinds only the previous one, which then falls into viewing
    // mode; the new row is rebound by its caller. For example, if row 2 is editing and this is
    // called with 5, row 2 is rebound and hides its keyboard.
    fun nameLayerChanged(position: Int) {
        val oldPosition = camInEditNameMode

        camInEditNameMode = position

        if (oldPosition != -1)
            notifyItemChanged(oldPosition)
    }

    // Makes the field look like plain text: it can't take focus, it has no underline background,
    // and the keyboard is hidden.
    fun setViewingMode(editView: AppCompatEditText) {
        editView.apply {
            isFocusable = false
            isFocusableInTouchMode = false
            isClickable = false
            background = null
        }

        val imm = editView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(editView.windowToken, 0)
    }

    fun setEditingMode(editView: AppCompatEditText) {
        editView.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            isClickable = true
            // A fresh EditText's default background is applied. bind treats a null background as
            // "not yet in editing mode".
            background = null
            background = AppCompatEditText(context).background
        }

        // Focus is requested first, because showSoftInput acts on the focused view.
        editView.requestFocus()

        val imm = editView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent._inflate(R.layout.item_camera_settings))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun getItemCount(): Int = videoSettings.cameras.size

    // Replaces only the camera list inside the existing settings object, so the listener keeps
    // receiving the same instance; every row is then rebound.
    fun update(settings: VideoSettingsPresentation) {
        videoSettings.cameras = settings.cameras

        notifyDataSetChanged()
    }

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Name held when the field gained focus, restored if the user leaves the field blank.
         */
        var previousCameraName: String = ""

        init {
            // Registered once per holder, so it writes into whichever camera the holder shows at
            // the moment the text changes.
            view.cameraName.afterTextChanged {
                videoSettings.cameras[adapterPosition].name = it
            }

            view.apply {
                setOnClickListener(ItemClickListener(this@ViewHolder))
                titleTextView.setOnClickListener(TitleClickListener(this@ViewHolder))
                cameraName.setOnImeBackListener(ImeBackListener())
                cameraName.setOnEditorActionListener(EditorActionListener(this@ViewHolder))
            }
        }

        /**
         * Title taps, row taps and the IME back key each only end name editing.
         */
        private inner class TitleClickListener(private val holder: ViewHolder) : View.OnClickListener {

            override fun onClick(p0: View?) {
                nameLayerChanged(-1)
            }
        }

        private inner class ImeBackListener : BackPressedEditText.OnImeBackListener {

            override fun onImeBack(editText: BackPressedEditText) {
                nameLayerChanged(-1)
            }
        }

        private inner class ItemClickListener(private val holder: ViewHolder) : View.OnClickListener {

            override fun onClick(p0: View?) {
                nameLayerChanged(-1)
            }

        }

        private inner class EditorActionListener(private val holder: ViewHolder) : TextView.OnEditorActionListener {

            /**
             * Done clears focus first, so the focus listener can restore a blank name, then ends
             * editing and consumes the action; other actions return false for default handling.
             */
            override fun onEditorAction(p0: TextView?, actionId: Int, p2: KeyEvent?): Boolean = if (actionId == EditorInfo.IME_ACTION_DONE) {
                holder.view.cameraName.clearFocus()
                nameLayerChanged(-1)
                true
            } else false
        }

        /**
         * The position is captured at bind time. Marking the row as editing and then rebinding it
         * makes bind call setEditingMode.
         */
        private inner class CameraNameLayerClickListener(private val holder: ViewHolder, private val position: Int) : View.OnClickListener {

            override fun onClick(p0: View?) {
                holder.view.cameraName.requestFocus()
                nameLayerChanged(position)
                notifyItemChanged(position)
            }
        }

        fun bind(position: Int) {
            // An unavailable camera's row is hidden and sized 0x0, and the return skips the rest
            // of the binding.
            if (!videoSettings.cameras[position].isAvailable)
                with(itemView) {
                    visibility = View.GONE
                    layoutParams = RecyclerView.LayoutParams(0, 0)
                    return
                }


            with(itemView) {
                // Reset on every bind, because a recycled holder may have been collapsed for an
                // unavailable camera.
                visibility = View.VISIBLE
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            }

            view.titleTextView.text = view.context.getString(R.string.cam) + " " + videoSettings.cameras[position].id

            with(view.cameraName) {
                // A blank stored name is shown as the default title text, for example "cam string"
                // plus " 3" for id 3.
                val camName = videoSettings.cameras[position].name
                setText(
                        if (camName.isBlank())
                            view.context.getString(R.string.cam) + " " + videoSettings.cameras[position].id
                        else
                            camName
                )
            }

            with(videoSettings.cameras[position].flags) {

                // Bit test on the flags: 0x03 and 0x02 gives 2, so the switch is checked.
                view.autoSaveSwitch.isChecked = this.and(FLAG_AUTO_SAVE) != 0

                // Replaced on each bind. It flips the switch and the auto-save bit (0x03 xor 0x02
                // gives 0x01), ends editing and reports the full settings.
                view.autoSaveLayer.setOnClickListener {
                    view.autoSaveSwitch.isChecked = !view.autoSaveSwitch.isChecked

                    videoSettings.cameras[position].flags = videoSettings.cameras[position].flags.xor(FLAG_AUTO_SAVE)

                    nameLayerChanged(-1)

                    onVideoSettingChangedListener.onVideoSettingChanged(videoSettings)
                }
            }

            // `isBlank() != false` also treats null text as blank. On gaining focus, the current
            // model name is saved for a later restore.
            view.cameraName.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus && (view.cameraName.text?.isBlank() != false)) {
                    view.cameraName.setText(previousCameraName)
                }

                if (hasFocus)
                    previousCameraName = videoSettings.cameras[position].name
            }

            view.cameraNameLayer.setOnClickListener(CameraNameLayerClickListener(this, position))

            if (position == camInEditNameMode) {
                // A null background means the row isn't yet editing, so a repeat rebind doesn't
                // request focus or the keyboard again.
                if (view.cameraName.background == null) {
                    setEditingMode(view.cameraName)
                    // The layer stops taking clicks while its field is being edited.
                    view.cameraNameLayer.isClickable = false
                }
            } else {
                setViewingMode(view.cameraName)
                view.cameraNameLayer.isClickable = true
            }
        }
    }

    interface OnVideoSettingChangedListener {
        fun onVideoSettingChanged(settings: VideoSettingsPresentation)
    }

}
