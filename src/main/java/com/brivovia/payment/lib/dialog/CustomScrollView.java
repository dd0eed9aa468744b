/*
 * ScrollView for the payment window's content, built only from an Activity.
 */
package com.brivovia.payment.lib.dialog;

import android.app.Activity;
import android.widget.ScrollView;

/**
 * 支付窗口内容区的滚动容器
 */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Activity activity) {
        super(activity);
    }
}
