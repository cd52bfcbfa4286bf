/*
 * Filters the account repository's list by the flag set through params; the flag defaults to true,
 * so without a params call every saved account is returned.
 */
package com.jalberix.wialon.domain.interactor.auth

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppAccount
import com.jalberix.wialon.domain.repository.AccountRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

/**
 * The saved accounts; without the current user, the account of the open session is left out.
 */
class GetAccounts @Inject constructor(
    private val accountRepository: AccountRepository,
    private val sessionRepository: SessionRepository
) : ResultUseCase<List<AppAccount>>() {

    private var showCurrentUser = true

    fun params(showCurrentUser: Boolean): GetAccounts {
        this.showCurrentUser = showCurrentUser
        return this
    }

    /**
     * Names are compared exactly, and the session's account name is read again for each account;
     * when showCurrentUser is true, the || skips that check.
     */
    override suspend fun run() = right(accountRepository.getAccounts().filter {
        showCurrentUser || it.name != sessionRepository.getAccountName()
    })
}
