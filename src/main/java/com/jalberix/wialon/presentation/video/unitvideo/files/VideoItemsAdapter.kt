/*
 * Shows video file entries in a RecyclerView and filters them by a case-insensitive substring of
 * their type. items holds the full list and shownItems holds what is displayed. update replaces
 * items and either shows them at once or re-runs the current filter. The Filter computes results
 * in performFiltering and applies them in publishResults, scrolling to the top only when the
 * filter text has changed. Each row shows the mapped type tag, the event time in the item's time
 * zone and a checkbox that is visible in delete mode.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView

import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.presentation.model.VideoFilesItem
import com.jalberix.wialon.presentation.notifications.getNameForType
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support._inflate

import kotlinx.android.synthetic.main.item_video_file.view.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class VideoItemsAdapter(
    private val view: RecyclerView,
    private val onItemClickListener: OnItemClickListener<VideoFilesItem>
) : RecyclerView.Adapter<VideoItemsAdapter.ViewHolder>(), Filterable {

    // Shared by the filter's thread and update() on the main thread.
    @Volatile var items: List<VideoFilesItem> = emptyList()
    /**
     * This is the list the RecyclerView reads, and it is assigned only in publishResults and
     * update.
     */
    var shownItems: List<VideoFilesItem> = emptyList()

    /**
     * Remembers the last filter text so update can apply it again to new data.
     */
    @Volatile private var filteringChars: CharSequence? = null


    private val filter = object : Filter() {
        override fun performFiltering(charSequence: CharSequence?): Filter.FilterResults {
            // Comparison uses equals, so filtering again with the same text does not count as a
            // change.
            if (filteringChars != charSequence) {
                isFilterChanged = true
            }
            filteringChars = charSequence
            val filterResults = Filter.FilterResults()
            // A null or empty filter shows the full items list.
            if (charSequence.isNullOrEmpty()) {
                filterResults.values = items
                filterResults.count = items.size
            } else {
                val list = ArrayList<VideoFilesItem>()
                for (item in items) {
                    // Both sides are lowercased, so the filter "PANIC" matches the type
                    // "panic_button".
                    if (item.type.lowercase(Locale.getDefault())
                            .contains(charSequence.toString().lowercase(Locale.getDefault()))
                    ) {
                        list.add(item)
                    }
                }
                filterResults.values = list
                filterResults.count = list.size
            }
            return filterResults
        }

        override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
            // values always holds the List that performFiltering built.
            shownItems = filterResults.values as List<VideoFilesItem>
            notifyDataSetChanged()
            // Scroll resets only for a new filter text, so a re-filter triggered by update keeps
            // the scroll position.
            if (isFilterChanged) {
                isFilterChanged = false
                view.scrollToPosition(0)
            }
        }
    }

    var isDeleteMode: Boolean = false
    private var isFilterChanged = false


    override fun getFilter() = filter

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent._inflate(R.layout.item_video_file), onItemClickListener)
    }

    override fun getItemCount() = shownItems.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(shownItems[position], position)
    }

    inner class ViewHolder(private val v: View, onItemClickListener: OnItemClickListener<VideoFilesItem>?) :
        RecyclerView.ViewHolder(v) {


        var item: VideoFilesItem? = null
        var pos: Int? = null
        private var isClickable = true

        fun bind(item: VideoFilesItem, position: Int) {

            pos = position
            // The item is assigned before isChecked is set, so the checked-change listener fired
            // by the next line writes to this item and not to the previously bound one.
            this.item = item
            v.checkBox.isChecked = item.isSelected
            v.checkBox.visibility = if (isDeleteMode) View.VISIBLE else View.GONE
            // The tag is hidden for a blank type and for "unknown" or "none".
            v.tagTextView.isGone = item.type.isBlank() || item.type == "unknown" || item.type == "none"
            // Uses the NotificationType whose type string equals item.type, and an unmatched type
            // gives empty text.
            val type = NotificationType.values().firstOrNull { type -> type.type == item.type }?.let { getNameForType(v.context, it) } ?: ""
            v.tagTextView.text = type
            val serverFormat = SimpleDateFormat("MMM dd, yyyy / HH:mm:ss", Locale.getDefault())
            item.timeZone?.let { serverFormat.timeZone = it }
            // eventTime is in seconds, so 90 becomes 90000 ms. The item's time zone is used if it
            // is set, otherwise the device default is used.
            v.dateTimeTextView.text = serverFormat.format(Date(item.eventTime * 1000))

            isClickable = true
        }


        init {
            // The listener is always called with index 0, and it is called in delete mode too. In
            // delete mode the click also flips the selection and mirrors it on the checkbox.
            v.setOnClickListener { view ->
                if (isClickable) {
                    onItemClickListener?.onItemClick(item!!, view, 0)
                }
                if (isDeleteMode) {
                    item!!.isSelected = !item!!.isSelected
                    view.checkBox.isChecked = item!!.isSelected
                }
            }
            v.checkBox.setOnCheckedChangeListener { _, isChecked ->
                item!!.isSelected = isChecked
            }
        }
    }

    /**
     * With an active filter, shownItems changes only later when publishResults runs. Otherwise it
     * changes immediately.
     */
    fun update(files: List<VideoFilesItem>) {
        items = files
        if (!filteringChars.isNullOrEmpty()) {
            filter.filter(filteringChars)
        } else {
            shownItems = files
            notifyDataSetChanged()
        }
    }
}
