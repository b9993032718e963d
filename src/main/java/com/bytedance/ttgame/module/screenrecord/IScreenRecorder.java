/*
 * Carries the three recorder calls between processes over Binder. Stub.asInterface gives a caller
 * the local object in its own process, or a Proxy otherwise. The Proxy writes each call's
 * arguments into a Parcel under a transaction code, and the serving Stub.onTransact reads them
 * back in the same order and calls the implementation. The descriptor, the codes and the argument
 * order must match on both sides.
 */
package com.bytedance.ttgame.module.screenrecord;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The screen recorder that SRService serves to the game's process (the AIDL interface, written
 * out): start a recording of the given quality and frame rate into a file, telling the client
 * binder of its events; stop it; read how long it has recorded.
 */
public interface IScreenRecorder extends IInterface {

    void start(int quality, int fps, String path, IBinder client) throws RemoteException;

    void stop() throws RemoteException;

    long fetchRecordingTimestamp() throws RemoteException;

    abstract class Stub extends Binder implements IScreenRecorder {
        /**
         * Written by the proxy side and checked by enforceInterface on each call, so it must be
         * identical in both processes.
         */
        static final String DESCRIPTOR = "com.bytedance.ttgame.module.screenrecord.IScreenRecorder";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order; renumbering one breaks
         * callers built with the old numbering.
         */
        static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_fetchRecordingTimestamp = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under the descriptor so that asInterface in the same process
            // finds it and skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IScreenRecorder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder lives in this process; calls then go straight to the
            // object with no parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IScreenRecorder) {
                return (IScreenRecorder) local;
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
                case TRANSACTION_start:
                    // Throws SecurityException when the caller wrote a different descriptor,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    start(data.readInt(), data.readInt(), data.readString(), data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_fetchRecordingTimestamp:
                    data.enforceInterface(DESCRIPTOR);
                    long timestamp = fetchRecordingTimestamp();
                    // The no-exception header must come before the result, because the caller
                    // reads it first.
                    reply.writeNoException();
                    reply.writeLong(timestamp);
                    return true;
                default:
                    // System codes are left to Binder, and an unknown code returns false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IScreenRecorder {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void start(int quality, int fps, String path, IBinder client) throws RemoteException {
                // The writes must stay in the order onTransact reads them; swapping the two ints
                // would silently swap quality and fps.
                BinderCalls.call(remote, DESCRIPTOR, TRANSACTION_start, data -> {
                    data.writeInt(quality);
                    data.writeInt(fps);
                    data.writeString(path);
                    data.writeStrongBinder(client);
                });
            }

            @Override
            public void stop() throws RemoteException {
                BinderCalls.call(remote, DESCRIPTOR, TRANSACTION_stop, data -> {
                });
            }

            @Override
            public long fetchRecordingTimestamp() throws RemoteException {
                // Writes no arguments, and passes Parcel::readLong to read the recorded timestamp
                // from the reply.
                return BinderCalls.call(remote, DESCRIPTOR, TRANSACTION_fetchRecordingTimestamp, data -> {
                }, Parcel::readLong);
            }
        }
    }
}
