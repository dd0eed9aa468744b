/*
 * Base for fragments that share one root layout with a content container. The first onCreateView
 * inflates the root with the plugin context and asks the subclass to fill the container; later
 * calls return the same view tree. Subclasses implement onCreateContentView and usually call
 * setContentView from it. $ and getRootView then reach into the kept tree.
 */
package com.brivovia.payment.ui.fragment.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovia.payment.core.R;
import com.brivovia.payment.lib.plugin.PluginContextFacade;

/**
 * 页面 包装类
 */
public abstract class BaseFragmentWrapper extends BaseFragment {

    private View mRootView;
    private LayoutInflater mLayoutInflater;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is inflated once and reused; a reused root is detached from its old parent first.
        if (mRootView == null) {
            // Layouts resolve against the context that PluginContextFacade provides, not the
            // inflater passed in. The same inflater is kept for setContentView.
            mLayoutInflater = LayoutInflater.from(PluginContextFacade.INSTANCE.getPluginContext());
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            mRootView = mLayoutInflater.inflate(getRootLayout(), container, false);
            // Runs only on the first creation, so content is added once even when the fragment's
            // view is created again.
            onCreateContentView(inflater, container, savedInstanceState);
        } else {
            // A kept root can still be attached to its previous container. Adding a view that
            // already has a parent throws IllegalStateException, so it is removed first.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }

    /**
     * 可重写当前根布局
     */
    @LayoutRes
    public int getRootLayout() {
        return R.layout.base_fragment_wrapper_normal;
    }

    /**
     * Valid only after onCreateView.
     */
    public <T extends View> T $(@IdRes int id) {
        // Before onCreateView, mRootView is null and this throws a NullPointerException.
        return mRootView.findViewById(id);
    }

    protected abstract void onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                                @Nullable Bundle savedInstanceState);

    /**
     * 设置内容View，布局写在当前根布局的fragment_content_container里面
     */
    protected void setContentView(int layoutRes) {
        // A resource id of 0 or less adds nothing.
        if (layoutRes > 0) {
            ViewGroup fragmentContainer = $(R.id.fragment_content_container);
            // Inflating with a parent attaches the new views straight to the container.
            mLayoutInflater.inflate(layoutRes, fragmentContainer);
        }
    }

    protected View getRootView() {
        return mRootView;
    }
}
