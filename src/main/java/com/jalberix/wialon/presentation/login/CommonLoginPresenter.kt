/*
 * Adds nothing to Mosby's base presenter beyond being injectable through its empty constructor.
 */
package com.jalberix.wialon.presentation.login

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class CommonLoginPresenter @Inject constructor() : MvpBasePresenter<CommonLoginContract.ContractView>(),
    CommonLoginContract.Presenter
