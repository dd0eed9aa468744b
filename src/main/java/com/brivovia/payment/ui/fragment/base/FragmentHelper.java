/*
 * A single shared helper runs fragment navigation inside one host FragmentActivity and makes every
 * transaction through that host's support FragmentManager. startFragment creates a BaseFragment by
 * reflection and attaches its arguments, animation flag and result callback. pushFragment then
 * commits it into android.R.id.content, using the class name as both tag and back-stack name.
 * setHostActivity must run before any other call, and onCreate/onDestroy must bracket the host's
 * life so that onBackStackChanged can update the covered state of the top two fragments. Host
 * lifecycle events arrive through the listener callback, which routes back presses into
 * onBackPressed and popCurrentFragment.
 */
package com.brivovia.payment.ui.fragment.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;

import com.brivovia.payment.biz.google.GoogleBillingManager;
import com.brivovia.payment.face.IActivityControl;
import com.brivovia.payment.face.listener.CallbackListener;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.lib.util.ReflectUtil;

public class FragmentHelper implements FragmentManager.OnBackStackChangedListener {
    private static final String TAG = "FragmentHelper";
    private static final boolean DEBUG = true;

    public static final int LAUNCHER_MODE_NORMAL = 0;
    public static final int LAUNCHER_MODE_POP_BACK_STACK = 1;
    public static final int LAUNCHER_MODE_ADD_STACK = 2;
    public static final int LAUNCHER_MODE_DIALOG = 3;

    public final static String DIALOG_FRAGMENT_TAG = "dialog";
    public final static String INTENT_EXTRA_FRAGMENT_TAG = "ftag";
    public final static String INTENT_EXTRA_LAUNCHER_MODE="launcherMode";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private volatile static FragmentHelper mInstance;
    /**
     * Every private helper dereferences this without a null check, so it must be set before any
     * navigation call; the destroy callback clears it.
     */
    private FragmentActivity mHostActivity;

    private BackPressListener mBackPressListener;

    public interface BackPressListener{
        public void onCallBackPressed();
    }

    /**
     * The outer check avoids locking once the instance exists; the inner check stops two threads
     * that both saw null from creating two helpers.
     */
    public static FragmentHelper getInstance() {
        if (mInstance == null) {
            synchronized (FragmentHelper.class) {
                if (mInstance == null) {
                    mInstance = new FragmentHelper();
                }
            }
        }
        return mInstance;
    }

    public void setHostActivity(FragmentActivity activity) {
        this.mHostActivity = activity;
        // Only a host that implements IActivityControl gets the lifecycle callback wired; any
        // other host still works for navigation but never routes back presses here.
        if(mHostActivity != null && mHostActivity instanceof IActivityControl){
            ((IActivityControl)activity).setListener(listener);
        }
    }

    /**
     * @param fragClass       目标Fragment，必须能够无参数初始化
     * @param param           给目标Fragment的传参
     * @param isUsePushAnim   是否使用Push动画，该动画为根目标Fragment（自身）管理
     * @param popLauncherMode 弹出Fragment的方式
     * @param callBack        Fragment退出时的返回值
     */
    public void startFragment(Class<? extends BaseFragment> fragClass, Bundle param, boolean isUsePushAnim, int popLauncherMode, IResultListener.ICallback callBack) {
        // A null result ends the call with a warning, and nothing is pushed or committed.
        BaseFragment fragment = loadFragment(fragClass);
        if (fragment == null) {
            Log.w(TAG, String.format("load fragment (%s) fail !!!", fragClass.getName()));
            return;
        }

        if (param != null) {
            fragment.setBundleArguments(param);
        }
        fragment.setUseAnim(isUsePushAnim);
        fragment.setResultCallback(callBack);

        pushFragment(fragment, popLauncherMode);
    }

    /**
     * Defaults are no push animation, a normal replace and no result callback.
     */
    public void startFragment(Class<? extends BaseFragment> fragClass, Bundle param) {
        this.startFragment(fragClass, param, false, LAUNCHER_MODE_NORMAL, null);
    }

    private static BaseFragment loadFragment(Class<? extends BaseFragment> fragClass) {
        return (BaseFragment) ReflectUtil.createInstance(fragClass.getName());
    }

    private static BaseDialogFragment loadDialogFragment(Class<? extends BaseDialogFragment> fragClass) {
        return (BaseDialogFragment) ReflectUtil.createInstance(fragClass.getName());
    }

    private FragmentManager getSupportFragmentManager() {
        return mHostActivity.getSupportFragmentManager();
    }

    private boolean isFinishing() {
        return mHostActivity.isFinishing();
    }

    private void doFinish() {
        mHostActivity.finish();
    }

    private void doBackPressed() {
        if(mBackPressListener != null){
            mBackPressListener.onCallBackPressed();
        }
    }

    public final void onCreate(@Nullable Bundle savedInstanceState) {
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    public final void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
    }

