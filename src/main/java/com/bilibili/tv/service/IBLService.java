package com.bilibili.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What BLService offers its bound clients (in the same process).
 */
public interface IBLService extends IInterface {
    /**
     * The URL that a phone opens to log this TV in.
     */
    String getLoginUrl() throws RemoteException;

    abstract class Stub extends Binder implements IBLService {
        public static IBLService asInterface(IBinder binder) {
            return binder instanceof IBLService ? (IBLService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
