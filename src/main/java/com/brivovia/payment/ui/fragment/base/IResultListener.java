/*
 * ICallback keeps a result Bundle set by setResultBundle, which stays null until then.
 * performOnResult hands that Bundle to the subclass's onResultCallback.
 */
package com.brivovia.payment.ui.fragment.base;

import android.os.Bundle;

public interface IResultListener {
    void setResult(Bundle extras);

    abstract class ICallback {
        private Bundle mResultBundle;

        public void setResultBundle(Bundle bundle) {
            mResultBundle = bundle;
        }

        public Bundle getResultBundle() {
            return mResultBundle;
        }

        public void performOnResult() {
            onResultCallback(mResultBundle);
        }

        public abstract void onResultCallback(Bundle bundle);
    }
}
