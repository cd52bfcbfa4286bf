// Stand-in for mosby-conductor (not served by any registry): the callback MvpController implements for its lifecycle listener.
package com.hannesdorfmann.mosby3.mvp.conductor;

import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface MvpConductorDelegateCallback<V extends MvpView, P extends MvpPresenter<V>> {
  P createPresenter();
  P getPresenter();
  void setPresenter(P presenter);
  V getMvpView();
}
