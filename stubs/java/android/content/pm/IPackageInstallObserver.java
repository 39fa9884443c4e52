/*
 * Stand-in for the hidden framework interface that older PackageManager.installPackage calls
 * back; SDK 35's framework no longer has it.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {

    /**
     * Unlike an AIDL-generated Stub, has no onTransact, so binder calls never reach
     * packageInstalled.
     */
    abstract class Stub extends Binder implements IPackageInstallObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void packageInstalled(String packageName, int returnCode) throws RemoteException;
}
