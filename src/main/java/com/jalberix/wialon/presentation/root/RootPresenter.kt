/*
 * Keeps the badge flags for the root tabs and decides what the root asks on start. Event
 * subscriptions set or clear the notification and report flags, and every change repaints all
 * badges at once through RootBadgesAction. onStart loads the menu and the unread-message state
 * every time. The account expiration, the local expiration alert and the rate-me or survey prompt
 * run only on the first call in this presenter's life.
 */
package com.jalberix.wialon.presentation.root

import android.content.Context
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.CheckRateMeDialog
import com.jalberix.wialon.domain.interactor.CheckSurveyDialog
import com.jalberix.wialon.domain.interactor.GetAccountExpiration
import com.jalberix.wialon.domain.interactor.GetUserMessages
import com.jalberix.wialon.domain.interactor.SaveDialogChoice
import com.jalberix.wialon.domain.interactor.localexpiration.GetLocalExpirationInfo
import com.jalberix.wialon.domain.interactor.root.GetNavigationMenu
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toModel
import javax.inject.Inject

/**
 * The tabs, their badges and what the root asks once after login: the local licence alert and the
 * rate-me or survey dialog.
 */
class RootPresenter @Inject constructor(
    val context: Context,
    private val getNavigationMenu: GetNavigationMenu,
    private val getAccountExpiration: GetAccountExpiration,
    private val getUserMessages: GetUserMessages,
    private val getLocalExpirationInfo: GetLocalExpirationInfo,
    private val checkRateMeDialog: CheckRateMeDialog,
    private val checkSurveyDialog: CheckSurveyDialog,
    private val saveDialogChoice: SaveDialogChoice,
    private val analyticsTrackScreen: AnalyticsTrackScreen,
    subscriber: EventSubscriber
) : BaseMvpPresenter<RootContract.ContractView>(subscriber), RootContract.Presenter {

    /**
     * The flags live in the presenter rather than the view, so a new view gets them back through
     * showBadges.
     */
    private var isCMSMessagesBadge = false
    private var isExpirationBadge = false
    private var isNotificationsBadge = false
    private var isReportsBadge = false
    private var isAsked = false

    override fun onAttach() {
        // A new notification sets the badge; selecting the notifications tab clears it.
        subscribe(Event.NEW_NOTIFICATION_MESSAGE_RECEIVED) { isNotificationsBadge = true; showBadges() }
        // REPORT_READY sets the reports badge and REPORT_SHOWN clears it.
        subscribe(Event.REPORT_READY) { isReportsBadge = true; showBadges() }
        subscribe(Event.REPORT_SHOWN) { isReportsBadge = false; showBadges() }
    }

    override fun trackScreen() {
        // The screen name is fixed and the result is ignored.
        analyticsTrackScreen.params("path_root").execute {}
    }

    /**
     * The tabs and badges (unread info messages among them) for each new view; the alert and the
     * dialogs only the first time.
     */
    override fun onStart() {
        // A failure is ignored, which leaves no menu and no badge repaint from this call.
        getNavigationMenu.execute {
            it.either({}) { items ->
                ifViewAttached { view -> view.showMenu(items.toModel()) }
                // Badges are pushed after the menu so that tabWith can find the tabs.
                showBadges()
            }
        }
        // Any unread message sets the flag: three messages with one unread gives true, and an
        // empty list gives false. This repaint may arrive before the tabs exist, but the menu
        // callback repaints again afterwards.
        getUserMessages.execute { it.either({}) { messages -> isCMSMessagesBadge = messages.any { !it.isRead }; showBadges() } }
        // isAsked lasts as long as the presenter, so a new view attached to the same presenter is
        // not asked again.
        if (isAsked) return
        isAsked = true
        getAccountExpiration.execute { it.either({}) { expiration -> isExpirationBadge = expiration.isExpiringSoon; showBadges() } }
        getLocalExpirationInfo.execute {
            // The result goes first to LocalExpiredAlertHandler with this presenter. A success
            // then shows the alert with its days left.
            LocalExpiredAlertHandler(this)(it)
            it.either({}) { info -> ifViewAttached { view -> view.showLocalExpirationAlert(info.daysLeft) } }
        }
        when {
            // At most one prompt is shown. The rate-me check runs first, and the survey is checked
            // only if rate-me says no.
            checkRateMeDialog.shouldShowRateMeDialog() -> ifViewAttached { it.showRateMeDialog() }
            checkSurveyDialog.shouldShowSurveyDialog() -> ifViewAttached { it.showSurveyDialog() }
        }
    }

    /**
     * Opening the notifications tab clears its badge.
     */
    override fun onTabSelected(id: Int) {
        // Only the notifications tab clears its badge here; the reports badge is cleared by
        // REPORT_SHOWN.
        if (id == GetNavigationMenu.NOTIFICATIONS && isNotificationsBadge) {
            isNotificationsBadge = false
            showBadges()
        }
    }

    /**
     * Later and never are saved differently. The rate button also passes false, so it is saved as
     * never.
     */
    override fun onRateMeAnswered(isLater: Boolean) = if (isLater) saveDialogChoice.rateLater() else saveDialogChoice.neverRate()

    override fun onSurveyAnswered(isLater: Boolean) = if (isLater) saveDialogChoice.surveyLater() else saveDialogChoice.neverSurvey()

    private fun showBadges() {
        // All four flags are sent together, so each call repaints every badge from the current
        // state.
        ifViewAttached(RootBadgesAction(isCMSMessagesBadge, isExpirationBadge, isNotificationsBadge, isReportsBadge))
    }
}
