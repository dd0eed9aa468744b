/*
 * Base fragment holding a private argument Bundle, animation resource ids, a covered flag with
 * cover and uncover hooks, and a result callback. getContext and onGetLayoutInflater both go
 * through the plugin context, so layouts the framework inflates for this fragment resolve
 * resources there. To pass data back, a caller sets a callback and then calls setResult; the
 * callback runs from onDestroy.
 */
package com.brivovia.payment.ui.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.plugin.PluginContextFacade;

public class BaseFragment extends Fragment implements IResultListener{
    private static final String TAG = "BaseFragment";
    private static final boolean DEBUG = true;
    public static final int FragmentLayoutID = android.R.id.content;
    private Bundle mBundle = new Bundle();
    /**
     * Public, and set together by setCustomAnimations; they stay 0 until then.
     */
    public int mEnterAnimRes;
    public int mExitAnimRes;
    public int mPopEnterAnimRes;
    public int mPopExitAnimRes;
    private boolean mCovered;   // 是否已被其他Fragment覆盖
    private ICallback mResultCallback;
    /**
     * show和hide时，是否使用动画
     */
    private boolean mUseAnim;

    public void setUseAnim(boolean useAnim) {
        mUseAnim = useAnim;
    }

    public boolean isUseAnim() {
        return mUseAnim;
    }

    public void setCustomAnimations(int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
        mEnterAnimRes = enterAnim;
        mExitAnimRes = exitAnim;
        mPopEnterAnimRes = popEnterAnim;
        mPopExitAnimRes = popExitAnim;
    }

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
        return this.getClass().getName();
    }

    public int getContainer() {
        // Same id as FragmentLayoutID, the activity's root content view.
        return android.R.id.content;
    }

    public void hideKeyboard() {
        Activity activity = getActivity();
        // Nothing to do when detached from an activity or when no view holds focus, because the
        // window token comes from the focused view.
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        IBinder windowToken = activity.getCurrentFocus().getWindowToken();
        if (windowToken != null) {
            hideKeyboard(activity, windowToken);
        }
    }

    private boolean hideKeyboard(Context context, IBinder binder) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Short-circuits, so hideSoftInputFromWindow is called only when the service exists and is
        // active; flags of 0 request no special hide behaviour.
        return imm != null && imm.isActive() && imm.hideSoftInputFromWindow(binder, 0);
    }

    public boolean onBackPressed() {
        return false;
    }

    public void beforePopBackStackTo(Bundle outState) {

    }

     /**
     * @return 获取当前Fragment是否被其他fragment覆盖住
     */
    public boolean isCovered() {
        return mCovered;
    }

    public void setCovered(boolean covered) {
        // Only records the flag; onCover and onUncover are separate hooks and are not called from
        // here.
        mCovered = covered;
    }

    /**
     * 当有新fragment压入此fragment之上时，调用此函数
     */
    public void onCover() {
        if (DEBUG)
            Logs.d(TAG, String.format("onCover class=%s", getClass().getSimpleName()));
    }

    /**
     * 当上层fragment被pop时，被覆盖的此fragment会被调用此函数
     */
    public void onUncover() {
        if (DEBUG)
            Logs.d(TAG, String.format("onUncover class=%s", getClass().getSimpleName()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mResultCallback != null){
            // Runs after super.onDestroy, so whatever setResult stored is delivered as the
            // fragment goes away. Clearing the field afterwards means a later onDestroy does
            // nothing unless a new callback is set.
            mResultCallback.performOnResult();
        }
        mResultCallback = null;
    }

    @Override
    public void setResult(Bundle result) {
        // Without a callback the result is dropped, so setResultCallback must be called before
        // setResult.
        if(mResultCallback != null)
        mResultCallback.setResultBundle(result);
    }

    public void setResultCallback(ICallback callback) {
        mResultCallback = callback;
    }


    @Nullable
    @Override
    public Context getContext() {
        // Returns the plugin context rather than the host activity, so resources looked up through
        // getContext come from the plugin.
        return PluginContextFacade.INSTANCE.getPluginContext();
    }

    @NonNull
    @Override
    public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getContext());
    }
}
