package android.widget;

import android.graphics.Bitmap;

public class BookmarkItem {
    String title;
    String info;
    Bitmap content;
    /**
     * The adapter decodes content from resId when content is null, then keeps it here.
     */
    int resId; // -1 when no resource is set
}
