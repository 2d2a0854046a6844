/*
 * Stand-in for the binder interface of the vendor's root daemon, the system service
 * "vivo_daemon.service" that runs shell commands as root (no registry serves it, and a stock
 * phone or the host has no such service). asInterface gives null for a missing service, so
 * ShellExecutor reports that it cannot connect; an implementation living in this process is
 * handed back as it is.
 */
package com.vivo.PCTools.daemon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public abstract class DaemonServiceStub extends Binder implements IDaemonService {
    private static final String DESCRIPTOR = "com.vivo.PCTools.daemon.IDaemonService";

    public DaemonServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static DaemonServiceStub asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof DaemonServiceStub ? (DaemonServiceStub) local : null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** Runs the command as root and gives the shell's exit code. */
    public abstract int runShell(String command) throws RemoteException;
}
