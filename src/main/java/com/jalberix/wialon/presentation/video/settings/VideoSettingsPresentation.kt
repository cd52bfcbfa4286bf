/*
 * Parcelable holder for the camera list, with flag bit masks. enable and disable look cameras up
 * by id and change them in place, and enable inserts an unknown id while keeping the list sorted
 * by id. toTripleList flattens each camera into an (id, flags, name) triple.
 */
package com.jalberix.wialon.presentation.video.settings

import android.content.Context
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class VideoSettingsPresentation(
    var cameras: List<VideoSettingCameraPresentation>
) : Parcelable {

    companion object {

            const val MAX_AVAILABLE_CAMERAS = 16
        /**
         * Bit masks within one Int of flags; 0x03 means visible and auto-save.
         */
        const val FLAG_VISIBLE = 0x01
        const val FLAG_AUTO_SAVE = 0x02

            fun VideoSettingsPresentation.toTripleList(context: Context): List<Triple<Int, Int, String>> {

                val list = mutableListOf<Triple<Int, Int, String>>()

                cameras.forEach { camera ->
                    with(camera) {
                        // Each field is read in its own try, so a NoSuchElementException from one
                        // falls back to 0, 0 or "" without dropping the camera.
                        list.add(Triple(try { id } catch (e: NoSuchElementException) { 0 }, try { flags } catch (e: NoSuchElementException) { 0 }, try { getValidName(context) } catch (e: NoSuchElementException) { "" }))
                    }
                }

                return list
            }
    }

    /**
     * The camera is found by its id, not by a list index.
     */
    fun enable(cameraId: Int) {

            var alreadyExistCam = cameras.find { it.id == cameraId }

            // Setting the bit with or is idempotent. A new camera gets an empty name, visible
            // only, available, and is added to the list, which is then re-sorted so rows stay in
            // id order.
            if (alreadyExistCam != null) {
                alreadyExistCam.isAvailable = true
                alreadyExistCam.flags = alreadyExistCam.flags.or(FLAG_VISIBLE)
            } else {

                alreadyExistCam = VideoSettingCameraPresentation(cameraId, "", FLAG_VISIBLE, true)

                (cameras as MutableList).add(alreadyExistCam)

                (cameras as MutableList).sortBy { it.id }
            }
    }

    fun disable(cameraId: Int) {

            with(cameras.find { it.id == cameraId }) {
                if (this != null) {
                    isAvailable = false
                    // Clears only the visible bit (0x03 becomes 0x02, 0x02 stays). An unknown id
                    // is ignored.
                    flags = if (flags.and(FLAG_VISIBLE) != 0) flags.xor(FLAG_VISIBLE) else flags
                }
            }
    }

    fun getAvailableCameraCount() = cameras.filter { it.isAvailable }.count()

}
