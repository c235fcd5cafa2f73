/*
 * Lets support fragments reach the host's AppSpiceManager and toggle a progress view and an empty
 * view inside their own layout. It can also show a blocking ProgressDialog on demand. The dialog
 * is created lazily in setLoadingEnabled and dismissed and dropped in onDestroyView, so a later
 * view gets a fresh dialog on the current activity.
 */
package com.lannoren.appmakerstorenative;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;

public class BaseAppFragment extends Fragment {

    private ProgressDialog mProgressDialog;

    /**
     * Returns null when the fragment is detached or the host is not a BaseAppActivity, so callers
     * must check.
     */
    public AppSpiceManager getSpiceManager() {
        Activity activity = getActivity();
        return activity instanceof BaseAppActivity ? ((BaseAppActivity) activity).getSpiceManager() : null;
    }

    /**
     * Throws ClassCastException if the host is not an AppCompatActivity.
     */
    public AppCompatActivity getSupportActivity() {
        return (AppCompatActivity) getActivity();
    }

    /**
     * Shows the view @android:id/progress of the fragment's layout and hides @android:id/empty.
     */
    public void startProgress() {
        setVisibility(android.R.id.progress, View.VISIBLE);
        setVisibility(android.R.id.empty, View.GONE);
    }

    /**
     * With hasNoData true the empty view shows when loading ends; with false both views are
     * hidden.
     */
    public void stopProgress(boolean hasNoData) {
        setVisibility(android.R.id.progress, View.GONE);
        setVisibility(android.R.id.empty, hasNoData ? View.VISIBLE : View.GONE);
    }

    public void setLoadingEnabled(boolean enabled) {
        if (enabled && getActivity() != null) {
            // Built once and then reused; it cannot be cancelled by the user, so
            // setLoadingEnabled(false) is the only way to close it.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.show();
        } else if (!enabled && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        setLoadingEnabled(false);
        mProgressDialog = null;
        super.onDestroyView();
    }

    private void setVisibility(int id, int visibility) {
        // Ids missing from the layout, or a fragment with no view yet, are skipped silently.
        View view = getView() != null ? getView().findViewById(id) : null;
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
