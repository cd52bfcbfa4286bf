/*
 * Fetches the account expiration from the session repository and hands it back as the success
 * value built by right; it takes no parameters and keeps no state.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AccountExpiration
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

class GetAccountExpiration @Inject constructor(private val sessionRepository: SessionRepository) :
    ResultUseCase<AccountExpiration>() {

    override suspend fun run() = right(sessionRepository.getAccountExpiration())
}
