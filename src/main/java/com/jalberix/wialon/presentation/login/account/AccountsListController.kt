/*
 * Lists the device's stored accounts through the presenter and turns presenter callbacks into
 * screen changes. Its mode (StateList) and showCurrentUser flag are written into the args bundle,
 * so the Bundle constructor rebuilds them when the controller is recreated. Once accounts load,
 * the mode decides whether to add an account, log in by the active account, or only show the list.
 * Row taps reach the presenter through ItemListener, and progress, success, denial and expiry
 * callbacks update the adapter or navigate. After a state restore, the list reloads and onAttach
 * repeats the active-account login.
 */
package com.jalberix.wialon.presentation.login.account

import android.accounts.Account
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.google.firebase.FirebaseApp
import com.jalberix.wialon.R
import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.domain.interactor.localexpiration.LocalExpirationInfo
import com.jalberix.wialon.firebase.FirestoreLogger
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.login.CommonLoginController
import com.jalberix.wialon.presentation.login.SingleLoginController
import com.jalberix.wialon.presentation.settings.logout.LogoutController
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.showOkDialog

class AccountsListController :
    BaseViewStateController<AccountsListContract.ContractView,
            AccountsListContract.Presenter,
            AccountsListState>,
    AccountsListContract.ContractView {

    /**
     * Keys for the two values kept in the controller's args bundle.
     */
    private val ARG_LOGIN_ACTIVE_ACCOUNT = ".arg_login_active_account"
    private val ARG_SHOW_CURRENT = ".arg_show_current"

    private val adapter = AccountsAdapter()

    constructor(args: Bundle) : super(args) {
        // The mode is stored as an ordinal and read back by value, which works because each
        // entry's value equals its ordinal (0–3); an unknown int makes fromInt throw
        // NoSuchElementException.
        loginActiveAccount = StateList.fromInt(args.get(ARG_LOGIN_ACTIVE_ACCOUNT) as Int)
        showCurrentUser = args.getBoolean(ARG_SHOW_CURRENT)
    }

    constructor(
        loginActiveAccount: StateList = StateList.LIST,
        targetController: Controller? = null,
        showCurrentUser: Boolean = true
    ) {
        this.showCurrentUser = true
        this.loginActiveAccount = loginActiveAccount
        this.showCurrentUser = showCurrentUser
        // Persisting both values lets the Bundle constructor restore the same mode and flag.
        args.putInt(ARG_LOGIN_ACTIVE_ACCOUNT, loginActiveAccount.ordinal)
        args.putBoolean(ARG_SHOW_CURRENT, showCurrentUser)
        setTargetController(targetController)
    }

    override fun createPresenter(): AccountsListContract.Presenter = component.accountsListPresenter()

    override fun createViewState(): AccountsListState = AccountsListState()


    override fun onNewViewStateInstance() {
        // This runs only for a fresh view state; the restore path reloads in onRestoreViewState.
        presenter.getAccounts(showCurrentUser)
    }

    override fun onAccountsListLoaded(accounts: List<Account>) {
        // With no accounts and the current user wanted, the single-login screen replaces this one
        // instead of showing an empty list.
        if (accounts.isEmpty() && showCurrentUser) {
            showFullScreen(SingleLoginController(), false)
        } else {
            adapter.data = accounts
            if (showCurrentUser) {
                // The list is filled first, and then the mode picks the follow-up action.
                login()
            }
        }
    }

    override fun onAccountNotAdded() {

    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        presenter.getAccounts(showCurrentUser)
        // onAttach reads this flag after restore to retry the active-account login; nothing clears
        // it, so each later attach repeats that call.
        isRestored = true
    }

    private var isRestored = false
    override fun onAttach(view: View) {
        super.onAttach(view)
        if (isRestored)
            presenter.loginByActiveAccountName()
    }

    override fun login() {
        when (loginActiveAccount) {
            // LIST and SHOW_LOGOUT trigger nothing on load; the user acts through the rows.
            StateList.LIST -> {
            }
            StateList.NEW_LOGIN -> {
                presenter.addAccount()
            }
            StateList.ACTIVE_LOGIN -> {
                presenter.loginByActiveAccountName()
            }
            StateList.SHOW_LOGOUT -> {

            }
        }
    }

    override fun tryLogin() {
        // Only arms the flag, so the next onAttach logs in by the active account.
        isRestored = true
    }

    private lateinit var loginActiveAccount: StateList
    private var showCurrentUser = true

    override fun showProgress(accountName: String) {
        // The list is disabled while a login or removal runs; the adapter finds the busy row by
        // account name.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.isEnabled = false
        adapter.showProgress(accountName)
    }

    override fun stopProgress() {
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.isEnabled = true
        adapter.stopProgress()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.controller_accounts_list, container, false)
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@AccountsListController.adapter
        }
        // One listener object serves both row taps and remove taps, and it is reattached each time
        // the view is created.
        val listener = ItemListener()
        adapter.onItemClickListener = listener
        adapter.onItemRemoveClickListener = listener
        return view
    }

    fun signIn() {
        ifNetworkAvailable {
            (activity!! as MainActivity).hideError()
        }
        // addAccount is called outside the ifNetworkAvailable block, whatever that block does,
        // whereas the row handlers put their presenter calls inside it.
        presenter.addAccount(null, associateAccount = showCurrentUser)

    }

    fun logout() {
        ifNetworkAvailable {
            (activity!! as MainActivity).hideError()
        }
        presenter.logout()
    }

    override fun accessDenied() {
        (activity!! as MainActivity).showError(resources!!.getString(R.string.access_denied))
        // Re-enables the list so the user can pick another account.
        stopProgress()
    }

    override fun onLoginSuccess() {
        stopProgress()
        presenter.goToRoot()
    }

    override fun onLogoutSuccess() {
        showFullScreen(CommonLoginController(StateList.LIST), false)
    }

    override fun removeSuccess(isSame: Boolean) {
        // The same outcome under a LogoutController leaves for the login screen; any other case
        // reloads the list.
        if (isSame) {
            if (parentController is LogoutController) {
                onLogoutSuccess()
            } else presenter.getAccounts(showCurrentUser)
        } else
            presenter.getAccounts(showCurrentUser)
    }

    override fun localExpired(localExpirationInfo: LocalExpirationInfo?) {
        localExpirationInfo?.let {
            if (FirebaseApp.getApps(activity!!).isNotEmpty()) {
                FirestoreLogger.createCollection(
                    host = UrlSource.mainApiUrl.replace("http://", ""),
                    localExpirationInfo = it,
                    ajaxVersion = UrlSource.ajaxVersion,
                    localVersion = UrlSource.localVersion,
                    isReserve = false
                )
            }
        }
        stopProgress()
        // Confirming the dialog leads to the common login screen, as after a logout.
        activity.showOkDialog(activity?.getString(R.string.local_expiried), null) {
            onLogoutSuccess()
        }
    }

    companion object {

        /**
         * Each value matches the entry's ordinal, which keeps the ordinal written by the second
         * constructor and fromInt in step.
         */
        enum class StateList(val value: Int) {
            LIST(0),
            NEW_LOGIN(1),
            ACTIVE_LOGIN(2),
            SHOW_LOGOUT(3);

            companion object {
                fun fromInt(value: Int) = StateList.values().first { it.value == value }
            }
        }
    }


    inner class ItemListener : OnItemClickListener<Account>, AccountViewHolder.OnItemRemoveClickListener {

        override fun onItemRemoveClick(item: Account, v: View, position: Int) {
            ifNetworkAvailable {
                (activity!! as MainActivity).hideError()
                presenter.removeAccount(item)
            }
        }

        override fun onItemClick(item: Account, v: View, position: Int) {
            ifNetworkAvailable {
                (activity!! as MainActivity).hideError()
                presenter.login(item, associateAccount = showCurrentUser)
            }
        }
    }


}
