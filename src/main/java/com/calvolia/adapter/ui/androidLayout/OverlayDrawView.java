/*
 * Draws by passing its canvas to the owning scroll view's renderer after the default drawing.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

class OverlayDrawView extends View
{
  final ScrollContentView owner;

  OverlayDrawView(ScrollContentView owner, Context context)
  {
    super(context);
    this.owner = owner;
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    // A failure in the renderer is printed and swallowed, so it does not escape onDraw.
    try {
      this.owner.renderer.draw(canvas);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
