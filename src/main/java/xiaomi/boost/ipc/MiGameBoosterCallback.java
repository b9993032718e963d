/*
 * Declares the Binder callback interface for the descriptor
 * com.xiaomi.joyose.IMiGameBoosterCallback, with a Stub that decodes incoming transactions. Code 1
 * reads an int and an optional Bundle and passes both to GameBoosterCore.handleCallback. Code 2
 * reads the same shape but only replies with no exception and an int 0, and the interface query
 * returns the descriptor.
 */
package xiaomi.boost.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import migame.booster.core.GameBoosterCore;

public interface MiGameBoosterCallback extends IInterface {
    abstract class Stub extends Binder implements MiGameBoosterCallback {
        public Stub() {
            super();
            // Attaching the descriptor lets queryLocalInterface return this object to in-process
            // callers.
            this.attachInterface(this, "com.xiaomi.joyose.IMiGameBoosterCallback");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if(code != 1) {
                if(code != 2) {
                    // 1598968902 is Binder's INTERFACE_TRANSACTION
                    if(code != 1598968902) {
                        return super.onTransact(code, data, reply, flags);
                    }

                    reply.writeString("com.xiaomi.joyose.IMiGameBoosterCallback");
                    return true;
                }

                data.enforceInterface("com.xiaomi.joyose.IMiGameBoosterCallback");
                data.readInt();
                if(data.readInt() != 0) {
                    Bundle bundle = Bundle.CREATOR.createFromParcel(data);
                }

                reply.writeNoException();
                reply.writeInt(0);
                return true;
            }

            data.enforceInterface("com.xiaomi.joyose.IMiGameBoosterCallback");
            // The int flag after the value says whether a Bundle follows; when it is zero, null is
            // passed instead.
            int value = data.readInt();
            ((GameBoosterCore)this).handleCallback(value, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            return true;
        }
    }

}
