package com.jalberix.wialon.presentation.whatsnew

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

/**
 * The screen shows only its resources; the presenter has nothing to do.
 */
class WhatsNewPresenter @Inject constructor() : MvpBasePresenter<WhatsNewContract.ContractView>(), WhatsNewContract.Presenter
