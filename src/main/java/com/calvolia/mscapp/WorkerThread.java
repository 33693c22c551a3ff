/*
 * Thread whose run method only calls the owner's initEngine, so engine setup runs on the new
 * thread when it is started.
 */
package com.calvolia.mscapp;

class WorkerThread extends Thread {
    final MscMain owner;
    
    WorkerThread(MscMain main) {
        owner = main;
    }
    
    @Override
    public void run() {
        owner.initEngine();
    }
}
