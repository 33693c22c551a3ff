/*
 * Action callback that scrolls the owner to x 0 and a y equal to its content view's height; it
 * returns null.
 */
package com.calvolia.adapter.ui.androidLayout;

import com.calvolia.event.ActionCallback;

class ScrollToBottomCallback
  implements ActionCallback
{
  final ScrollContentView owner;

  ScrollToBottomCallback(ScrollContentView owner)
  {
    this.owner = owner;
  }

  @Override
  public Object call(Object arg)
  {
    this.owner.scrollTo(0, this.owner.contentView.getHeight());
    return null;
  }
}
