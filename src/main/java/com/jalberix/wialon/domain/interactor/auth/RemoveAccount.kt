/*
 * Compares the name set through params with the session's account. On a match it revokes the token
 * and logs out before deleting the saved account; any other account is only deleted.
 */
package com.jalberix.wialon.domain.interactor.auth

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AccountRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

/**
 * Removes a saved account. The account of the open session also has its token revoked on the
 * server and its session closed. The result tells whether it was that account.
 */
class RemoveAccount @Inject constructor(
    private val accountRepository: AccountRepository,
    private val sessionRepository: SessionRepository
) : ResultUseCase<Boolean>() {

    private lateinit var accountName: String

    fun params(accountName: String): RemoveAccount {
        this.accountName = accountName
        return this
    }

    override suspend fun run(): Any {
        // Read before logout, while the session still names its account.
        val isSame = accountName == sessionRepository.getAccountName()
        if (isSame) {
            // An account with a null token skips revocation but is still logged out.
            accountRepository.getAccount(accountName).token?.let { sessionRepository.deleteToken(it) }
            sessionRepository.logout()
        }
        accountRepository.removeAccount(accountName)
        return right(isSame)
    }
}
