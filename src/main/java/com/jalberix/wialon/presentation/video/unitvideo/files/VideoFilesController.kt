/*
 * Lists one unit's files and lets the user filter them by tag or delete them. Files load on each
 * attach through the presenter into a VideoItemsAdapter. The tag button pushes a chooser that
 * calls back tagChosen, which filters the adapter and relabels the button. Delete mode resets all
 * ticks; the delete button sends the ticked names, and the presenter reloads the list afterwards.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesItem
import com.jalberix.wialon.presentation.notifications.getNameForType
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.video.unitvideo.playback.save.PlaybackTagChooseController
import kotlinx.android.synthetic.main.controller_video_files.view.*

/**
 * The unit's video files, newest first, filtered by tag; a file opens its preview. In delete mode
 * the files ticked are deleted.
 */
class VideoFilesController(args: Bundle) : BaseController<VideoFilesContract.ContractView, VideoFilesPresenter>(args),
    VideoFilesContract.ContractView, OnItemClickListener<VideoFilesItem>, PlaybackTagChooseController.TagChosenListener {

    constructor(unit: UnitModel) : this(Bundle().apply { putParcelable(KEY_UNIT, unit) })

    // Needs args built by the unit constructor.
    private val unit = args.getParcelable<UnitModel>(KEY_UNIT)!!
    private var adapter: VideoItemsAdapter? = null
    // Empty shows every file; otherwise it is compared with NotificationType.type.
    private var selectedTag = ""

    override fun createPresenter() = component.videoFilesPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        inflater.inflate(R.layout.controller_video_files, container, false).apply {
            filesList.layoutManager = LinearLayoutManager(context)
            adapter = VideoItemsAdapter(filesList, this@VideoFilesController).also { filesList.adapter = it }
            tagButton.setOnClickListener {
                // The chooser is pushed onto this controller's router with fades and gets this
                // controller as its listener.
                router.pushController(RouterTransaction.with(PlaybackTagChooseController(this@VideoFilesController,
                    PlaybackTagChooseController.Mode.MODE_FILES, selectedTag)).pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(true)))
            }
            // A missing adapter counts as delete mode off.
            deleteModeButton.setOnClickListener { setDeleteMode(adapter?.isDeleteMode != true) }
            deleteButton.setOnClickListener {
                // Names are read before setDeleteMode(false) clears the ticks.
                val names = adapter?.items.orEmpty().filter { it.isSelected }.map { it.name }
                if (names.isNotEmpty()) presenter.delete(unit.id, names)
                setDeleteMode(false)
            }
            showTag(this)
        }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Reloading on every attach refreshes the list after returning from a preview.
        presenter.loadFiles(unit.id)
    }

    private fun setDeleteMode(isDeleteMode: Boolean) {
        val view = view ?: return
        adapter?.isDeleteMode = isDeleteMode
        // Entering or leaving delete mode clears every tick.
        adapter?.items?.forEach { it.isSelected = false }
        adapter?.notifyDataSetChanged()
        view.deleteButton.setVisible(isDeleteMode)
        view.deleteModeButton.setText(if (isDeleteMode) R.string.cancel else R.string.video_delete_mode)
    }

    override fun showFiles(files: List<VideoFilesItem>) {
        val view = view ?: return
        adapter?.update(files)
        view.noFilesTextView.setVisible(files.isEmpty())
    }

    override fun showFilesError() = showErrorAlert(resources!!.getString(R.string.video_files_error))

    override fun onItemClick(item: VideoFilesItem, v: View, position: Int) {
        // Taps open the preview only outside delete mode.
        if (adapter?.isDeleteMode != true) showFullScreen(VideoFilesPreviewController(item.model, unit))
    }

    /** "" shows every file. */
    override fun tagChosen(tag: String) {
        selectedTag = tag
        adapter?.filter?.filter(tag)
        // Without a view only the tag is kept, and onCreateView labels the button from it.
        view?.let { showTag(it) }
    }

    private fun showTag(view: View) {
        // A tag matching no NotificationType, including empty, falls back to the all-tags label.
        val name = NotificationType.values().firstOrNull { it.type == selectedTag }?.let { getNameForType(view.context, it) }
        view.tagButton.text = view.context.getString(R.string.video_tag_filter, name ?: view.context.getString(R.string.video_all_tags))
    }

    companion object {
        private const val KEY_UNIT = "unit"
    }
}
