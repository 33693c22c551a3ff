/*
 * Action callback holding a fixed position, which it passes to the owner's scrollToPosition when
 * called; it ignores the argument and returns null.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.event.ActionCallback;

class ScrollToCallback
  implements ActionCallback
{
  final ScrollContentView owner;
  final int x;
  final int y;

  ScrollToCallback(ScrollContentView owner, int x, int y)
  {
    this.owner = owner;this.x = x;this.y = y;
  }

  @Override
  public Object call(Object arg)
  {
    this.owner.scrollToPosition(this.x, this.y);
    return null;
  }
}
