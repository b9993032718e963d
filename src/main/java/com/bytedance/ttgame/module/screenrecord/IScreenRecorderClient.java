/*
 * Carries the recorder's callbacks from the recording process back to the game process over
 * Binder. The recording side wraps the client binder it was given with asInterface and gets a
 * Proxy. Each Proxy call parcels its arguments under a transaction code, and the game's Stub
 * subclass receives them in onTransact and runs its handlers. The argument order, the codes and
 * the descriptor must match on both sides.
 */
package com.bytedance.ttgame.module.screenrecord;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

/**
 * The game process's side of a recording, called by SRService (the AIDL interface, written out):
 * the consent result, errors, events and the recording's timestamps at its stop.
 */
public interface IScreenRecorderClient extends IInterface {

    void onResult(int code, String reason) throws RemoteException;

    void onEvent(String event, int code, int level, String remarks) throws RemoteException;

    void onPrepareResult(boolean result) throws RemoteException;

    void onStop(Map infoMap) throws RemoteException;

    abstract class Stub extends Binder implements IScreenRecorderClient {
        static final String DESCRIPTOR = "com.bytedance.ttgame.module.screenrecord.IScreenRecorderClient";
        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION and must match the numbering
         * the other process uses.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onPrepareResult = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onStop = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScreenRecorderClient asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A same-process binder returns the local object, so callbacks then run directly on
            // the calling thread without parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IScreenRecorderClient) {
                return (IScreenRecorderClient) local;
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
                    onResult(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onEvent:
                    data.enforceInterface(DESCRIPTOR);
                    // The read order must mirror the Proxy's writes: event, code, level, remarks.
                    onEvent(data.readString(), data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPrepareResult:
                    data.enforceInterface(DESCRIPTOR);
                    // A boolean travels as an int; the Proxy writes 1 or 0, and any nonzero value
                    // reads as true.
                    onPrepareResult(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onStop:
                    data.enforceInterface(DESCRIPTOR);
                    // Uses the concrete Stub subclass's class loader to rebuild values whose
                    // classes are not framework classes.
                    Map infoMap = data.readHashMap(getClass().getClassLoader());
                    // A map the sender wrote as null reads back as null; it is replaced by an
                    // empty HashMap so that onStop never receives null.
                    onStop(infoMap == null ? new HashMap() : infoMap);
                    reply.writeNoException();
                    return true;
                default:
                    // System codes go to Binder, and unknown ones return false.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IScreenRecorderClient {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(int code, String reason) throws RemoteException {
                // Writes code, then reason, the order in which onResult reads them in onTransact.
                BinderCalls.call(remote, DESCRIPTOR, TRANSACTION_onResult, data -> {
                    data.writeInt(code);
                    data.writeString(reason);
                });
            }

            @Override
            public void onEvent(String event, int code, int level, String remarks) throws RemoteException {
                BinderCalls.call(remote, DESCRIPTOR, TRANSACTION_onEvent, data -> {
                    data.writeString(event);
                    data.writeInt(code);
                    data.writeInt(level);
                    data.writeString(remarks);
                });
            }

            @Override
            public void onPrepareResult(boolean result) throws RemoteException {
                // Encoded as 1 or 0 to match the nonzero test on the reading side.
                BinderCalls.call(remote, DESCRIPTOR, TRANSACTION_onPrepareResult, data -> data.writeInt(result ? 1 : 0));
            }

            @Override
            public void onStop(Map infoMap) throws RemoteException {
                // writeMap can only parcel values that Parcel knows how to write; a null map is
                // handled on the reading side.
                BinderCalls.call(remote, DESCRIPTOR, TRANSACTION_onStop, data -> data.writeMap(infoMap));
            }
        }
    }
}
