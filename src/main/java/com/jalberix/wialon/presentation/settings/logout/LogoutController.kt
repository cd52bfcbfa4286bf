/*
 * Logout screen that hosts an AccountsListController in a child router inside nestedScrollView.
 * Its add-account and logout buttons just delegate to that child. The args bundle holds the user
 * name, shown as the toolbar title, and the ordinal of the list state. Both constructors build the
 * child from that stored ordinal. On the first view creation the child becomes the router's root;
 * after recreation, the field is pointed at the child already in the backstack.
 */
package com.jalberix.wialon.presentation.settings.logout

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.login.account.AccountsListController

import kotlinx.android.synthetic.main.controller_logout.view.*

class LogoutController : BaseViewStateController<LogoutContract.ContractView, LogoutContract.Presenter, LogoutViewState>, LogoutContract.ContractView {

    // Keys into args; the userName constructor writes them, and the Bundle constructor and
    // onCreateView read them.
    private val ARG_LOGIN_ACTIVE_ACCOUNT = ".arg_login_active_account"
    private val ARG_USER_NAME = ".arg_user_name"

    // Child that does the actual sign-in and logout; onCreateView may replace it with the instance
    // the child router restored.
    var accountsListController: AccountsListController? = null

    override fun createPresenter(): LogoutContract.Presenter = component.logoutPresenter()
    override fun createViewState(): LogoutViewState = LogoutViewState()
    // Empty, so a new view state starts with no initial data.
    override fun onNewViewStateInstance() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {

        val view = inflater.inflate(R.layout.controller_logout, container, false)

        view.signInButton.text = activity?.getString(R.string.logout)

            view.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        view.toolbar.btn_add_account.setOnClickListener { onAddAccountClick() }
        view.signInButton.setOnClickListener { onLogoutClick() }

        view.toolbar.title = args[ARG_USER_NAME] as String

        // setPopsLastView(false) keeps the child root from being popped off this router.
        val router = getChildRouter(view.nestedScrollView).setPopsLastView(false)
        // On first creation the child built in the constructor becomes root; otherwise the
        // reference is re-pointed at the restored root so button clicks reach the live instance.
        if (!router.hasRootController()) {
            router.setRoot(RouterTransaction.with(accountsListController!!))
        } else {
            accountsListController = router.backstack.first().controller as AccountsListController
            router.rebindIfNeeded()
        }

        return view
    }

    constructor(args: Bundle) : super(args) {

        // Turns the stored ordinal back into a StateList with fromInt, the same way the other
        // constructor does.
        accountsListController = AccountsListController(AccountsListController.Companion.StateList.fromInt(args[ARG_LOGIN_ACTIVE_ACCOUNT] as Int), null, false)
    }

    constructor(userName: String, loginActiveAccount: AccountsListController.Companion.StateList = AccountsListController.Companion.StateList.LIST) {

        args.run {
            // Stored as its ordinal so the state fits in the bundle and survives recreation.
            putInt(ARG_LOGIN_ACTIVE_ACCOUNT, loginActiveAccount.ordinal)
            putString(ARG_USER_NAME, userName)
        }

        // Reads the value back out of args, so both constructors build the child the same way.
        accountsListController = AccountsListController(AccountsListController.Companion.StateList.fromInt(args[ARG_LOGIN_ACTIVE_ACCOUNT] as Int), null, false)
    }

    // Sign-in is delegated to the hosted child, and does nothing if the child is null.
    private fun onAddAccountClick() {
        accountsListController?.signIn()
    }

    private fun onLogoutClick() {
        accountsListController?.logout()
    }

}
