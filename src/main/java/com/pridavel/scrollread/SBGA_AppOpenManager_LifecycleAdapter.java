/*
 * Lifecycle adapter that forwards only ON_START events to SBGA_AppOpenManager.onStart. It returns
 * early for onAny dispatches.
 */
package com.pridavel.scrollread;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class SBGA_AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    final SBGA_AppOpenManager mReceiver;

    SBGA_AppOpenManager_LifecycleAdapter(SBGA_AppOpenManager receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // Without a logger the call always goes through. With one, it runs only if the logger
            // approves this method name with call type 1.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                this.mReceiver.onStart();
            }
        }
    }
}
