/*
 * Carries a video editing job's callbacks back to its caller over Binder, in the same pattern as
 * the recorder interfaces. asInterface gives the local object in-process, or a Proxy otherwise.
 * The Proxy parcels each call under its transaction code, and Stub.onTransact reads the arguments
 * back in the same order before calling the handler.
 */
package com.bytedance.ttgame.module.screenrecord;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The caller's side of an editing job run by WorkerService (the AIDL interface, written out): the
 * command's result and its progress from 0 to 1.
 */
public interface IVideoEditorClient extends IInterface {

    void onResult(String cmd, int error, String msg) throws RemoteException;

    void onProgress(float progress) throws RemoteException;

    abstract class Stub extends Binder implements IVideoEditorClient {
        static final String DESCRIPTOR = "com.bytedance.ttgame.module.screenrecord.IVideoEditorClient";
        /**
         * Codes count from FIRST_CALL_TRANSACTION in declaration order and must match those of the
         * other process.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVideoEditorClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Present only in the object's own process, where calls then skip parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVideoEditorClient) {
                return (IVideoEditorClient) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads cmd, error, msg, mirroring the Proxy's write order.
                    onResult(data.readString(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onProgress:
                    data.enforceInterface(DESCRIPTOR);
                    // The value is passed on as received; nothing here clamps it to the 0 to 1
                    // range.
                    onProgress(data.readFloat());
                    reply.writeNoException();
                    return true;
                default:
                    // System codes are left to Binder, and unknown ones return false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVideoEditorClient {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(String cmd, int error, String msg) throws RemoteException {
                // The write order must stay cmd, error, msg to match onTransact.
                BinderCalls.call(remote, DESCRIPTOR, TRANSACTION_onResult, data -> {
                    data.writeString(cmd);
                    data.writeInt(error);
                    data.writeString(msg);
                });
            }

            @Override
            public void onProgress(float progress) throws RemoteException {
                // Each call makes one cross-process transaction, so a caller that reports often
                // sends one per report.
                BinderCalls.call(remote, DESCRIPTOR, TRANSACTION_onProgress, data -> data.writeFloat(progress));
            }
        }
    }
}
