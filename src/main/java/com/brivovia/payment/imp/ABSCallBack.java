/*
 * Lets callers write a Callback as an anonymous subclass of an abstract class.
 */
package com.brivovia.payment.imp;

import com.brivovia.payment.lib.callback.Callback;

/**
 * Callback 的抽象适配类, 由匿名子类实现 call
 */
public abstract class ABSCallBack implements Callback {

    @Override
    public abstract void call(Object... args);
}
