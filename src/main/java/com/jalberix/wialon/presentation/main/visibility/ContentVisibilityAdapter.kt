/*
 * A RecyclerView adapter lists items with a checkable row and tracks which item ids are checked in
 * a set kept apart from the item list. setData and refreshItemData rebuild the list with checked
 * items first. selectAll and changes to isCheckEnable run a DiffUtil pass that marks every shown
 * row as changed with a "check" payload, so only the checkable state is rebound. A row click flows
 * through CheckableClickListener and OnItemCheckedListener into the checked set, then reports to
 * isAllItemsCheckedListener whether every shown item is checked.
 */
package com.jalberix.wialon.presentation.main.visibility

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.Filterable
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.FilterableRecyclerAdapter
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.views.OnCheckableClickListener
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_content_visibility.view.*

class ContentVisibilityAdapter : FilterableRecyclerAdapter<ContentVisibilityAdapter.ContentVisibilityViewHolder, ContentVisibilityItem>(), Filterable {
	private val itemCheckedListener = OnItemCheckedListener()
	// Ids rather than items are stored, so check state survives setData, reordering and filtering.
	private val checkedItems: MutableSet<Long> = mutableSetOf()
	var isCheckEnable: Boolean = false
		set(value) {
			// The DiffUtil pass re-applies the enabled flag on bound rows without a full rebind.
			field = value
			updateList()
		}

	private fun updateAllItemsCheckedState() {
		// An empty shown list reports false; shown ids {1,2} with checked {1,2,5} reports true.
		isAllItemsCheckedListener?.isAllItemsChecked(
			getShownItems().isNotEmpty() && checkedItems.containsAll(getShownItems().map { it.id })
		)
	}

	fun setCheckedIds(list: List<Long>) {
		checkedItems.clear()
		checkedItems.addAll(list)
		// Reordering moves the newly checked ids to the top.
		refreshItemData()
	}

	// Checked items are placed before unchecked ones
	override fun setData(list: List<ContentVisibilityItem>) {
		getItems().clear()
		getItems().addAll(list.filter { checkedItems.contains(it.id) })
		getItems().addAll(list.filterNot { checkedItems.contains(it.id) })
		setShownItems(getItems())
		notifyDataSetChanged()
	}

	fun refreshItemData() {
		// The snapshot is needed because the filters below read from it after the backing list is
		// cleared.
		val currentItems = getItems().toList()
		getItems().clear()
		getItems().addAll(currentItems.filter { checkedItems.contains(it.id) })
		getItems().addAll(currentItems.filterNot { checkedItems.contains(it.id) })
		setShownItems(getItems())
		notifyDataSetChanged()
	}

	fun selectAll(select: Boolean) {
		// Only ids of currently shown (filtered) items change, so hidden items keep their state.
		if (select) checkedItems.addAll(getShownItems().map { it.id }) else checkedItems.removeAll(getShownItems().map { it.id })
		updateList()
	}

	private fun updateList() {
		DiffUtil.calculateDiff(ContentVisibilityDiffUtilCallback())
				.dispatchUpdatesTo(this)
	}

	// Every item in the full list is a key, and unchecked items map to false.
	fun getCheckedItems(): Map<ContentVisibilityItem, Boolean> {

		val checkedMap: MutableMap<ContentVisibilityItem, Boolean> = hashMapOf()

		getItems().forEach { item ->
			checkedMap[item] = checkedItems.contains(item.id)
		}

		return checkedMap
	}

	fun getCheckedItemCount(): Int {
		// Counts stored ids, which may include ids not present in the current items.
		return checkedItems.size
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentVisibilityViewHolder {
		return ContentVisibilityViewHolder(parent._inflate(R.layout.item_content_visibility))
	}

	override fun onBindViewHolder(holder: ContentVisibilityViewHolder, position: Int, payloads: MutableList<Any>) {
		if (payloads.isEmpty()) {
			// Without a payload, the row gets a full bind through the superclass.
			super.onBindViewHolder(holder, position, payloads)
		} else {
			payloads[0].let {
				val args = it as Bundle
				for (key in args.keySet()) {
					if (key == "check") {
						holder.containerView.checkableLayout.apply {
							isEnabled = isCheckEnable
							// The position indexes the shown list, matching how rows were bound.
							isChecked = checkedItems.contains(getShownItems()[position].id)
						}
					}
				}
			}
		}
	}

	// Every item is reported as changed so that only the check state is rebound via payload
	inner class ContentVisibilityDiffUtilCallback : DiffUtil.Callback() {
		override fun getOldListSize(): Int {
			return getShownItems().size
		}

		override fun getNewListSize(): Int {
			return getShownItems().size
		}

		override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
			// With identical items and differing contents, DiffUtil emits a change with a payload
			// for each position.
			return true
		}

		override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
			return false
		}

		/**
		 * The value is unused; onBindViewHolder only checks the "check" key.
		 */
		override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
			return bundleOf(
					"check" to ""
			)
		}
	}

	inner class OnItemCheckedListener {

		fun onItemChecked(position: Int, isChecked: Boolean) {
			val item = getShownItems()[position]
			if (isChecked) {
				checkedItems.add(item.id)
			} else {
				checkedItems.remove(item.id)
			}
			updateAllItemsCheckedState()
		}
	}

	inner class ContentVisibilityViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer, Bindable<ContentVisibilityItem> {
		init {
			containerView.checkableLayout.setOnCheckableClickListener(CheckableClickListener())
		}

		override fun bind(obj: ContentVisibilityItem, position: Int) {
			containerView.checkableLayout.apply {
				isEnabled = isCheckEnable
				isChecked = checkedItems.contains(obj.id)
			}

			containerView.unitNameTextView.text = obj.name

			containerView.unitIconImageView.setUrlWithDefaultDrawable(
					obj.iconUrl,
					R.drawable.ic_car_default,
					containerView.context.getDimenPx(R.dimen.default_list_item_image_size)
			)
		}

		private inner class CheckableClickListener : OnCheckableClickListener {
			override fun onCheckableClick(checkable: Checkable, isChecked: Boolean) {
				// When the row is disabled, the toggle is reverted by flipping the checkbox back,
				// and the checked set stays unchanged.
				if (!containerView.checkBox.isEnabled) {
					containerView.checkBox.isChecked = !containerView.checkBox.isChecked
				} else {
					// adapterPosition indexes the shown list in onItemChecked.
					itemCheckedListener.onItemChecked(adapterPosition, isChecked)
				}
			}

		}
	}

	var isAllItemsCheckedListener: IsAllItemsCheckedListener? = null

	interface IsAllItemsCheckedListener {
		fun isAllItemsChecked(isAllItemsChecked: Boolean)
	}

	override fun publishFilteringResults() {
		// After filtering changes the shown subset, the all-checked state is recomputed for it.
		updateAllItemsCheckedState()
	}

}
