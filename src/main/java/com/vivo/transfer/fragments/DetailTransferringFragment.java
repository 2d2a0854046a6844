/*
 * Reads the type-2 rows of the operation table, newest first, into maps of name, path and
 * progress. On creation it passes their paths to the activity's sendFileToTarget. The view binds
 * the maps through a SimpleAdapter, which draws progress on a ProgressBar and as text such as
 * "40%". A content observer registered in onCreateView reruns loadRows on any change under the
 * operation URI, so the list follows the sending. The observer is removed in onDestroyView, and
 * the provider's database is closed in onDestroy.
 */
package com.vivo.transfer.fragments;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;

import com.vivo.PCTools.R;
import com.vivo.transfer.activity.MainActivity;
import com.vivo.transfer.dao.OperationContenProvider;
import com.vivo.transfer.util.CursorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The send screen: the selected files (type 2 in the operation table), each with the progress of
 * its sending, which the list follows. Opening it sends them to the connected phones.
 */
public class DetailTransferringFragment extends Fragment {
    private static final Uri OPERATION_URI = Uri.parse("content://com.vivo.transfer.operation/operation");
    private OperationContenProvider provider;
    private ListView listView;
    /**
     * Refilled in place by loadRows and never replaced, since the adapter holds this exact list.
     */
    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    /**
     * Runs on the main looper, so loadRows and the adapter refresh happen on the UI thread.
     */
    private final ContentObserver progressObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadRows();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provider = new OperationContenProvider(getActivity());
        // Runs before the view exists; listView is still null, so loadRows skips the refresh.
        loadRows();
        List<String> paths = new ArrayList<String>();
        for (Map<String, Object> row : rows) {
            paths.add((String) row.get("path"));
        }
        ((MainActivity) getActivity()).sendFileToTarget(paths);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_transferring, container, false);
        listView = (ListView) view.findViewById(R.id.lv_transferring);
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), rows, R.layout.transferring_item,
                new String[]{"name", "progress", "percent"}, new int[]{R.id.tv_name, R.id.pb_progress, R.id.tv_progress});
        // SimpleAdapter's default binding cannot set a ProgressBar, so this binder handles it.
        // Returning false leaves the name and percent TextViews to the default text binding.
        adapter.setViewBinder((row, data, text) -> {
            if (row instanceof ProgressBar) {
                ((ProgressBar) row).setProgress((Integer) data);
                return true;
            }
            return false;
        });
        listView.setAdapter(adapter);
        // With true, changes to URIs below the operation path, such as single rows, also trigger a
        // reload.
        getActivity().getContentResolver().registerContentObserver(OPERATION_URI, true, progressObserver);
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().getContentResolver().unregisterContentObserver(progressObserver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        provider.closeDB();
        super.onDestroy();
    }

    private void loadRows() {
        Cursor cursor = provider.query(OPERATION_URI, new String[]{"name", "path", "progress"}, "type=?",
                new String[]{"2"}, "date DESC");
        rows.clear();
        while (cursor.moveToNext()) {
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("name", cursor.getString(0));
            row.put("path", cursor.getString(1));
            row.put("progress", cursor.getInt(2));
            // A progress of 40 gives a bar at 40 and the text "40%".
            row.put("percent", cursor.getInt(2) + "%");
            rows.add(row);
        }
        CursorUtil.closeCursor(cursor);
        if (listView != null) {
            ((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }
}
