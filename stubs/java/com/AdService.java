/* Stand-in for the mobile ads SDK (stubs/, see README): no ad ever loads. */
package com;

import android.os.RemoteException;

/** Initialization completes at once; the service serves no ads. */
public class AdService {
    private boolean started;

    public void start() throws RemoteException {
        started = true;
    }

    public void setCallback(CallbackStub callback) throws RemoteException {
    }

    public void initialize(String appId, Runnable onComplete) throws RemoteException {
        if (started && onComplete != null) {
            onComplete.run();
        }
    }
}
