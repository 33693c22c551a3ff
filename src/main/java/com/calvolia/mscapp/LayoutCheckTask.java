/*
 * Callback that LayoutListener posts 500 ms after each layout pass; it compares the width captured
 * then and the owner's current visible height with DisplayConfig and calls MscMain.onSizeChanged
 * when they differ. Errors are printed and swallowed so a failing resize stays inside the
 * callback.
 */
package com.calvolia.mscapp;

import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.display.DisplayConfig;
import com.calvolia.event.ActionCallback;

class LayoutCheckTask implements ActionCallback {
    final LayoutListener listener;
    final int viewWidth;
    
    LayoutCheckTask(LayoutListener listener, int width) {
        this.listener = listener;
        viewWidth = width;
    }
    
    @Override
    public Object call(Object data) {
        try {
            // A height difference alone is ignored while LayoutManager has an editingView.
            // Example: width 720 matches, visibleHeight 1180 differs from screenHeight 1280 and
            // nothing is being edited, so onSizeChanged gets 720 and 1180 + heightOffset.
            if (viewWidth != DisplayConfig.screenWidth 
                    || (listener.owner.visibleHeight 
                    != DisplayConfig.screenHeight 
                    && LayoutManager.getInstance().editingView == null)) {
                // The height reported is the visible height plus heightOffset.
                MscMain.onSizeChanged(viewWidth, listener.owner.visibleHeight 
                        + DisplayConfig.heightOffset);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
        return null;
    }
}