    private CallbackListener<Boolean, Bundle> listener = new CallbackListener<Boolean, Bundle>() {
        @Override
        @SuppressLint("NewApi")
        public Boolean callback(int statuscode, Bundle data) {
            // Status codes match the lifecycle events named in the log lines. A true return
            // reports the event as consumed, and only the back-press, BACK key-down and
            // activity-result paths can return true; every other path falls through to false.
            switch (statuscode) {
                case 0:
                    if(DEBUG){
                        Logs.d(TAG, "Activity callback ON_CREATE");
                    }
                    break;
                case 9:
                    if(DEBUG){
                        Logs.d(TAG, "Activity callback ON_RESUME");
                    }
                    break;
                case 10:
                    if(DEBUG){
                        Logs.d(TAG, "Activity callback ON_PAUSE");
                    }
                    break;
                case 2:
                    if(DEBUG){
                        Logs.d(TAG, "Activity callback ON_DESTORY");
                    }
                    // A destroyed host is let go; a newer host set meanwhile is kept.
                    if (mHostActivity != null && mHostActivity.isDestroyed()) {
                        mHostActivity = null;
                    }
                    break;
                case 3:
                    if(DEBUG){
                        Logs.d(TAG, "Activity callback ON_NEW_INTENET");
                    }
                    break;
                case 14:
                    if(DEBUG){
                        Logs.d(TAG, "Activity callback ON_BACK_PRESSED");
                    }
                    return onBackPressed();
                case 7:
                    if(DEBUG){
                        Logs.d(TAG, "Activity callback ON_LOW_MEMORY");
                    }
                    break;
                case 4:
                    if(DEBUG){
                        Logs.d(TAG, "Activity callback ON_SAVE_INSTANCE_STATE");
                    }
                    break;
                case 5:
                    if(DEBUG){
                        Logs.d(TAG, "Activity callback ON_RESTORE_INSTANCE_STATE");
                    }
                    break;
                case 1:
                    if(DEBUG){
                        Logs.d(TAG, "Activity callback ON_START");
                    }
                    break;
                case 8:
                    if(DEBUG){
                        Logs.d(TAG, "Activity callback ON_STOP");
                    }
                    break;
                case 11:
                    if(DEBUG){
                        Logs.d(TAG, "Activity callback ON_KEY_DOWN");
                    }
                    // Only KEYCODE_BACK is acted on; any other key, or a null bundle, ends with
                    // false so the host handles it.
                    if (data != null) {
                        int keyCode = data.getInt("keyCode");
                        KeyEvent event = data.getParcelable("keyEvent");
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                return onBackPressed();
                        }
                    }
                    break;
                case 13:
                    if(DEBUG){
                        Logs.d(TAG, "Activity callback ON_ACTIVITY_RESULT");
                    }

                    int requestCode = data.getInt("requestCode");
                    int resultCode = data.getInt("resultCode");
                    Intent intentData = data.getParcelable("data");
                    // This returns true only when the billing manager is ready and
                    // handleActivityResult returns false. When the manager is not ready, or its
                    // handler returns true, the result is logged and the callback returns false.
                    if(GoogleBillingManager.INSTANCE.isReady() && !GoogleBillingManager.INSTANCE.handleActivityResult(requestCode, resultCode, intentData)) {
                        return true;
                    }else {
                        Logs.d(TAG, "onActivityResult handled by IABUtil.");
                    }
                    break;
                case 6:
                    if(DEBUG){
                        Logs.d(TAG, "Activity callback FINISH");
                    }
                    break;
                case 12:
                    if(DEBUG){
                        Logs.d(TAG, "Activity callback ON_CONFIGURATION_CHANGED");
                    }
                    break;
                case 15:
                    if(DEBUG){
                        Logs.d(TAG, "Activity callback ON_REQUEST_PERMISSION_RESULT");
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };


    /**
     * 处理系统返回键
     */
    public final boolean onBackPressed() {
        // A null current fragment fails the instanceof test and goes straight to a pop. A fragment
        // whose own onBackPressed returns true consumes the press. The method always returns true,
        // so the host never runs its default back handling.
        BaseFragment currentFragment = getCurrentFragment();
        if (!(currentFragment instanceof BaseFragment) || !currentFragment.onBackPressed()) {
            popCurrentFragment();
        }

        return true;
    }

    public void popCurrentFragment() {
        // With more than one entry a pop is tried; with exactly one the activity finishes; with
        // zero nothing happens.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            boolean isStateSaved = fragmentManager.isStateSaved();
            // On API 25 or lower a saved state blocks all action. On newer APIs a saved state
            // skips both pop branches and finishes the activity after its transition on API 22+,
            // so with three entries on API 28 after onSaveInstanceState the activity closes
            // instead of popping.
            if (isStateSaved && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                // state already saved on older platforms: leave the back stack untouched
            } else if (!isStateSaved && fragmentManager.popBackStackImmediate()) {
                return;
            } else if (!fragmentManager.isStateSaved() && fragmentManager.popBackStackImmediate()) {
                return;
            } else {
                if (Build.VERSION.SDK_INT >= 22) {
                    mHostActivity.finishAfterTransition();
                }
            }
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            // The last entry is never popped; the whole activity is finished instead.
            doFinish();
        }
    }

    public final void pushFragment(BaseFragment fragment, int popLauncherMode) {
        if (fragment == null) {
            if(DEBUG){
                Logs.d(TAG, "pushFragment# fragment is null");
            }
            return;
        }
        if(DEBUG){
            Logs.d(TAG, String.format("pushFragment name=%s, mode=%d", fragment.getClass().getSimpleName(), popLauncherMode));
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fT = fragmentManager.beginTransaction();
        if (fragment.isUseAnim()) {
            // The four resources are enter, exit, pop-enter and pop-exit, in the order
            // setCustomAnimations expects.
            fT.setCustomAnimations(fragment.mEnterAnimRes, fragment.mExitAnimRes, fragment.mPopEnterAnimRes, fragment.mPopExitAnimRes);
        }
        // One name serves as both tag and back-stack name, so the pop-back-stack mode can find an
        // existing instance and pop back to its entry by class alone.
        String fragmentTag = fragment.getClass().getName();

        switch (popLauncherMode) {
            case LAUNCHER_MODE_POP_BACK_STACK:
                // If an instance of this class is already present, it receives the new arguments
                // through beforePopBackStackTo. popBackStack with flag 0 then removes only the
                // entries above the named one, and the freshly created fragment is dropped. If no
                // instance is present, a normal replace follows.
                BaseFragment fragmentInBackstack = (BaseFragment) fragmentManager.findFragmentByTag(fragmentTag);
                if (fragmentInBackstack != null) {
                    fragmentInBackstack.beforePopBackStackTo(fragment.getBundleArguments());
                    try {
                        fragmentManager.popBackStack(fragmentTag, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                break;
        }

        // The same instance already shown in its container is not added a second time.
        if (fragment == fragmentManager.findFragmentById(fragment.getContainer())) {
            return;
        }

        // Add leaves the previous fragment in the container beneath the new one, while replace
        // removes it. Normal, dialog and any unknown mode all take the replace path.
        if (popLauncherMode == LAUNCHER_MODE_ADD_STACK) {
            fT.add(android.R.id.content, fragment, fragmentTag);
        } else {
            fT.replace(android.R.id.content, fragment, fragmentTag);
        }

        // Each push adds one back-stack entry, and popCurrentFragment counts exactly these
        // entries.
        fT.addToBackStack(fragmentTag);
        // commitAllowingStateLoss lets a push made after onSaveInstanceState go through without an
        // exception, though the change may be lost on restore. Nothing is committed while the host
        // is finishing.
        if (!isFinishing()) {
            fT.commitAllowingStateLoss();
        }
    }

    public final void startDialogFragment(Class<? extends BaseDialogFragment> fragClass, Bundle param) {
        BaseDialogFragment dlgFragment = loadDialogFragment(fragClass);
        if (dlgFragment == null) {
            Log.w(TAG, String.format("load dialog fragment (%s) fail !!!", fragClass.getName()));
            return;
        }

        if (param != null) {
            dlgFragment.setBundleArguments(param);
        }

        FragmentTransaction fragAction = getSupportFragmentManager().beginTransaction();
        // The fixed tag means at most one lookup name for dialogs. show commits its own
        // transaction, which is not added to the back stack here.
        dlgFragment.show(fragAction, DIALOG_FRAGMENT_TAG);
    }

    @Nullable
    public BaseFragment getCurrentFragment() {
        return (BaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Override
    public final void onBackStackChanged() {
        // The back-stack count is used as an index into getFragments, so this relies on that list
        // following the stack order; with 3 entries, index 2 is uncovered and index 1 is covered.
        int backStackSize = getSupportFragmentManager().getBackStackEntryCount();

        Logs.d("hideFragment", String.format("onBackStackChanged activity=%s，backstack count=%d", this.getClass().getSimpleName(), backStackSize));

        // 栈顶的fragment，重新可见
        BaseFragment f = getFragmentByIndex(backStackSize - 1);
        // The isCovered checks make each onCover and onUncover fire only on a real state change,
        // not on every stack event.
        if (f != null) {
            if (f.isCovered()) {
                f.onUncover();
                f.setCovered(false);
            }
            // 栈顶下方的fragment，被覆盖
            if (backStackSize > 1) {
                BaseFragment topSecond = getFragmentByIndex(backStackSize - 2);
                if (topSecond != null && !topSecond.isCovered()) {
                    topSecond.onCover();
                    topSecond.setCovered(true);
                }
            }
        }
    }

    /**
     * An out-of-range index, including -1 from an empty stack, returns null. A list entry that is
     * not a BaseFragment, such as a plain fragment, causes a cast failure that is caught, and null
     * is returned.
     */
    public final BaseFragment getFragmentByIndex(int index) {
        BaseFragment fragment = null;
        if (index >= 0 && index < getSupportFragmentManager().getFragments().size()) {
            try {
                fragment = (BaseFragment) getSupportFragmentManager().getFragments().get(index);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }
}
