/*
 * Abstract dialog base that inflates a root layout from the plugin context once and lets
 * subclasses fill its fragment_content_container. On first use, onCreateView builds the root and
 * calls onCreateContentView; later calls return the same cached view. $ and setContentView both
 * act on that root, so they work only from onCreateContentView onward.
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
 * 模态框 包装类
 */
public abstract class BaseDialogFragmentWrapper extends BaseDialogFragment {

    private View mRootView;
    private LayoutInflater mLayoutInflater;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mRootView == null) {
            mLayoutInflater = LayoutInflater.from(PluginContextFacade.INSTANCE.getPluginContext());
            mRootView = mLayoutInflater.inflate(getRootLayout(), container, false);
            // Runs only when the root is first built, so content is never inflated twice. It
            // receives the framework inflater, while setContentView uses the plugin one.
            onCreateContentView(inflater, container, savedInstanceState);
        } else {
            // A view can have only one parent, so a reused root is detached from its old container
            // before the framework adds it again.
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
        return R.layout.base_dialog_fragment_wrapper_normal;
    }

    public <T extends View> T $(@IdRes int id) {
        return  mRootView.findViewById(id);
    }

    protected abstract void onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                                @Nullable Bundle savedInstanceState);

    /**
     * 设置内容View，布局需要写在当前根布局的fragment_content_container里面
     */
    protected void setContentView(int layoutRes) {
        // Zero or negative ids are ignored; otherwise the layout is inflated and attached inside
        // the container.
        if (layoutRes > 0 ) {
            ViewGroup fragmentContainer = $(R.id.fragment_content_container);
            mLayoutInflater.inflate(layoutRes, fragmentContainer);
        }
    }

    /**
     * 获取当前根布局View
     */
    protected View getRootView() {
        return mRootView;
    }

}
