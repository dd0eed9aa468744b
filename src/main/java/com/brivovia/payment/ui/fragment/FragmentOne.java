/*
 * Screen pushed from MainFragment that inflates sub_fragment_one into the wrapper's content area
 * and wires two buttons. One pops this fragment through FragmentHelper; the other opens
 * DialogFragmentOne as a modal.
 */
package com.brivovia.payment.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovia.payment.core.R;
import com.brivovia.payment.ui.fragment.base.BaseFragmentWrapper;
import com.brivovia.payment.ui.fragment.base.FragmentHelper;

public class FragmentOne extends BaseFragmentWrapper {
    @Override
    protected void onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        setContentView(R.layout.sub_fragment_one);
        //返回
        $(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.getInstance().popCurrentFragment();
            }
        });
        //模态框跳转
        $(R.id.btn_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes null where a bundle could carry data into the dialog, so
                // DialogFragmentOne starts with no extra data from here.
                FragmentHelper.getInstance().startDialogFragment(DialogFragmentOne.class, null);
            }
        });

    }
}
