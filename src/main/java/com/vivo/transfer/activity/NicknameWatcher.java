/*
 * Caps the nickname field at MAX_LENGTH characters after each edit.
 */
package com.vivo.transfer.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the nickname to MAX_LENGTH characters, cutting what is typed beyond.
 */
public class NicknameWatcher implements TextWatcher {
    static final int MAX_LENGTH = 10;
    private final ProfileInitActivity activity;

    public NicknameWatcher(ProfileInitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deleting here fires afterTextChanged again, and that second pass finds length 10 and
        // stops. A 13-character paste keeps its first 10 characters.
        if (s.length() > MAX_LENGTH) {
            s.delete(MAX_LENGTH, s.length());
        }
    }
}
