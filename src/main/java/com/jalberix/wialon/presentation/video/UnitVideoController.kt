/*
 * Shows one unit's video in three tabbed pages (live, playback, files), each set as the root of a
 * child router on pageContainer. On first attach the presenter loads the unit. Afterwards the unit
 * and the page index are kept, so a new view restores the same page without loading again. Tab
 * selections call showPage, which does nothing until the unit is known.
 */
package com.jalberix.wialon.presentation.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoFilesController
import com.jalberix.wialon.presentation.video.unitvideo.livestream.LiveStreamController
import com.jalberix.wialon.presentation.video.unitvideo.playback.PlaybackController
import kotlinx.android.synthetic.main.controller_unit_video.view.*

/**
 * A unit's video, one page at a time: the live stream, the playback of recordings, the files.
 */
class UnitVideoController(args: Bundle) : BaseController<UnitVideoContract.ContractView, UnitVideoPresenter>(args),
    UnitVideoContract.ContractView {

    // Only the id goes into args, so the controller can be rebuilt from its Bundle.
    constructor(unitId: Long) : this(Bundle().apply { putLong(KEY_UNIT_ID, unitId) })

    private val unitId = args.getLong(KEY_UNIT_ID)
    private var unit: UnitModel? = null
    // Tab index: 0 is live, 1 is playback, and anything else is files.
    private var shownPage = 0

    override fun createPresenter() = component.unitVideoPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        inflater.inflate(R.layout.controller_unit_video, container, false).apply {
            // The tab order must match the positions handled in showPage.
            listOf(R.string.video_live, R.string.video_playback, R.string.video_files).forEach { tabs.addTab(tabs.newTab().setText(it)) }
            tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) = showPage(tab.position)
                override fun onTabUnselected(tab: TabLayout.Tab) {}
                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Loads once; later attaches reuse the unit held.
        unit?.let { showUnit(it) } ?: presenter.loadUnit(unitId)
    }

    override fun showUnit(unit: UnitModel) {
        this.unit = unit
        val view = view ?: return
        view.progress.gone()
        view.titleTextView.text = unit.name
        // When the tab is already selected, select() counts as a reselection and is ignored, so
        // the showPage call below puts the page up. A repeat call for the same page returns early.
        view.tabs.getTabAt(shownPage)?.select()
        showPage(shownPage)
    }

    override fun showNoUnit() {
        view?.progress?.gone()
        showErrorAlert(resources!!.getString(R.string.video_no_unit))
    }

    private fun showPage(position: Int) {
        val unit = unit ?: return
        // Called only from the tab listener and from showUnit after its view check, so a view
        // exists.
        val router = getChildRouter(view!!.pageContainer)
        // A page shown already (also one its router brought back with the view) stays.
        if (router.hasRootController() && position == shownPage) return
        shownPage = position
        val page: Controller = when (position) {
            0 -> LiveStreamController(unit)
            1 -> PlaybackController(unit)
            else -> VideoFilesController(unit)
        }
        // setRoot replaces the previous page.
        router.setRoot(RouterTransaction.with(page))
        (page as? BaseMvpView)?.update(true)
    }

    companion object {
        private const val KEY_UNIT_ID = "unitId"
    }
}
