/*
 * Base dialog fragment that keeps its own argument Bundle apart from the framework arguments. It
 * builds a titleless dialog with a transparent background that ignores outside taps. show sets
 * DialogFragment's internal bookkeeping fields by reflection and commits in a way that tolerates
 * saved state. If any field cannot be reached, it falls back to the stock show.
 */
package com.brivovia.payment.ui.fragment.base;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.brivovia.payment.lib.util.ReflectUtil;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Starts empty, so getBundleArguments returns a non-null Bundle until setBundleArguments
     * replaces it, possibly with null.
     */
    private Bundle mBundle = new Bundle();

    @Override
    @Deprecated
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    public void setBundleArguments(Bundle bundle) {
        mBundle = bundle;
    }

    public Bundle getBundleArguments() {
        return mBundle;
    }

    public String getName() {
        return getClass().getName();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), getTheme());
        initDialogStyle(dialog);
        return dialog;
    }

    protected void initDialogStyle(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, so only the content layout's own background
        // shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int backStackId;
        try {
            ReflectUtil.setField(this, "mDismissed", false);
            ReflectUtil.setField(this, "mShownByMe", true);
            transaction.add(this, tag);
            ReflectUtil.setField(this, "mViewDestroyed", false);
            // Unlike the commit the stock show uses, commitAllowingStateLoss does not throw after
            // the host has saved its state.
            backStackId = transaction.commitAllowingStateLoss();
            ReflectUtil.setField(this, "mBackStackId", backStackId);
            return backStackId;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        backStackId = super.show(transaction, tag);
        return backStackId;
    }
}
