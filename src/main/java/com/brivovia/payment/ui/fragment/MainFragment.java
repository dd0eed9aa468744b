/*
 * Entry screen of the fragment stack: inflates main_fragment, pushes FragmentOne when the jump
 * button is tapped, and pops itself when the exit button is tapped. The lifecycle overrides only
 * log their name under TAG before calling the superclass, which makes the order of resume, pause,
 * view teardown and destruction visible in the log.
 */
package com.brivovia.payment.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivovia.payment.core.R;
import com.brivovia.payment.lib.logger.Logs;
import com.brivovia.payment.ui.fragment.base.BaseFragmentWrapper;
import com.brivovia.payment.ui.fragment.base.FragmentHelper;

public class MainFragment extends BaseFragmentWrapper {
    private static final String TAG = "MainFragment";

    @Override
    protected void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContentView(R.layout.main_fragment);
        // 点击跳转
        // 跳转到新的fragment中
        $(R.id.btn_jump_fragment_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.getInstance().startFragment(FragmentOne.class, null);
            }
        });
        // 结束当前fragment，返回上级页面
        $(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.getInstance().popCurrentFragment();
            }
        });


    }

    @Override
    public void onResume() {
        Logs.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Logs.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Logs.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // In the fragment lifecycle onDestroyView runs before onDestroy, so this entry appears in
        // the log ahead of the one above, despite coming later in the file.
        Logs.d(TAG, "onDestroyView");
        super.onDestroyView();
    }

}
