/*
 * Shows six fixed rows, one for each category placed by categoryIndex, each with an icon, a title,
 * an empty count and a short blurb, and fills in each row's count once the category sizes are
 * known. onCreateView builds the list, the tabs and the message handler, then starts a
 * CategoryInfoLoader with this fragment. refreshCategoryInfo turns the helper's per-category
 * counts into messages on mHandler. updateCategoryCount writes one count into its row's map and
 * redraws the list. Tapping the first breadcrumb tab, like backPressed, asks the switch listener
 * to move with code -2.
 */
package com.vivo.transfer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.file.explore.CategoryInfo;
import com.vivo.transfer.file.explore.FileCategoryHelper;
import com.vivo.transfer.file.explore.FileCategoryHelper.FileCategory;
import com.vivo.transfer.file.explore.StorageUtils;
import com.vivo.transfer.adapter.FragmentSwitchListener;
import com.vivo.transfer.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OthersFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private Context mContext;

    /**
     * Set in initView, which runs before onCreateView starts the loader; refreshCategoryInfo sends
     * through it, so calling that method before onCreateView would hit a null handler.
     */
    private Handler mHandler = null;
    private ListView listView;
    /**
     * Holds the row maps built by getData; updateCategoryCount edits those maps in place and then
     * calls notifyDataSetChanged on this adapter.
     */
    SimpleAdapter adapter;

    private FileCategoryHelper categoryHelper;

    private TextView firstTabView;
    private TextView secondTabView;
    FragmentSwitchListener switchListener;

    public OthersFragment() {
    }

    /**
     * The listener passed here receives the page-switch code sent by backPressed.
     */
    public OthersFragment(FragmentSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Rebuilt by the system through the empty constructor, the page takes its pager's listener.
        if (switchListener == null) {
            switchListener = MyFragmentPagerAdapter.listenerOf(container);
        }
        rootView = inflater.inflate(R.layout.others_fragment_layout, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        mContext = getActivity();
        initView();

        // Built after mContext is set, because the helper takes the activity context;
        // refreshCategoryInfo refreshes it and reads its counts.
        categoryHelper = new FileCategoryHelper(mContext);
        // Started last, once the list, the handler and the helper all exist.
        CategoryInfoLoader loader = new CategoryInfoLoader(this);
        loader.start();
        return rootView;
    }

    public void backPressed() {
        switchListener.onSwitchToNextFragment(-2);
    }

    /**
     * Binds each row map's img, title, count and info keys to the row layout's icon, title, count
     * and info views. It sets up both breadcrumb tabs, but only the first reacts to clicks, and it
     * creates the handler that carries count updates.
     */
    public void initView() {
        adapter = new SimpleAdapter(mContext, getData(),
                R.layout.others_item, new String[]{"img", "title", "count","info"}, new int[]{
                R.id.item_icon, R.id.other_title, R.id.other_count,R.id.other_info});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OthersItemClickListener(this));
        firstTabView = (TextView) rootView.findViewById(R.id.tv_first);
        firstTabView.setText(R.string.title_file);
        firstTabView.setOnClickListener(this);
        secondTabView = (TextView) rootView.findViewById(R.id.tv_second);
        secondTabView.setText(R.string.type_other);

        // Created on the thread running onCreateView, so messages posted from any thread are
        // handled on that thread's looper.
        mHandler = new CategoryCountHandler(this);
    }

    /**
     * Builds the six rows in the order categoryIndex assumes, rows 0 to 5; each count starts as an
     * empty string until updateCategoryCount fills it in.
     */
    private List getData() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("img", R.drawable.xxx_icon_video);
        map.put("title",mContext.getString(R.string.other_video));
        map.put("count", "");
        map.put("info",mContext.getString(R.string.other_video_introduce));
        items.add(map);
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.xxx_icon_doc);
        map.put("title", mContext.getString(R.string.other_doc));
        map.put("count","");
        map.put("info",mContext.getString(R.string.other_doc_introduce));
        items.add(map);
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.xxx_icon_apk);
        map.put("title", mContext.getString(R.string.other_apk));
        map.put("count","");
        map.put("info",mContext.getString(R.string.other_apk_introduce));
        items.add(map);
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.xxx_icon_text);
        map.put("title", mContext.getString(R.string.other_text));
        map.put("count","");
        map.put("info",mContext.getString(R.string.other_text_introduce));
        items.add(map);
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.xxx_icon_zip);
        map.put("title", mContext.getString(R.string.other_zip));
        map.put("count","");
        map.put("info",mContext.getString(R.string.other_zip_introduce));
        items.add(map);
        map = new HashMap<String, Object>();
        map.put("img", R.drawable.xxx_icon_largefile);
        map.put("title", mContext.getString(R.string.other_largefile));
        map.put("count","");
        map.put("info",mContext.getString(R.string.other_largefile_introduce));
        items.add(map);
        return items;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_first:
                backPressed();
                break;
        }
    }

    /**
     * Counts are refreshed only when StorageUtils reports the SD card ready; otherwise the rows
     * keep whatever counts they already show.
     */
    final void refreshIfSdCardReady() {
        if (StorageUtils.isSDCardReady()) {
            refreshCategoryInfo();
        }
    }

    /**
     * Asks the helper to recount, then posts one message for each category in sCategories except
     * OTHER. Each message carries the count cast to int in arg1 and the category in obj; for
     * example, 12 APK files give a message with arg1 12 and obj APK.
     */
    public void refreshCategoryInfo() {
        categoryHelper.refreshCategoryInfo();
        for (FileCategory fc : FileCategoryHelper.sCategories) {
            CategoryInfo categoryInfo =
                    (CategoryInfo) categoryHelper.getCategoryInfos().get(fc);
            // OTHER is skipped, so this path never fills row 5.
            if (fc!=FileCategory.OTHER){
                Message mesasge = new Message();
                mesasge.arg1= (int) categoryInfo.count;
                mesasge.obj = fc;
                mHandler.sendMessage(mesasge);
            }

        }
    }


    /**
     * Writes the count into the row's map as "(count)" and redraws the list; the cast to HashMap
     * holds because getData builds HashMaps. Example: APK with 12 gives index 2, so row 2 shows
     * "(12)". A category with no row (-1), or MUSIC (6, past the six rows), changes nothing.
     */
    void updateCategoryCount(FileCategory fc, int count) {
        int index = categoryIndex(fc);
        if (index != -1&&index!=6) {
            Object object =listView.getItemAtPosition(index);
            HashMap<String,Object> map = (HashMap<String, Object>) object;
            map.put("count","("+count+")");
            adapter.notifyDataSetChanged();
        }
    }

    // Maps a category to its row in the list; -1 if it has no row.
    private static int categoryIndex(FileCategory fc) {
        int index = -1;
        switch (fc) {
            case VIDEO:
                index = 0;
                break;
            // DOC and OFFICE share row 1, so whichever update arrives last is the one shown.
            case DOC:
            case OFFICE:
                index = 1;
                break;
            case APK:
                index = 2;
                break;
            case BOOK:
                index = 3;
                break;
            case ZIP:
                index = 4;
                break;
            case OTHER:
                index = 5;
                break;
            // MUSIC gets 6, which has no row; updateCategoryCount filters it out.
            case MUSIC:
                index=6;
                break;
        }
        return index;
    }


}
