/*
 * Status-code callback whose data is a typed Parcelable.
 */
package com.brivovia.payment.face.listener;

import android.os.Parcelable;

/**
 * 壳与核心之间的回调: 状态码加数据
 */
public interface CallbackListener<R, T extends Parcelable> {

    R callback(int statusCode, T data);

    @SuppressWarnings("unchecked")
    default Object callback(int statusCode, Object data) {
        return callback(statusCode, (T) data);
    }
}
