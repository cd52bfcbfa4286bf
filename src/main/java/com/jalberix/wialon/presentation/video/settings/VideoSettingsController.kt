/*
 * Lists, for each unit with video settings, a name header and a RecyclerView of its cameras. shown
 * holds, per unit, the camera triples as last kept. save compares against that and calls the
 * presenter only on a change, so adapter changes are sent at once and handleBack sends whatever is
 * left.
 */
package com.jalberix.wialon.presentation.video.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation.Companion.toTripleList
import kotlinx.android.synthetic.main.controller_video_settings.view.*

/**
 * The cameras of each unit that has some: a name and the auto-save flag each. A flag is kept at
 * once; names are kept on leaving the screen.
 */
class VideoSettingsController : BaseController<VideoSettingsContract.ContractView, VideoSettingsPresenter>(),
    VideoSettingsContract.ContractView {

    /** Each unit's cameras, and as they were kept. */
    private val shown = mutableListOf<Pair<UnitModel, List<Triple<Int, Int, String>>>>()

    override fun createPresenter() = component.videoSettingsPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        inflater.inflate(R.layout.controller_video_settings, container, false)

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Units are reloaded on every attach.
        presenter.loadUnits()
    }

    override fun showUnits(units: List<UnitModel>) {
        val view = view ?: return
        view.progress.setVisible(false)
        // Shown only for an empty list; units without settings are skipped below.
        view.noCamerasTextView.setVisible(units.isEmpty())
        view.unitsLayout.removeAllViews()
        // Cleared together with the views so shown matches the rebuilt list.
        shown.clear()
        units.forEach { unit ->
            val settings = unit.videoSettings ?: return@forEach
            // A baseline, so an unchanged list is not sent on leaving.
            shown += unit to settings.toTripleList(view.context)
            view.unitsLayout.addView((view.unitsLayout._inflate(R.layout.item_video_settings_unit) as TextView).apply { text = unit.name })
            view.unitsLayout.addView(RecyclerView(view.context).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = VideoSettingsListAdapter(settings, object : VideoSettingsListAdapter.OnVideoSettingChangedListener {
                    override fun onVideoSettingChanged(settings: VideoSettingsPresentation) = save(unit, settings)
                })
            })
        }
    }

    private fun save(unit: UnitModel, settings: VideoSettingsPresentation) {
        val cameras = settings.toTripleList(activity!!)
        val index = shown.indexOfFirst { it.first.id == unit.id }
        // Lists of triples compare by content. An unknown unit or an unchanged list sends nothing.
        if (index < 0 || shown[index].second == cameras) return
        // Recorded before saving, so a repeat call with the same cameras returns early.
        shown[index] = unit to cameras
        presenter.save(unit.id, cameras)
    }

    override fun handleBack(): Boolean {
        // Works on a copy since save writes into shown; videoSettings is non-null for every unit
        // added there.
        shown.toList().forEach { (unit, _) -> save(unit, unit.videoSettings!!) }
        return super.handleBack()
    }

    override fun showSaveError() = showErrorAlert(resources!!.getString(R.string.video_save_error))
}
