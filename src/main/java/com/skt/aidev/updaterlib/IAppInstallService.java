/*
 * Defines a single-method binder interface and its receiving stub, which unmarshals incoming calls
 * and forwards them to processRequest.
 */
package com.skt.aidev.updaterlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.skt.aidev.updaterlib.model.UpdateRequest;

public interface IAppInstallService extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IAppInstallService {
        private static final String DESCRIPTOR = "com.skt.aidev.updaterlib.IAppInstallService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface transaction replies with the descriptor. The first call transaction
            // checks the caller's interface token, reads a presence int and then the request, so a
            // sender must write the token, a non-zero int and the parcelable in that order. A zero
            // int delivers null. Other codes go to Binder.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case FIRST_CALL_TRANSACTION: {
                    data.enforceInterface(DESCRIPTOR);
                    UpdateRequest _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = UpdateRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.processRequest(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    public void processRequest(UpdateRequest request) throws RemoteException;
}
