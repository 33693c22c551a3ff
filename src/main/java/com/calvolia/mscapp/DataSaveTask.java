/*
 * Saves the current page's data when that page is a WindowContext, then clears the owner's
 * newIntentPending flag, which is cleared even when no save runs.
 */
package com.calvolia.mscapp;

import com.calvolia.binary.AppContext;
import com.calvolia.bridge.WindowContext;

class DataSaveTask implements Runnable {
    final MscMain owner;
    
    DataSaveTask(MscMain main) {
        owner = main;
    }
    
    public void run() {
        if (AppContext.getInstance().currentPage instanceof WindowContext) {
            ((WindowContext) AppContext.getInstance().currentPage).saveData();
        }
        
        owner.newIntentPending = false;
    }
}
