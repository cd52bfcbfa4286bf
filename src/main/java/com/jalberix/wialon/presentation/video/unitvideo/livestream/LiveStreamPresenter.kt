/*
 * Reads and writes a unit's stream settings through StreamsSettings and opens the cameras-and-map
 * dialog. getSettings rebuilds the camera list from the unit's current cameras and saves it.
 * saveSettings merges back any saved cameras the new list lacks, so choices made for cameras that
 * drop out are kept.
 */
package com.jalberix.wialon.presentation.video.unitvideo.livestream

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.domain.interactor.video.StreamsSettings
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.video.settings.VideoSettingCameraPresentation
import javax.inject.Inject

/**
 * What the live screen shows of a unit: its map, and its cameras as last chosen (a camera not
 * chosen yet is shown, and so is its full screen's map).
 */
class LiveStreamPresenter @Inject constructor(
    private val streamsSettings: StreamsSettings,
    private val navigator: AppNavigator
) : MvpBasePresenter<MvpView>() {

    /**
     * The live controller is passed as the dialog's listener, so the dialog's result returns to
     * onCamerasAndMapVisibilitySettingsUpdate.
     */
    fun chooseCamerasAndMap(unitId: Long, settings: UnitStreamsSettings, controller: LiveStreamController) =
        navigator.showDialog(CamerasAndMapVisibilityController(unitId, settings, controller))

    /** The settings for the unit's cameras, with their shown names; they are kept. */
    fun getSettings(unitId: Long, cameras: List<VideoSettingCameraPresentation>, names: List<String>): UnitStreamsSettings {
        val saved = streamsSettings.get(unitId)
        // Cameras come out in the order of the cameras argument. A saved camera that is no longer
        // listed is dropped here but restored by saveSettings.
        return UnitStreamsSettings(saved?.isMainMapVisible ?: true, cameras.mapIndexed { i, camera ->
            val savedCamera = saved?.camerasList?.firstOrNull { it.id == camera.id }
            // Availability always comes from the current camera, never from the saved copy.
            StreamCamera(camera.id, names[i], savedCamera?.isVisible ?: true, camera.isAvailable, savedCamera?.isMapVisibleOnFullScreen ?: true)
        }.toMutableList()).also { saveSettings(unitId, it) }
    }

    /** Cameras left out (not offered) keep what they had. */
    fun saveSettings(unitId: Long, settings: UnitStreamsSettings) {
        val saved = streamsSettings.get(unitId)
        // Appends to the caller's own list. Example: saved cameras 1, 2, 3 and new settings
        // holding 1, 2 end up as 1, 2 and the saved 3; for cameras 1 and 2 the new entries win.
        saved?.camerasList?.filter { old -> settings.camerasList.none { it.id == old.id } }?.let { settings.camerasList.addAll(it) }
        streamsSettings.save(unitId, settings)
    }
}
