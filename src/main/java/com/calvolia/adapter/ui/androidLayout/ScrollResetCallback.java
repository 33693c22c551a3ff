/*
 * Action callback that scrolls the owning view back to its origin; it ignores its argument and
 * returns null.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.event.ActionCallback;

class ScrollResetCallback
  implements ActionCallback
{
  final ScrollContentView owner;

  ScrollResetCallback(ScrollContentView owner)
  {
    this.owner = owner;
  }

  @Override
  public Object call(Object arg)
  {
    this.owner.scrollTo(0, 0);
    return null;
  }
}
