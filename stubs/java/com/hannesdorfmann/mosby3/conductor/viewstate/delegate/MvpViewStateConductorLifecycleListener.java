// Stand-in for mosby-conductor (not served by any registry): after attaching the presenter, applies the kept view state to a recreated view, or creates a new one.
package com.hannesdorfmann.mosby3.conductor.viewstate.delegate;

import android.view.View;
import androidx.annotation.NonNull;
import com.bluelinelabs.conductor.Controller;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.hannesdorfmann.mosby3.mvp.conductor.MvpConductorLifecycleListener;
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState;

public class MvpViewStateConductorLifecycleListener<V extends MvpView, P extends MvpPresenter<V>, VS extends ViewState<V>>
    extends MvpConductorLifecycleListener<V, P> {

  public MvpViewStateConductorLifecycleListener(MvpViewStateConductorDelegateCallback<V, P, VS> callback) {
    super(callback);
  }

  @SuppressWarnings("unchecked")
  private MvpViewStateConductorDelegateCallback<V, P, VS> cb() {
    return (MvpViewStateConductorDelegateCallback<V, P, VS>) callback;
  }

  @Override public void postCreateView(@NonNull Controller controller, @NonNull View view) {
    super.postCreateView(controller, view);
    MvpViewStateConductorDelegateCallback<V, P, VS> cb = cb();
    VS vs = cb.getViewState();
    if (vs != null) {
      cb.setRestoringViewState(true);
      vs.apply(cb.getMvpView(), true);
      cb.setRestoringViewState(false);
      cb.onViewStateInstanceRestored(true);
    } else {
      cb.setViewState(cb.createViewState());
      cb.onNewViewStateInstance();
    }
  }
}
