/*
 * Confirmation dialog for deleting a notification template, showing its name from the model that
 * newInstance puts in the arguments bundle. Cancel only pops the dialog; delete finds the editor
 * in the same router by its tag, pops the dialog and then asks the editor's presenter to delete
 * the model.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.jalberix.wialon.presentation.support._inflate

/** Asks whether to delete the template; yes has its editor (under this dialog) delete it. */
class DeleteNotificationTemplateController(args: Bundle) : Controller(args) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // Throws if the bundle lacks the model, so the dialog must be made with newInstance.
        val model = args.getParcelable<NotificationsTemplatesItemModel>(MODEL)!!
        val view = container._inflate(R.layout.controller_delete_notification)
        view.findViewById<TextView>(R.id.deleteNotificationTextView).text = resources!!.getString(R.string.really_delete_notification, model.name)
        view.findViewById<View>(R.id.cancelButton).setOnClickListener { router.popController(this) }
        view.findViewById<View>(R.id.deleteButton).setOnClickListener {
            // With no controller of that tag and type, the dialog still closes and nothing is
            // deleted.
            val editor = router.getControllerWithTag(NotificationEditController.TAG) as? NotificationEditController
            router.popController(this)
            editor?.getPresenter()?.delete(model)
        }
        return view
    }

    companion object {
        private const val MODEL = "model"

        fun newInstance(model: NotificationsTemplatesItemModel): Controller =
            DeleteNotificationTemplateController(Bundle().apply { putParcelable(MODEL, model) })
    }
}
