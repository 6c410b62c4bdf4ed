/*
 * Gives Mosby MVP fragments shared helpers: the attached activity is kept as the context for
 * dialogs, toasts appear only while the fragment is added, a static progress-dialog helper is
 * driven from here, event-bus registration errors are logged instead of thrown, and fragments can
 * be swapped into a container. The context field is set in onAttach, so the dialog helpers must be
 * called after attachment.
 */
package com.zaltafen.pmx_client.mvpviews.base;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.ProgressDialogHelper;
import com.zaltafen.pmx_client.utils.Toaster;

/**
 * Helper class to provide useful methods and variables to all sub classes.
 *
 * @see com.hannesdorfmann.mosby.mvp.MvpFragment
 */
public abstract class MvpPmxBaseFragment<V extends MvpView, P extends MvpPresenter<V>>
        extends MvpFragment<V, P> {

    /**
     * Holds the attaching activity; it stays null until onAttach runs, and the progress dialog
     * helpers pass it on as it is.
     */
    protected Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /* ***************************************
	 * Toaster helper
	 * ***************************************
	 */
    protected void toastLong(String message) {
        // isAdded drops the toast when the fragment is no longer attached, for example when a late
        // callback arrives; nothing is shown and no error is raised.
        if (isAdded()) {
            Toaster.toastLong(message);
        }
    }

    protected void toastLong(int stringResId, Object... params) {
        if (isAdded()) {
            Toaster.toastLong(stringResId, params);
        }
    }

    protected void toastShort(String message) {
        if (isAdded()) {
            Toaster.toastShort(message);
        }
    }

    protected void toastShort(int stringResId, Object... params) {
        if (isAdded()) {
            Toaster.toastShort(stringResId, params);
        }
    }

    /* ***************************************
	 * ProgressDialog helper
	 * ***************************************
	 */
    protected void showProgressDialog() {
        // Passes false so the dialog cannot be cancelled by the user; showCancelableProgressDialog
        // passes true.
        ProgressDialogHelper.show(mContext, false);
    }

    protected void showCancelableProgressDialog() {
        ProgressDialogHelper.show(mContext, true);
    }

    protected void dismissProgressDialog() {
        ProgressDialogHelper.dismiss();
    }

    protected boolean isProgressDialogShowing() {
        return ProgressDialogHelper.isShowing();
    }

    /* ***************************************
	 * EventBusHelper
	 * ***************************************
	 */
    protected void tryRegisterEventBus() {
        try {
            // Any exception from the bus is logged under the concrete subclass's name and
            // swallowed, so a failed register or unregister never propagates to the caller.
            EventBusProvider.getInstance().register(this);
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), ":: tryRegisterEventBus ::", ex);
        }
    }

    protected void tryUnregisterEventBus() {
        try {
            EventBusProvider.getInstance().unregister(this);
        } catch (Exception ex) {
            Log.e(getClass().getSimpleName(), ":: tryUnregisterEventBus ::", ex);
        }
    }

    /* ***************************************
	 * Fragment replacement
	 * ***************************************
	 */
    protected void replaceFragment(int resourceId, Fragment fragment) {
        // Uses the manager this fragment belongs to, not its child manager, and commit only
        // schedules the replacement rather than running it at once.
        getFragmentManager()
                .beginTransaction()
                .replace(resourceId, fragment)
                .commit();
    }

}
