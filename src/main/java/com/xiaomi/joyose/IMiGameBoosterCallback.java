/*
 * Defines a Binder contract with two calls: a one-way event carrying an int and an optional
 * Bundle, and a blocking request that returns an optional Bundle. Stub runs on the receiving side,
 * unpacking each transaction code and dispatching it to the abstract methods. Proxy runs on the
 * calling side, writing the same fields in the same order through a remote IBinder. Both sides
 * send a nullable Bundle as an int flag followed by its contents, so field order in Proxy and
 * onTransact must stay matched.
 */
package com.xiaomi.joyose;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMiGameBoosterCallback extends IInterface {

    /**
     * No-op implementation that ignores events, answers every request with null and has no binder.
     */
    class Default implements IMiGameBoosterCallback {
        @Override
        public void onEvent(int event, Bundle data) {
        }

        @Override
        public Bundle request(int command, Bundle data) {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    void onEvent(int event, Bundle data);

    Bundle request(int command, Bundle data);

    abstract class Stub extends Binder implements IMiGameBoosterCallback {

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            this.attachInterface(this, "com.xiaomi.joyose.IMiGameBoosterCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle source = null;
            switch (code) {
                // interface descriptor query
                case 1598968902: {
                    reply.writeString("com.xiaomi.joyose.IMiGameBoosterCallback");
                    return true;
                }
                case 1: {
                    // Checks the token Proxy wrote with writeInterfaceToken; a mismatch throws
                    // before any field is read.
                    data.enforceInterface("com.xiaomi.joyose.IMiGameBoosterCallback");
                    int event = data.readInt();
                    // A flag of 0 means null and no Bundle bytes follow; any other value means a
                    // Bundle follows.
                    source = (data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null;
                    this.onEvent(event, source);

                    // Nothing is written to reply because Proxy sends code 1 one-way with a null
                    // reply parcel.
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.xiaomi.joyose.IMiGameBoosterCallback");
                    int command = data.readInt();
                    source = ((data.readInt() != 0) ? Bundle.CREATOR.createFromParcel(data) : null);
                    final Bundle request = this.request(command, source);
                    // Must come before the result so Proxy's readException consumes the status
                    // header first.
                    reply.writeNoException();
                    if (request != null) {
                        reply.writeInt(1);
                        // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the Bundle as a return
                        // value.
                        request.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes other than the three handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller side: turns each method call into a transaction on mRemote, using codes 1 and 2
         * to match onTransact.
         */
        private static class Proxy implements IMiGameBoosterCallback {

            public IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onEvent(int event, Bundle bundle) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.joyose.IMiGameBoosterCallback");
                    data.writeInt(event);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the receiver, so no reply parcel is
                    // needed.
                    this.mRemote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // remote side is gone; the event is dropped
                } finally {
                    // Recycling in finally returns the pooled parcel even when the transaction
                    // fails.
                    data.recycle();
                }
            }

            @Override
            public Bundle request(int command, Bundle bundle) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.xiaomi.joyose.IMiGameBoosterCallback");
                    data.writeInt(command);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(2, data, reply, 0);
                    // Reads the status header from writeNoException; if the remote side reported
                    // an exception, it is rethrown here.
                    reply.readException();
                    return (reply.readInt() != 0) ? Bundle.CREATOR.createFromParcel(reply) : null;
                } catch (RemoteException e) {
                    // A failed transaction reaches the caller as null, the same as a remote null
                    // result.
                    return null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
