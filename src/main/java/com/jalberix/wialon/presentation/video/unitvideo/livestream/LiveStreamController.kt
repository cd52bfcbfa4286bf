/*
 * Builds a unit's live page from its stored stream settings. On every attach, the presenter merges
 * the unit's configured cameras with the saved choices. The page then shows or hides a map of the
 * unit and lists one button per enabled, visible camera, and each button opens that camera's
 * full-screen stream. The visibility dialog reports back through
 * onCamerasAndMapVisibilitySettingsUpdate, which saves the new settings and redraws the page the
 * same way. `settings` is the only shared state: it always holds what show last built, and the
 * dialog is opened with it.
 */
package com.jalberix.wialon.presentation.video.unitvideo.livestream

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bluelinelabs.conductor.RouterTransaction
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.setVisible
import kotlinx.android.synthetic.main.controller_live_stream.view.*

/**
 * The unit's live page: its map and its shown cameras; a camera opens its stream full screen. Which
 * cameras and whether the map are shown is chosen in CamerasAndMapVisibilityController.
 */
class LiveStreamController(args: Bundle) : BaseController<MvpView, LiveStreamPresenter>(args), MvpView,
    StreamingFullScreenController.VideoListener, CamerasAndMapVisibilityController.StreamSettingsUpdateListener {

    // Stores the unit in the args bundle, so the args constructor can read it back when the
    // controller is rebuilt.
    constructor(unit: UnitModel) : this(Bundle().apply { putParcelable(KEY_UNIT, unit) })

    // Throws if the args hold no unit under KEY_UNIT, so every instance must come from the unit
    // constructor or from a bundle it made.
    private val unit = args.getParcelable<UnitModel>(KEY_UNIT)!!
    // Empty until the first attach; the cameras button passes whatever show last built.
    private var settings = UnitStreamsSettings()

    override fun createPresenter() = component.liveStreamPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        inflater.inflate(R.layout.controller_live_stream, container, false).apply {
            camerasButton.setOnClickListener { presenter.chooseCamerasAndMap(unit.id, settings, this@LiveStreamController) }
        }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Runs on every attach, so returning from a full-screen stream rebuilds the list from the
        // saved settings.
        show(view)
    }

    private fun show(view: View) {
        val cameras = unit.videoSettings?.cameras.orEmpty()
        // names must line up with cameras by index, because the presenter reads names[i] for the
        // i-th camera.
        settings = presenter.getSettings(unit.id, cameras, cameras.map { it.getValidName(view.context) })
        view.mapContainer.setVisible(settings.isMainMapVisible)
        val router = getChildRouter(view.mapContainer)
        // The map controller is created at most once per child router. On later shows with the map
        // hidden, only the container is hidden and the existing map stays.
        if (settings.isMainMapVisible && !router.hasRootController()) {
            val map = BaseMapController(false)
            map.setOnMapReadyListener {
                map.createUnitMarker(unit, true)?.let {
                    map.addUnitMarker(it)
                    map.centerOnUnitMarker(it, true)
                }
            }
            router.setRoot(RouterTransaction.with(map))
        }
        // Cleared first so that repeated shows do not stack duplicate buttons.
        view.camerasLayout.removeAllViews()
        settings.camerasList.filter { it.isEnabled && it.isVisible }.forEach { camera ->
            view.camerasLayout.addView((view.camerasLayout._inflate(R.layout.item_live_camera) as TextView).apply {
                text = camera.name
                setOnClickListener {
                    // A camera with no saved map choice opens with the map shown.
                    showFullScreen(StreamingFullScreenController(null, unit.id, camera.id, camera.name,
                        camera.isMapVisibleOnFullScreen ?: true, this@LiveStreamController))
                }
            })
        }
        // The hint appears only when the filter left no button, for example when all cameras are
        // hidden or none are configured.
        view.noCamerasTextView.setVisible(view.camerasLayout.childCount == 0)
    }

    override fun onCamerasAndMapVisibilitySettingsUpdate(unitId: Long, unitStreamsSettings: UnitStreamsSettings?) {
        // A null result from the dialog returns before saving or redrawing.
        presenter.saveSettings(unitId, unitStreamsSettings ?: return)
        // When detached there is no view; the next attach redraws from the saved settings anyway.
        view?.let { show(it) }
    }

    /** The page plays nothing itself, so a stream stopped or not full screen changes nothing here. */
    override fun videoStopped(isStopped: Boolean, chId: Int) {}

    companion object {
        private const val KEY_UNIT = "unit"
    }
}
