/*
 * Gives presenters event bus registration whose failures are logged instead of thrown, and leaves
 * the bus in detachView.
 */
package com.zaltafen.pmx_client.mvpviews.base;

import android.util.Log;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.zaltafen.pmx_client.utils.EventBusProvider;

/**
 * Presenter base with event bus helpers; the bus is left when the view detaches.
 */
public abstract class MvpPmxBasePresenter<V extends MvpView> extends MvpBasePresenter<V> {

    public void tryRegisterEventBus() {
        // Any exception from the bus is logged under the subclass's simple name and swallowed, so
        // callers need no try block.
        try {
            EventBusProvider.getInstance().register(this);
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), ":: tryRegisterEventBus ::", ex);
        }
    }

    public void tryUnregisterEventBus() {
        try {
            EventBusProvider.getInstance().unregister(this);
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), ":: tryUnregisterEventBus ::", ex);
        }
    }

    @Override
    public void detachView(boolean retainInstance) {
        // The parent detaches first and the bus is left after it. A failing unregister is only
        // logged, so detaching always completes.
        super.detachView(retainInstance);
        tryUnregisterEventBus();
    }

}
