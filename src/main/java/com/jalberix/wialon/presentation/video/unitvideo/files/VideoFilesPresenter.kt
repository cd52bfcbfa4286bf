/*
 * Loads one unit's files by chaining two calls: server time first, then the files between that
 * time minus FILES_PERIOD and that time. Each file becomes a VideoFilesItem in the server's zone,
 * and either failure shows an error. Deletion always reloads afterwards.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone
import com.jalberix.wialon.domain.interactor.video.DeleteVideoFiles
import com.jalberix.wialon.domain.interactor.video.GetVideoFiles
import com.jalberix.wialon.presentation.model.VideoFilesItem
import com.jalberix.wialon.presentation.model.VideoFilesModel
import javax.inject.Inject

interface VideoFilesContract {
    interface ContractView : MvpView {
        fun showFiles(files: List<VideoFilesItem>)

        fun showFilesError()
    }
}

/** The unit's video files of the last FILES_PERIOD seconds, in the server's time zone. */
class VideoFilesPresenter @Inject constructor(
    private val getServerTime: GetServerTimeWithZone,
    private val getVideoFiles: GetVideoFiles,
    private val deleteVideoFiles: DeleteVideoFiles
) : MvpBasePresenter<VideoFilesContract.ContractView>() {

    fun loadFiles(unitId: Long) {
        getServerTime.execute {
            it.either({ ifViewAttached { view -> view.showFilesError() } }) { serverTime ->
                getVideoFiles.params(unitId, serverTime.time - FILES_PERIOD, serverTime.time).execute { files ->
                    files.either({ ifViewAttached { view -> view.showFilesError() } }) { list ->
                        val items = list.map { file ->
                            VideoFilesItem(file.name, file.type, file.eventTime, serverTime.timeZone,
                                VideoFilesModel(file.url, file.channel, file.eventTime, file.duration))
                        }
                        ifViewAttached { view -> view.showFiles(items) }
                    }
                }
            }
        }
    }

    /** Deletes the files, then shows the files left. */
    fun delete(unitId: Long, fileNames: List<String>) {
        deleteVideoFiles.params(unitId, fileNames).execute {
            it.either({ ifViewAttached { view -> view.showFilesError() } }) { }
            // Runs after success and failure alike, so the list is refreshed either way.
            loadFiles(unitId)
        }
    }

    companion object {
        /** 30 days. */
        const val FILES_PERIOD = 30 * 86400L
    }
}
