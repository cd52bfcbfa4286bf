/*
 * Opens and closes the server session and answers questions about it: the user, the server's time
 * and zone, allowed services, account expiry, and locator and map links. login sets the shared
 * UrlSource addresses first, since the remote calls read them, then stores the session, account
 * name and device clock that the other methods use. Methods using session!! throw until a login
 * succeeds and again after logout.
 */
package com.jalberix.wialon.data.repository.session

import com.jalberix.wialon.data.LocalExpiredException
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.data.model.SessionData
import com.jalberix.wialon.data.repository.expiration.ExpirationRemote
import com.jalberix.wialon.data.toDomainErrors
import com.jalberix.wialon.domain.entities.AccountExpiration
import com.jalberix.wialon.domain.entities.AppAccount
import com.jalberix.wialon.domain.entities.MapSession
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.repository.SessionRepository
import java.util.SimpleTimeZone
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Keeps the open session. A local server (one that reports its version) whose account has no days
 * left refuses the login: its licence has expired.
 */
@Singleton
class SessionRepositoryImpl @Inject constructor(
    private val sessionRemote: SessionRemote,
    private val expirationRemote: ExpirationRemote
) : SessionRepository {

    /**
     * Other repositories read the session id from here; only this class sets it.
     */
    var session: SessionData? = null
        private set
    private var accountName: String? = null
    /** The device's clock at login, in ms. */
    private var loginTime = 0L

    override fun login(account: AppAccount) = toDomainErrors {
        // A null sdkUrl leaves the main address empty and the video address just the path.
        UrlSource.mainApiUrl = account.sdkUrl ?: ""
        UrlSource.videoApiUrl = UrlSource.mainApiUrl + VIDEO_PATH
        val session = sessionRemote.loginToken(account.token ?: "")
        UrlSource.ajaxVersion = session.ajaxVersion
        UrlSource.localVersion = session.localVersion
        // The check runs before anything is stored here, so a refused login keeps the earlier
        // session, name and login time; the UrlSource values are already replaced.
        if (session.localVersion.isNotEmpty() &&
            expirationRemote.loadExpirationData(session.sessionId).daysCounter <= 0) {
            sessionRemote.logout(session.sessionId)
            throw LocalExpiredException()
        }
        this.session = session
        accountName = account.name
        // Kept beside serverTime so getServerTimeWithZone can move the server clock on by the
        // device's elapsed time.
        loginTime = System.currentTimeMillis()
    }

    /**
     * The session is closed on the device even when the server cannot be told.
     */
    override fun logout() = toDomainErrors {
        val sessionId = session?.sessionId
        session = null
        accountName = null
        // With no session open nothing is sent and the result is Unit.
        sessionId?.let { sessionRemote.logout(it) } ?: Unit
    }

    override fun getAccountName() = accountName

    override fun deleteToken(token: String) = toDomainErrors {
        // Does nothing without an open session.
        session?.let { sessionRemote.deleteToken(token, it.sessionId) } ?: Unit
    }

    /**
     * The server's time at login plus the time since. The low 16 bits of the user's "tz" property
     * are the zone's offset in seconds.
     */
    override fun getServerTimeWithZone() = session!!.let {
        // The Short keeps the sign: a tz of 0x0E10 gives 3600 s, 3600000 ms; low bits of 0xF1F0
        // give -3600 s.
        val offset = (it.userData.property?.timeZone ?: 0).and(0xffff).toShort() * 1000
        // E.g. serverTime 1000 and 5500 ms since login give 1005, as the integer division drops
        // the half second.
        ServerTime(it.serverTime + (System.currentTimeMillis() - loginTime) / 1000, SimpleTimeZone(offset, "server"))
    }

    /**
     * False with no session or no services listed.
     */
    override fun hasService(name: String) = session?.userData?.features?.allowedServices?.containsKey(name) == true

    override fun getAccountExpiration() = toDomainErrors {
        val session = session!!
        val data = expirationRemote.loadExpirationData(session.sessionId)
        // The second value marks days left at or below the server's minimum; the third marks a
        // local server.
        AccountExpiration(data.daysCounter, data.daysCounter <= data.minDaysCounter, session.localVersion.isNotEmpty())
    }

    override fun getUserName() = session!!.userData.name

    override fun createLocatorUrl(seconds: Long, unitIds: LongArray) = toDomainErrors {
        val token = sessionRemote.createLocatorToken(session!!.userData.id, seconds, unitIds, session!!.sessionId)
        // An empty token from the server becomes a failure instead of a link with no token.
        if (token.isEmpty()) throw IllegalStateException("no locator token")
        "${UrlSource.mainApiUrl}/locator/index.html?t=$token"
    }

    /**
     * Without a session the id is empty and the user id 0.
     */
    override fun getMapSession() = MapSession(UrlSource.getApiUrl(), session?.sessionId ?: "", session?.userData?.id ?: 0)

    companion object {
        /** The video server's path on the tracking server. */
        private const val VIDEO_PATH = "/video"
    }
}
