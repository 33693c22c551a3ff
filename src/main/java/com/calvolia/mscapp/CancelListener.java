/*
 * Finishes the activity stored statically in MscMain when the dialog it is attached to is
 * cancelled.
 */
package com.calvolia.mscapp;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final MscMain owner;
    
    CancelListener(MscMain main) {
        owner = main;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        MscMain.activity.finish();
    }
}
