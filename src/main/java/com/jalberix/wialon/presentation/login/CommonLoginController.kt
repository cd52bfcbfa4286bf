/*
 * Hosts a sign-in button and a child router that holds an AccountsListController, and the button
 * passes sign-in on to that child. The constructor argument is stored in args, so it is still
 * available when the controller is recreated. onCreateView reads it back only when the child
 * router has no root yet; otherwise it reuses the child that is already there.
 */
package com.jalberix.wialon.presentation.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.login.account.AccountsListController

class CommonLoginController(loginActiveAccount: AccountsListController.Companion.StateList = AccountsListController.Companion.StateList.LIST) :
    BaseViewStateController<CommonLoginContract.ContractView, CommonLoginContract.Presenter, CommonLoginViewState>(),
    CommonLoginContract.ContractView {

    /**
     * Set only in onCreateView, either to a new child or to the one found in the child router. It
     * is null before the first view exists, and then a sign-in click does nothing.
     */
    var accountsListController: AccountsListController? = null

    init {
        // The enum is stored as its ordinal, and onCreateView turns it back with
        // StateList.fromInt.
        args.putInt(ARG_LOGIN_ACTIVE_ACCOUNT, loginActiveAccount.ordinal)
    }

    override fun createViewState(): CommonLoginViewState = CommonLoginViewState()

    override fun createPresenter(): CommonLoginPresenter = component.commonLoginPresenter()

    override fun onNewViewStateInstance() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_common_login, container, false)

        val signInButton = view.findViewById<Button>(R.id.signInButton)
        signInButton.setOnClickListener { onSignInButtonClick() }

        val childRouter = getChildRouter(view.findViewById<FrameLayout>(R.id.nestedScrollView))
        if (!childRouter.hasRootController()) {
            // The cast to Int holds because init always stores an Int under this key.
            val activeAccountPos = args[ARG_LOGIN_ACTIVE_ACCOUNT] as Int
            val activeAccountInfo = AccountsListController.Companion.StateList.fromInt(activeAccountPos)
            accountsListController = AccountsListController(activeAccountInfo)
            childRouter.setRoot(RouterTransaction.with(accountsListController!!))
        } else {
            // After recreation the router already has a root, so the first backstack entry is
            // taken as the list controller. The cast assumes that the root set above is still the
            // first entry.
            accountsListController = childRouter.backstack.first().controller as AccountsListController
            childRouter.rebindIfNeeded()
        }

        return view
    }

    internal fun onSignInButtonClick() {
        accountsListController?.signIn()
    }

    companion object {
        private const val ARG_LOGIN_ACTIVE_ACCOUNT = ".arg_login_active_account"
    }
}
