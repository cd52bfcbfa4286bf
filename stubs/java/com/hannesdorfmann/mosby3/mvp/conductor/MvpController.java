// Stand-in for mosby-conductor (not served by any registry): a Conductor Controller that owns a Mosby presenter.
package com.hannesdorfmann.mosby3.mvp.conductor;

import android.os.Bundle;
import com.bluelinelabs.conductor.Controller;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

public abstract class MvpController<V extends MvpView, P extends MvpPresenter<V>> extends Controller
    implements MvpView, MvpConductorDelegateCallback<V, P> {

  protected P presenter;

  {
    addLifecycleListener(getMosbyLifecycleListener());
  }

  public MvpController() {}

  public MvpController(Bundle args) { super(args); }

  protected Controller.LifecycleListener getMosbyLifecycleListener() {
    return new MvpConductorLifecycleListener<V, P>(this);
  }

  @Override public P getPresenter() { return presenter; }

  @Override public void setPresenter(P presenter) { this.presenter = presenter; }

  @SuppressWarnings("unchecked")
  @Override public V getMvpView() { return (V) this; }
}
