/*
 * Builds on the app's base dialog by adding one text field to its message area at construction;
 * callers read the typed key through getEditText.
 */
package com.vivo.transfer.dialog;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.vivo.PCTools.R;
import com.vivo.PCTools.dialog.BaseDialog;

/**
 * The app's dialog with a field for a share group's entry key.
 */
public class GroupNameDialog extends BaseDialog {
    private final EditText keyEdit;

    public GroupNameDialog(Context context) {
        super(context);
        keyEdit = new EditText(context);
        // The fixed id lets code find this field by R.id.et_enter_key as well as through
        // getEditText.
        keyEdit.setId(R.id.et_enter_key);
        keyEdit.setHint(R.string.share_input_enter_key);
        // The password variation masks the key as it is typed.
        keyEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addMessageView(keyEdit);
    }

    public EditText getEditText() {
        return keyEdit;
    }
}
