/*
 * Sets the root view's badges as a Mosby ViewAction, which the presenter can hold until a view is
 * attached.
 */
package com.jalberix.wialon.presentation.root

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal class RootBadgesAction(
        private val showCMSMessagesBadge: Boolean,
        private val showExpirationBadge: Boolean,
        private val showNotificationsBadge: Boolean,
        private val showReportsBadge: Boolean
) : MvpBasePresenter.ViewAction<RootContract.ContractView> {
    /**
     * Each badge is explicitly shown or hidden, so a cleared flag hides a badge left over from an
     * earlier run.
     */
    override fun run(view: RootContract.ContractView) {
        // The settings badge combines two sources and shows if either CMS messages or expiration
        // needs attention.
        if (showCMSMessagesBadge || showExpirationBadge) {
            view.showSettingsBadge()
        } else {
            view.hideSettingsBadge()
        }

        if (showNotificationsBadge) {
            view.showNotificationsBadge()
        } else {
            view.hideNotificationsBadge()
        }

        if (showReportsBadge) {
            view.showReportsBadge()
        } else {
            view.hideReportsBadge()
        }
    }
}
