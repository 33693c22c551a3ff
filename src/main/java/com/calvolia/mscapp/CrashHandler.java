/*
 * Uncaught-exception handler that logs the throwable through AdapterLog, then finishes the
 * activity held in MscMain if that reference is still set.
 */
package com.calvolia.mscapp;

import com.calvolia.adapter.AdapterLog;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    final MscMain owner;
    
    CrashHandler(MscMain main) {
        owner = main;
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        AdapterLog.logException(throwable);
        if (MscMain.activity != null) {
            MscMain.activity.finish();
        }
    }
}
