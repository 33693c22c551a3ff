/*
 * Global-layout listener that keeps its owner's visibleHeight equal to the root view's visible
 * window frame height. A change is forwarded to LayoutManager while an editingView is set. Every
 * pass also schedules a LayoutCheckTask with the current width. That task reads the same owner
 * field when it fires 500 ms later.
 */
package com.calvolia.mscapp;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MscMain owner;
    final View rootView;
    
    LayoutListener(MscMain main, View view) {
        owner = main;
        rootView = view;
    }
    
    @Override
    public void onGlobalLayout() {
        Rect displayFrame = new Rect();
        // The listener's own view, so a pass after the activity reference was cleared still works.
        rootView.getWindowVisibleDisplayFrame(displayFrame);
        boolean heightChanged = false;
        int currentWidth = rootView.getWidth();
        int currentHeight = rootView.getHeight();
        
        // The first pass seeds the field with the view height so prevVisibleHeight holds a real
        // value for the comparison below.
        if (owner.visibleHeight == 0) {
            owner.visibleHeight = currentHeight;
        }
        
        int prevVisibleHeight = owner.visibleHeight;
        // A frame from top 50 to bottom 1280 gives 1230.
        int visibleHeight = displayFrame.bottom - displayFrame.top;
        
        AdapterLog.debug("Main setScreenMode  VisibleHeight= " 
                + owner.visibleHeight 
                + ";_VisibleHeight = " + visibleHeight);
        AdapterLog.debug("Main setScreenMode  rect.bottom= " 
                + displayFrame.bottom 
                + ";rect.top = " + displayFrame.top);
        
        if (visibleHeight != owner.visibleHeight) {
            heightChanged = true;
            owner.visibleHeight = visibleHeight;
        }
        
        // LayoutManager is told about the old and new heights only when the height changed and a
        // view is being edited.
        if (heightChanged && LayoutManager.getInstance() != null) {
            if (LayoutManager.getInstance().editingView != null) {
                LayoutManager.getInstance().onVisibleFrameChanged(
                    displayFrame, prevVisibleHeight, visibleHeight);
            }
        }
        
        // Posted on every pass, not only on a height change, so the delayed check also catches
        // width changes.
        AppContextHelper.postCallbackDelayed(
            new LayoutCheckTask(this, currentWidth), null, 500);
    }
}
