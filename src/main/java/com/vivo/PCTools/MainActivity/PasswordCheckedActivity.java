package com.vivo.PCTools.MainActivity;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.vivo.PCTools.R;
import com.vivo.PCTools.backup.BackupAndRestoreHandler;
import com.vivo.PCTools.util.LogUtil;

/**
 * Asks for the privacy password when a backup meets encrypted contacts (the backup opens it
 * through ServiceHandler what 12 and waits). The password is checked against the one the
 * phone's secure app keeps; the backup goes on with the result, false when the screen is left
 * without an answer.
 */
public class PasswordCheckedActivity extends Activity {
    private static final Uri PASSWORD_URI = Uri.parse("content://com.iqoo.secure.provider.secureprovider/password");

    private boolean answered = false;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_checked);
        password = (EditText) findViewById(R.id.password_edit);
        findViewById(R.id.password_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(checkPassword(password.getText().toString()));
            }
        });
        findViewById(R.id.password_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(false);
            }
        });
    }

    private boolean checkPassword(String input) {
        String stored = null;
        try (Cursor cursor = getContentResolver().query(PASSWORD_URI, new String[] { "password" }, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                stored = cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtil.logE("PasswordCheckedActivity", e);
        }
        return stored != null && !stored.isEmpty() && stored.equals(input);
    }

    private void answer(boolean checked) {
        answered = true;
        BackupAndRestoreHandler.passwdchecksuccess(checked);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (!answered) {
            BackupAndRestoreHandler.passwdchecksuccess(false);
        }
        super.onDestroy();
    }
}
