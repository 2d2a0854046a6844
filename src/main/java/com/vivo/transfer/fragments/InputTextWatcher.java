package com.vivo.transfer.fragments;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.vivo.PCTools.R;

/**
 * The group name and entry key travel ":"-joined, so a ":" typed into them is taken out again.
 */
public class InputTextWatcher implements TextWatcher {
    private final ShareScreenFragment fragment;
    private final EditText editText;
    private final Context context;

    public InputTextWatcher(ShareScreenFragment fragment, EditText editText, Context context) {
        this.fragment = fragment;
        this.editText = editText;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int colon = s.toString().indexOf(':');
        if (colon >= 0) {
            // Deleting calls this watcher again, for the next ":".
            s.delete(colon, colon + 1);
            Toast.makeText(context, R.string.share_input_no_colon, Toast.LENGTH_SHORT).show();
        }
    }
}
