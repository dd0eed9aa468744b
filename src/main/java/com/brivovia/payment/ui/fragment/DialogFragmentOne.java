/*
 * A modal dialog page whose only behavior of its own is to supply dialog_fragment_one as its
 * content through setContentView when the base class asks for content.
 */
package com.brivovia.payment.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brivovia.payment.core.R;
import com.brivovia.payment.ui.fragment.base.BaseDialogFragmentWrapper;

/**
 * FragmentOne 打开的模态框
 */
public class DialogFragmentOne extends BaseDialogFragmentWrapper {
    @Override
    protected void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.dialog_fragment_one);
    }
}
