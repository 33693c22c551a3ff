/*
 * Forwards a press at view coordinates (x, y) to the app context and to the owner's renderer.
 * Adding the owner's scroll offsets turns them into content coordinates.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.binary.AppContext;

class ScrollPositionRunnable
  implements Runnable
{
  final ScrollContentView owner;
  final int x;
  final int y;

  ScrollPositionRunnable(ScrollContentView owner, int x, int y)
  {
    this.owner = owner;this.x = x;this.y = y;
  }

  @Override
  public void run()
  {
    int offset = 0;
    // In display mode 4, the absolute value of the header's top padding plus its header offset is
    // also subtracted from y.
    if ((this.owner.headerView != null) && (this.owner.pageWindow != null) && (this.owner.pageWindow.getDisplayMode() == 4)) {
      offset = Math.abs(this.owner.headerView.getPaddingTop() + this.owner.headerView.getHeaderOffset());
    }
    AppContext.getInstance().onPress(this.x + this.owner.getScrollX(), this.y + this.owner.getScrollY() - offset);
    this.owner.renderer.onPress(this.x + this.owner.getScrollX(), this.y + this.owner.getScrollY() - offset);
  }
}
