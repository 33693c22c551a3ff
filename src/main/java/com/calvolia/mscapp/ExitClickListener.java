/*
 * Dialog click handler that finishes the activity, then clears MscMain.activity and
 * MscMain.instance, so later null checks skip them.
 */
package com.calvolia.mscapp;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final MscMain owner;
    
    ExitClickListener(MscMain main) {
        owner = main;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        MscMain.activity.finish();
        MscMain.activity = null;
        MscMain.instance = null;
    }
}
