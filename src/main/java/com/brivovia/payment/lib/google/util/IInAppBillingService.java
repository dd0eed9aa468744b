/*
 * Client for the Play billing service over Binder. asInterface turns the IBinder of a bound
 * connection into either the in-process service object itself or a Proxy. Each Proxy method builds
 * its request with start, appends its own arguments, sends it through call, and reads the reply
 * with readInt or readBundle. call recycles the request parcel and the read helpers recycle the
 * reply, so a successful call releases both.
 */
package com.brivovia.payment.lib.google.util;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Google Play 计费服务 (com.android.vending, IAB v3) 的客户端接口，只含 BillingHelper 调用的方法。
 * 同进程的服务直接返回自身；跨进程时由 Proxy 按接口描述符和事务号打包调用。
 */
public interface IInAppBillingService extends IInterface {
    /**
     * Every Proxy request begins with this token, which the service checks before it reads
     * arguments. queryLocalInterface uses it to find an in-process object.
     */
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Proxy implements IInAppBillingService {
        /**
         * Each code must equal the one the service assigns to the method, or the request runs a
         * different remote method.
         */
        private static final int TRANSACTION_isBillingSupported = IBinder.FIRST_CALL_TRANSACTION;
        private static final int TRANSACTION_getBuyIntent = IBinder.FIRST_CALL_TRANSACTION + 2;
        private static final int TRANSACTION_getPurchases = IBinder.FIRST_CALL_TRANSACTION + 3;
        private static final int TRANSACTION_consumePurchase = IBinder.FIRST_CALL_TRANSACTION + 4;
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        static IInAppBillingService asInterface(IBinder binder) {
            // No binder gives no service object, so callers must check for null.
            if (binder == null) {
                return null;
            }
            // In the same process, the binder hands back the service object itself and calls skip
            // parceling; otherwise a Proxy marshals them.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /**
         * Flag 0 waits for the reply, and readException rethrows any exception the service wrote.
         * The request parcel is recycled even when transact throws, while the reply passes to the
         * caller to recycle.
         */
        private Parcel call(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                data.recycle();
            }
            return reply;
        }

        /**
         * Writes the shared header in the order the service reads it: token, API version, then
         * package name. Callers append the rest after it.
         */
        private Parcel start(int apiVersion, String packageName) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(apiVersion);
            data.writeString(packageName);
            return data;
        }

        /**
         * A 0 marker stands for a null Bundle, and a non-zero marker precedes a parceled Bundle.
         * The reply is recycled whether reading succeeds or throws.
         */
        private static Bundle readBundle(Parcel reply) {
            try {
                return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
            } finally {
                reply.recycle();
            }
        }

        private static int readInt(Parcel reply) {
            try {
                return reply.readInt();
            } finally {
                reply.recycle();
            }
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException {
            Parcel data = start(apiVersion, packageName);
            data.writeString(type);
            return readInt(call(TRANSACTION_isBillingSupported, data));
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
            Parcel data = start(apiVersion, packageName);
            data.writeString(sku);
            data.writeString(type);
            data.writeString(developerPayload);
            return readBundle(call(TRANSACTION_getBuyIntent, data));
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
            Parcel data = start(apiVersion, packageName);
            data.writeString(type);
            data.writeString(continuationToken);
            return readBundle(call(TRANSACTION_getPurchases, data));
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException {
            Parcel data = start(apiVersion, packageName);
            data.writeString(purchaseToken);
            return readInt(call(TRANSACTION_consumePurchase, data));
        }
    }
}
