/*
 * Logs expiration info to Firestore only when a Firebase app is registered for the presenter's
 * context, keyed by the main API URL without its scheme and tagged with the ajax and local
 * versions.
 */
package com.jalberix.wialon.presentation.root

import com.google.firebase.FirebaseApp
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.domain.interactor.localexpiration.LocalExpirationInfo
import com.jalberix.wialon.firebase.FirestoreLogger

internal class LocalExpiredInfoHandler(private val alertHandler: LocalExpiredAlertHandler) : (LocalExpirationInfo) -> Unit {
    override fun invoke(info: LocalExpirationInfo) {
        val hasFirebaseApp = FirebaseApp.getApps(alertHandler.presenter.context).isNotEmpty()
        if (hasFirebaseApp) {
            val domain = UrlSource.mainApiUrl.replace("http://", "").replace("https://", "")
            FirestoreLogger.createCollection(domain,info,UrlSource.ajaxVersion, UrlSource.localVersion,true)
        }
    }
}
