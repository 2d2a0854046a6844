package com.vivo.transfer.animate;

/**
 * Told when an AnimateLinearLayout has finished hiding.
 */
public interface AnimateHideListener {
    void onHideAnimEnd();
}
