// Stand-in for mosby-conductor (not served by any registry): the callback for controllers that keep a Mosby ViewState.
package com.hannesdorfmann.mosby3.conductor.viewstate.delegate;

import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.hannesdorfmann.mosby3.mvp.conductor.MvpConductorDelegateCallback;
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState;

public interface MvpViewStateConductorDelegateCallback<V extends MvpView, P extends MvpPresenter<V>, VS extends ViewState<V>>
    extends MvpConductorDelegateCallback<V, P> {
  VS getViewState();
  void setViewState(VS viewState);
  VS createViewState();
  void setRestoringViewState(boolean restoringViewState);
  boolean isRestoringViewState();
  void onViewStateInstanceRestored(boolean instanceStateRetained);
  void onNewViewStateInstance();
}
