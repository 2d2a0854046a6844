/*
 * Shows the media page, with a music list and a video grid behind two tabs, plus a first tab that
 * acts as a back control. onCreateView builds the views and a progress dialog, starts
 * MediaLoadTask through loadMedia, and registers an observer on operationUri. onDestroyView
 * unregisters that observer, and onDetach closes the task and the provider's database. updateView
 * switches tabs using musicItems, videoItems and their adapters, which must be set before it runs.
 * updateVideoState writes a video's selection into the operation table.
 */
package com.vivo.transfer.fragments;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.activity.MainActivity;
import com.vivo.transfer.dao.OperationContenProvider;
import com.vivo.transfer.file.explore.ExploreFileItem;
import com.vivo.transfer.adapter.FragmentSwitchListener;
import com.vivo.transfer.adapter.MyFragmentPagerAdapter;
import com.vivo.transfer.media.MediaItemAdapter;
import com.vivo.transfer.util.CursorUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    Context context;

    private TextView firstTab;
    private TextView musicTab;
    private TextView videoTab;

    GridView mediaGrid;
    ListView musicListView;
    ProgressDialog progressDialog;
    private RelativeLayout emptyLayout;

    /**
     * 0 selects the music tab and 1 the video tab; onClick sets it and passes it to updateView.
     */
    int currentTab = 0;

    MusicAdapter musicAdapter;
    VideoAdapter videoAdapter;
    MediaItemAdapter mediaItemAdapter;
    OperationContenProvider contentProvider;
    /**
     * The same URI is watched by mediaObserver and is the target of the updates in
     * updateVideoState.
     */
    Uri operationUri = Uri.parse("content://com.vivo.transfer.operation/operation");

    ExploreFileItem exploreItemA;
    ExploreFileItem exploreItemB;
    List fileItems = new ArrayList();
    List mediaItems = new ArrayList();
    List musicItems;
    List videoItems;

    LayoutInflater inflater;
    private AsyncTask loadTask;
    private MediaContentObserver mediaObserver;

    private FragmentSwitchListener fragmentSwitcher;

    public MediaFragment(FragmentSwitchListener fragmentSwitcher) {
        super();
        this.fragmentSwitcher = fragmentSwitcher;
    }

    public MediaFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.context = getActivity();
        // Rebuilt by the system through the empty constructor, the page takes its pager's listener.
        if (fragmentSwitcher == null) {
            fragmentSwitcher = MyFragmentPagerAdapter.listenerOf(container);
        }
        // A provider is created on each view build; onDetach closes its database.
        contentProvider = new OperationContenProvider(context);
        this.rootView = inflater.inflate(R.layout.media_fragment_layout,
                container, false);

        initView();
        initProgressDialog();
        loadMedia();
        // 获取ContentResolver
        mediaObserver = new MediaContentObserver(this, new Handler());
        // The second argument is true, so changes to any URI below operationUri also reach the
        // observer. The no-argument Handler binds to this thread's looper, which is where the
        // observer's callbacks are posted.
        context.getContentResolver().registerContentObserver(operationUri,
                true, mediaObserver);
        return this.rootView;
    }

    /**
     * Any earlier task that has not finished gets a cancel request, with interrupt, before a new
     * one starts.
     */
    private void loadMedia() {
        if (loadTask != null
                && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        loadTask = new MediaLoadTask(this);
        loadTask.execute();
    }

    /**
     * The tab labelled with the file title is the back control, and the tv_second view is labelled
     * with the video title. Grid taps go to MediaItemClickListener.
     */
    private void initView() {
        firstTab = (TextView) rootView.findViewById(R.id.tv_first);
        musicTab = (TextView) rootView.findViewById(R.id.tv_music);
        videoTab = (TextView) rootView.findViewById(R.id.tv_video);
        mediaGrid = (GridView) rootView.findViewById(R.id.gv_media);
        musicListView = (ListView) rootView.findViewById(R.id.lv_music);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.empty);
        firstTab.setOnClickListener(this);
        musicTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);

        mediaGrid.setOnItemClickListener(new MediaItemClickListener(this));

        firstTab.setText(R.string.title_file);
        ((TextView) rootView.findViewById(R.id.tv_second)).setText(R.string.title_video);
    }

    /**
     * Both tab labels always show the two counts; only the colours and the visible container
     * change. For example, with 3 songs, 0 videos and type 1, the labels read (3) and (0), and the
     * empty view replaces the grid while the music list stays hidden. Any type other than 0 or 1
     * changes nothing.
     */
    public void updateView(int type) {
        switch (type) {
            case 0:
                musicTab.setText(getString(R.string.media_tv_music) + "("
                        + musicItems.size() + ")");
                videoTab.setText(getString(R.string.media_tv_video) + "("
                        + videoItems.size() + ")");
                musicTab.setTextColor(getResources().getColor(R.color.blue));
                videoTab.setTextColor(getResources().getColor(R.color.gray));
                musicAdapter.notifyDataSetChanged();
                if (musicItems.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    musicListView.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    musicListView.setVisibility(View.GONE);
                }
                mediaGrid.setVisibility(View.GONE);
                break;
            case 1:
                musicTab.setText(getString(R.string.media_tv_music) + "("
                        + musicItems.size() + ")");
                videoTab.setText(getString(R.string.media_tv_video) + "("
                        + videoItems.size() + ")");
                musicTab.setTextColor(getResources().getColor(R.color.gray));
                videoTab.setTextColor(getResources().getColor(R.color.blue));
                videoAdapter.notifyDataSetChanged();
                if (videoItems.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    mediaGrid.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    mediaGrid.setVisibility(View.GONE);
                }

                musicListView.setVisibility(View.GONE);
                break;
        }
    }

    public void backPressed() {
        // Returns to pager page 2.
        fragmentSwitcher.onSwitchToNextFragment(2);
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(context.getResources().getString(
                R.string.media_getting));
        progressDialog.setIcon(android.R.drawable.btn_star);
        progressDialog.setIndeterminate(false);
        // Spinner style and cancelable by the user; it is only built here, not shown.
        progressDialog.setCancelable(true);

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_first:
                ((MainActivity) context).onBackPressed();
                break;
            case R.id.tv_music:
                currentTab = 0;
                updateView(currentTab);
                Log.i("MediaFragment", "show music");
                break;
            case R.id.tv_video:
                currentTab = 1;
                updateView(currentTab);
                Log.i("MediaFragment", "show video");
                break;
            default:
                break;
        }
    }

    /**
     * Animates the activity's shared floating image from the tapped view's window position to
     * (1000, 50). TranslateAnimation treats these values as offsets from the image's own layout
     * position. The motion runs 1000 ms after a 300 ms delay with an overshoot, and the listener
     * receives the start coordinates. For example, a view at (120, 640) gives a start offset of
     * (120, 640).
     */
    public void slideview(View view) {
        final ImageView iv = MainActivity.floatImageView;
        int[] posiA = new int[2];
        //获取在窗口内的坐标
        view.getLocationInWindow(posiA);
        int XA = posiA[0];
        int YA = posiA[1];
        TranslateAnimation translateAnimation = new TranslateAnimation(XA, 1000,
                YA, 50);
        translateAnimation
                .setInterpolator(new OvershootInterpolator());
        translateAnimation.setDuration(1000);
        translateAnimation.setStartOffset(300);
        translateAnimation
                .setAnimationListener(new SlideAnimationListener(this, XA, YA, iv));
        iv.startAnimation(translateAnimation);
    }

    public void updateVideoState(ExploreFileItem item) {
        // HH is the 24-hour clock, so 13:05:00 and 01:05:00 are written differently.
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String strDate = format.format(new Date());
        ContentValues values = new ContentValues();
        values.put("date", strDate);
        // A selected item is stored with type 2 and a cleared one with type 0.
        if (item.isSelect) {
            values.put("type", 2);
        } else {
            values.put("type", 0);
        }
        // Only rows whose filetype is the string "3" and whose path equals the item's path are
        // updated, each stamped with the current time.
        String[] selectionArgs = {"3", item.path};
        contentProvider.updateData(context, operationUri, values,
                "filetype=? AND path=?", selectionArgs);
    }

    @Override
    public void onDestroyView() {
        // Balances the registration made in onCreateView; a rebuilt view registers a new observer.
        context.getContentResolver().unregisterContentObserver(mediaObserver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The load task and the provider's database are released on detach, not when the view is
        // destroyed.
        CursorUtil.closeAsyncTask(loadTask);
        contentProvider.closeDB();
        super.onDetach();
    }

    /**
     * Clears the selection flag on every video item, then redraws the grid once. videoItems and
     * videoAdapter must already be set.
     */
    public void updateMediaStatus() {
        for (ExploreFileItem fileItem : (List<ExploreFileItem>) videoItems) {
            if (fileItem.isSelect) {
                fileItem.isSelect = false;
            }
        }
        videoAdapter.notifyDataSetChanged();
    }
}
