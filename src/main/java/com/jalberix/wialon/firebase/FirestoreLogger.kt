/*
 * Writes one new document per call into a Firestore collection named after the server's host,
 * holding the days left, both version strings, the reserve flag and the device time in ms.
 */
package com.jalberix.wialon.firebase

import com.google.firebase.firestore.FirebaseFirestore
import com.jalberix.wialon.domain.interactor.localexpiration.LocalExpirationInfo

/**
 * Records, under the server's host, that a local server's licence has run out.
 */
object FirestoreLogger {

    fun createCollection(
        host: String,
        localExpirationInfo: LocalExpirationInfo,
        ajaxVersion: String,
        localVersion: String,
        isReserve: Boolean
    ) {
        FirebaseFirestore.getInstance().collection(host).add(mapOf(
            "daysLeft" to localExpirationInfo.daysLeft,
            "ajaxVersion" to ajaxVersion,
            "localVersion" to localVersion,
            "isReserve" to isReserve,
            "time" to System.currentTimeMillis()
        ))
    }
}
