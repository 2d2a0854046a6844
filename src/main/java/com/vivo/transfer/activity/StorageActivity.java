/*
 * Reads and writes one stored choice: onItemClick saves the tapped row, has the application
 * rebuild its folders, then re-marks the list from what was saved, so showChoice is the only place
 * that sets the check mark.
 */
package com.vivo.transfer.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.BaseApplication;

/**
 * Where the app keeps its files: row 0 the phone's storage, row 1 the SD card. The choice goes to
 * "storage_position"/"SD"; the app's folders are made at the new place (BaseApplication.getPath
 * keeps the phone's storage when no SD card is mounted).
 */
public class StorageActivity extends Activity implements AdapterView.OnItemClickListener {
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.sliding_menu_storage_path);
        ((ImageButton) findViewById(R.id.bt_back)).setOnClickListener(new BackClickListener(this));
        ((Button) findViewById(R.id.bt_operate)).setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.storage_positions)));
        // Single choice lets setItemChecked keep just one row marked, clearing the other.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        // Marks the saved place on opening; with nothing saved yet the default false marks row 0,
        // the phone's storage.
        showChoice();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any row other than 1 stores false; commit writes synchronously, so the new value is in
        // place before createFilePath runs below.
        getSharedPreferences("storage_position", Context.MODE_PRIVATE).edit()
                .putBoolean("SD", position == 1).commit();
        BaseApplication.getInstance().createFilePath();
        // Re-reads the stored value rather than trusting the tapped row, so the mark always shows
        // what was actually saved.
        showChoice();
    }

    private void showChoice() {
        boolean sd = getSharedPreferences("storage_position", Context.MODE_PRIVATE).getBoolean("SD", false);
        listView.setItemChecked(sd ? 1 : 0, true);
    }
}
