/*
 * Wraps the Parcel handling of one synchronous transaction, so a binder proxy only writes its
 * arguments through Request and reads its result through Reply.
 */
package com.bytedance.ttgame.module.screenrecord;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One call of a binder proxy to its remote object: the request written under the interface's
 * descriptor, the remote's exception rethrown, the reply read.
 */
final class BinderCalls {
    interface Request {
        void write(Parcel data);
    }

    interface Reply<T> {
        T read(Parcel reply);
    }

    private BinderCalls() {
    }

    static <T> T call(IBinder remote, String descriptor, int code, Request request, Reply<T> reply)
            throws RemoteException {
        // Both parcels come from the system pool and are recycled in the finally, even when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel out = Parcel.obtain();
        try {
            // The interface token goes ahead of the arguments, because the receiving side checks
            // the descriptor first.
            data.writeInterfaceToken(descriptor);
            request.write(data);
            // Flags 0 makes the call synchronous: it returns once the remote has written the
            // reply.
            remote.transact(code, data, out, 0);
            // A remote exception is rethrown here, before any reply is read.
            out.readException();
            return reply == null ? null : reply.read(out);
        } finally {
            out.recycle();
            data.recycle();
        }
    }

    /**
     * For calls without a result: the reply is checked for an exception and nothing else is read.
     */
    static void call(IBinder remote, String descriptor, int code, Request request) throws RemoteException {
        call(remote, descriptor, code, request, null);
    }
}
