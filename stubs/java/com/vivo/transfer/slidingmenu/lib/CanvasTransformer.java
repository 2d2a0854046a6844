// Replacement for the outside SlidingMenu library (not served by any registry), with only the
// members this app calls: how the menu's canvas is moved while the menu opens.
package com.vivo.transfer.slidingmenu.lib;

import android.graphics.Canvas;

public interface CanvasTransformer {
    /** percentOpen runs from 0 (closed) to 1 (open). */
    void transformCanvas(Canvas canvas, float percentOpen);
}
