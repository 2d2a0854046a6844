package com.vivo.transfer.picture;

/** Told the size a view measured itself to. */
public interface OnMeasureListener {
    void onMeasureSize(int width, int height);
}
