/*
 * Matches the saved accounts against the active account name stored by Login and returns the first
 * match.
 */
package com.jalberix.wialon.domain.interactor.auth

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppAccount
import com.jalberix.wialon.domain.repository.AccountRepository
import javax.inject.Inject

/**
 * The account added last; fails when it is gone.
 */
class GetActiveAccount @Inject constructor(private val accountRepository: AccountRepository) : ResultUseCase<AppAccount>() {

    /**
     * first throws NoSuchElementException when no name matches, which is how this use case fails.
     */
    override suspend fun run() = right(accountRepository.getAccounts().first {
        it.name == accountRepository.getActiveAccountName()
    })
}
