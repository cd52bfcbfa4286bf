/*
 * Looks up the saved account by name and hands it to the session repository; then, only when
 * associateAccount is true, it records the name that GetActiveAccount later matches.
 */
package com.jalberix.wialon.domain.interactor.auth

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AccountRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

/**
 * Opens a session with a saved account; an associated account becomes the active one.
 */
class Login @Inject constructor(
    private val accountRepository: AccountRepository,
    private val sessionRepository: SessionRepository
) : UseCase() {

    private lateinit var accountName: String
    private var associateAccount = true

    /**
     * Must precede run: accountName is lateinit, so run throws
     * UninitializedPropertyAccessException without it.
     */
    fun params(accountName: String, associateAccount: Boolean): Login {
        this.accountName = accountName
        this.associateAccount = associateAccount
        return this
    }

    override suspend fun run(): Any {
        sessionRepository.login(accountRepository.getAccount(accountName))
        // Runs only after login returns, so an exception from login leaves the active account
        // unchanged.
        if (associateAccount) accountRepository.setActiveAccountName(accountName)
        return right(Unit)
    }
}
