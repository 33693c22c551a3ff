package com.calvolia.mscapp;

/**
 * Runs initEngine on this new thread rather than on the thread that starts it.
 */
class WorkerThread extends Thread {
    final MscMain owner;
    
    WorkerThread(MscMain activity) {
        owner = activity;
    }
    
    @Override
    public void run() {
        owner.initEngine();
    }
}
