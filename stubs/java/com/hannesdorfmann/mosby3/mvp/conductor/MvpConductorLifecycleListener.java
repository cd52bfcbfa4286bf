// Stand-in for mosby-conductor (not served by any registry): creates the presenter once the view exists, attaches it to the view, detaches it with the view and destroys it with the controller.
package com.hannesdorfmann.mosby3.mvp.conductor;

import android.view.View;
import androidx.annotation.NonNull;
import com.bluelinelabs.conductor.Controller;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

public class MvpConductorLifecycleListener<V extends MvpView, P extends MvpPresenter<V>> extends Controller.LifecycleListener {
  protected final MvpConductorDelegateCallback<V, P> callback;

  public MvpConductorLifecycleListener(MvpConductorDelegateCallback<V, P> callback) {
    this.callback = callback;
  }

  @Override public void postCreateView(@NonNull Controller controller, @NonNull View view) {
    P presenter = callback.getPresenter();
    if (presenter == null) {
      presenter = callback.createPresenter();
      callback.setPresenter(presenter);
    }
    presenter.attachView(callback.getMvpView());
  }

  @Override public void preDestroyView(@NonNull Controller controller, @NonNull View view) {
    P presenter = callback.getPresenter();
    if (presenter != null) presenter.detachView();
  }

  @Override public void postDestroy(@NonNull Controller controller) {
    P presenter = callback.getPresenter();
    if (presenter != null) presenter.destroy();
  }
}
