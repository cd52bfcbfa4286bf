/*
 * Builds and keeps the two pages of a unit screen in a view pager, each hosted in its own child
 * router. configureRouter either creates a page controller from the parent controller's args or,
 * when the router already has a root, looks it up by tag. It then records the controller in pages
 * and sets it as root with fade transitions. updateCurrent and stopUpdate walk pages to tell each
 * BaseMvpView page whether it is the visible one.
 */
package com.jalberix.wialon.presentation.main.units

import android.view.ViewGroup
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.main.units.history.UnitHistoryController
import com.jalberix.wialon.presentation.main.units.info.UnitInfoController

/**
 * Hosts two pages, the unit info and its history, each in its own child router. Pages are never
 * destroyed, so every controller stays in pages once it is configured.
 */
class PagerAdapter(val controller: Controller) :
    RouterPagerAdapter(controller) {
    /**
     * Maps pager position to page controller. Only configureRouter fills it, so it holds just the
     * positions the pager has configured.
     */
    var pages: MutableMap<Int, Controller> = LinkedHashMap()

    override fun configureRouter(router: Router, position: Int) {
        // A fresh router gets a new controller built from the parent args. A router that already
        // has a root keeps its controller, found by the tag that setRoot below assigns.
        if (!router.hasRootController()) {
            pages[position] = when (position) {
                POSITION_INFO -> {
                    val unitId = controller.args.getLong("UnitId")
                    val unitName = controller.args.getString("UnitName")
                    val isFromMap = controller.args.getBoolean("IsFromMap")
                    UnitInfoController(unitId, unitName, isFromMap)
                }
                else -> {
                    val unitId = controller.args.getLong("UnitId")
                    val unitName = controller.args.getString("UnitName")

                    // Any position other than POSITION_INFO becomes the history page, and this
                    // cast requires the hosting controller to be a UnitController.
                    UnitHistoryController(unitId, unitName, controller as UnitController)
                }
            }
        } else {
            pages[position] = when (position) {
                POSITION_INFO -> router.getControllerWithTag("UnitInfoController") as UnitInfoController
                else -> router.getControllerWithTag("UnitHistoryController") as UnitHistoryController<*>
            }
        }

        when (position) {
            POSITION_INFO -> router.setRoot(
                RouterTransaction.with(pages[position]!!)
                    .tag("UnitInfoController")
                    .popChangeHandler(FadeChangeHandler(false))
                    .pushChangeHandler(FadeChangeHandler(false))
            )
            else -> router.setRoot(
                RouterTransaction.with(pages[position]!!)
                    .tag("UnitHistoryController")
                    .popChangeHandler(FadeChangeHandler(false))
                    .pushChangeHandler(FadeChangeHandler(false))
            )
        }
        router.rebindIfNeeded()
    }

    override fun getCount(): Int = 2

    /**
     * Positions beyond the two tabs throw instead of returning a title.
     */
    override fun getPageTitle(position: Int): CharSequence = when (position) {
        POSITION_INFO -> controller.activity!!.getString(R.string.page_title_info)
        POSITION_TRACK -> controller.activity!!.getString(R.string.tab_history)
        else -> throw IllegalArgumentException("No such tab")
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Pages are kept alive, so nothing is destroyed here
    }

    /**
     * Only the page at position gets true, and every other BaseMvpView page gets false. For
     * example, position 1 sends false to the info page and true to the history page.
     */
    fun updateCurrent(position: Int) {
        for ((key, value) in pages) {
            if( value is BaseMvpView ) {
                value.update(key == position)
            }
        }
    }

    /**
     * Same walk as updateCurrent, but every page gets false.
     */
    fun stopUpdate(){
        for ((_, value) in pages) {
            if (value is BaseMvpView) {
                value.update(false)
            }
        }
    }

    companion object {
        const val POSITION_INFO = 0
        const val POSITION_TRACK = 1
    }

}
