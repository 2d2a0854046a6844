/*
 * Lists the device's images in two grids, camera photos and all images, behind two tabs whose
 * labels show each list's size. Selection state lives on each ImageInfo and is written to the
 * operation content provider, in the row matched by filetype "2" and the image path. Tapping any
 * tab first clears every selection and writes that back. A content observer watches the operation
 * URI from view creation until onDestroyView, and the provider's database is closed in onDetach.
 * shouldLoadImage and getLoadImageTask2 let grid cells skip or cancel image loads through the
 * AsyncLoadDrawable set on each ImageView.
 */
package com.vivo.transfer.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.activity.MainActivity;
import com.vivo.transfer.dao.OperationContenProvider;
import com.vivo.transfer.adapter.FragmentSwitchListener;
import com.vivo.transfer.adapter.MyFragmentPagerAdapter;
import com.vivo.transfer.picture.ImageInfo;
import com.vivo.transfer.picture.PictureManager;
import com.vivo.transfer.picture.PictureSearcher;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PictureFragment extends Fragment implements View.OnClickListener {

    public PictureFragment() {
    }

    private View rootView;
    private TextView cameraTab;
    private TextView allTab;
    private GridView cameraGrid;
    private GridView allGrid;
    Context context;
    /**
     * The visible tab: 0 for camera, 1 for all; onClick sets it.
     */
    int type = 0;
    private PictureGridAdapter cameraAdapter;
    private PictureGridAdapter allAdapter;
    PictureManager pictureManager;
    OperationContenProvider dataProvider;
    /**
     * The operation table: updateImageState writes image rows here and contentObserver watches it.
     */
    Uri operationUri = Uri.parse("content://com.vivo.transfer.operation/operation");
    List allImages;
    List cameraPhotos;
    private TextView firstTabView;
    private RelativeLayout emptyView;
    private FragmentSwitchListener switchListener;
    LayoutInflater inflater;
    List pendingList = new ArrayList();
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so each created view has one
     * observer.
     */
    private ContentChangeObserver contentObserver;

    public PictureFragment(FragmentSwitchListener switchListener) {
        this.switchListener = switchListener;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Rebuilt by the system through the empty constructor, the page takes its pager's listener.
        if (switchListener == null) {
            switchListener = MyFragmentPagerAdapter.listenerOf(container);
        }
        // context must be set first, because the manager, the provider and the searcher all take
        // it. Data is loaded before initView, which reads both list sizes and wraps the lists in
        // adapters.
        pictureManager = PictureManager.from(context);
        dataProvider = new OperationContenProvider(context);
        loadPictureData();
        rootView = inflater.inflate(R.layout.picture_fragment_layout, container, false);
        initView();
        //对数据进行监听
        contentObserver = new ContentChangeObserver(this, new Handler());
        // Passing true also reports changes to URIs below operationUri.
        context.getContentResolver().
                registerContentObserver(operationUri, true, contentObserver);
        return rootView;
    }

    /**
     * Although declared here, it is initialised when the fragment is constructed, before
     * onCreateView, so both searches receive a non-null list.
     */
    private List excludeList = new ArrayList();

    /**
     * Both searches run on the calling thread and return their lists directly, so onCreateView
     * waits for them.
     */
    private void loadPictureData() {
        PictureSearcher searcher = new PictureSearcher(context);
        allImages = searcher.searchAllImageInfo(excludeList);
        cameraPhotos = searcher.searchCamaraPhoto(excludeList);

    }

    private void initView() {
        if (rootView != null) {
            cameraTab = (TextView) rootView.findViewById(R.id.tv_camara);
            allTab = (TextView) rootView.findViewById(R.id.tv_all);
            cameraGrid = (GridView) rootView.findViewById(R.id.gv_picture);
            allGrid = (GridView) rootView.findViewById(R.id.gv_picture_all);
            firstTabView = (TextView) rootView.findViewById(R.id.tv_first);
            firstTabView.setText(R.string.title_file);
            TextView secondTab = (TextView) rootView.findViewById(R.id.tv_second);
            secondTab.setText(R.string.title_photo);
            emptyView =(RelativeLayout)rootView. findViewById(R.id.empty);
            // Tab labels carry the list sizes; for example, 3 camera photos give the camera label
            // followed by "(3)".
            cameraTab.setText(getString(R.string.pic_bt_camara) + "(" + cameraPhotos.size() + ")");
            allTab.setText(getString(R.string.pic_bt_all) + "(" + allImages.size() + ")");
            cameraTab.setOnClickListener(this);
            allTab.setOnClickListener(this);
            firstTabView.setOnClickListener(this);
            cameraAdapter = new PictureGridAdapter(this, cameraPhotos);
            allAdapter = new PictureGridAdapter(this, allImages);
            cameraGrid.setAdapter(cameraAdapter);
            allGrid.setAdapter(allAdapter);
            // The camera grid is the one checked first, so only its emptiness decides the empty
            // view here.
            if(cameraPhotos.size()>0){
                emptyView.setVisibility(View.GONE);
            }else{
                emptyView.setVisibility(View.VISIBLE);
                cameraGrid.setVisibility(View.GONE);
            }
            // Both grids use the same listener type, each with its own instance.
            cameraGrid.setOnItemClickListener(new PictureItemClickListener(this));
            allGrid.setOnItemClickListener(new PictureItemClickListener(this));

        }
    }

    public void backPressed() {
        switchListener.onSwitchToNextFragment(1);
    }

    @Override
    public void onClick(View view) {
        // Any tab tap, the back tab included, first clears every selection and writes it back.
        updatePicStatus();
        switch (view.getId()) {
            case R.id.tv_first:
                ((MainActivity) context).onBackPressed();
                break;
            case R.id.tv_camara:
                type = 0;
                cameraGrid.setVisibility(View.VISIBLE);
                allGrid.setVisibility(View.GONE);
                cameraTab.setTextColor(getResources().getColor(R.color.blue));
                allTab.setTextColor(getResources().getColor(R.color.gray));
                // An empty list shows the empty view and hides the grid that was just made
                // visible.
                if(cameraPhotos.size()>0){
                    emptyView.setVisibility(View.GONE);
                }else{
                    emptyView.setVisibility(View.VISIBLE);
                    cameraGrid.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_all:
                type = 1;
                cameraGrid.setVisibility(View.GONE);
                allGrid.setVisibility(View.VISIBLE);
                cameraTab.setTextColor(getResources().getColor(R.color.gray));
                allTab.setTextColor(getResources().getColor(R.color.blue));
                if(allImages.size()>0){
                    emptyView.setVisibility(View.GONE);
                }else{
                    emptyView.setVisibility(View.VISIBLE);
                    allGrid.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Records one image's selection in the operation table. The row with filetype "2" and this
     * path gets the current time as "yyyy-MM-dd HH:mm:ss" and type 2 when selected, or 0 when not.
     */
    public void updateImageState(ImageInfo imageInfo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = format.format(new Date());
        ContentValues operateValue = new ContentValues();
        operateValue.put("date", date);
        if (imageInfo.isSelect) {
            operateValue.put("type", 2);
        } else {
            operateValue.put("type", 0);
        }
        String where = "filetype=? AND path=?";
        String[] whereValue = new String[]{"2", imageInfo.path};
        dataProvider.updateData(context, operationUri, operateValue, where, whereValue);
    }

    /**
     * @param cursor 等待关闭的游标
     * @Title: closeCursor
     * @Description: 关闭游标的句柄
     */
    final void closeCursor(Cursor cursor) {
        // A cursor that is already closed is left alone; the cursor must not be null.
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Decides whether imageView needs a new load for url. If its drawable already carries a task
     * for the same url, it returns false. A task for a different url is cancelled and true is
     * returned, and true is also returned when there is no task. Example: a reused cell still
     * loading a.jpg and asked for b.jpg cancels that load and returns true.
     */
    boolean shouldLoadImage(String url, ImageView imageView) {
        boolean isLoad = true;
        ImageLoadTask loadImageTask = getLoadImageTask2(imageView);
        if (loadImageTask != null) {
            String bitmapUrl = loadImageTask.url;
            if (bitmapUrl != null && bitmapUrl.equals(url)) {
                isLoad = false;
            } else {
                loadImageTask.cancel(true);
            }
        }
        return isLoad;
    }

    /**
     * Returns the load task held by the view's AsyncLoadDrawable, or null for a null view or any
     * other kind of drawable.
     */
    final ImageLoadTask getLoadImageTask2(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncLoadDrawable) {
                AsyncLoadDrawable asyncLoadDrawable = (AsyncLoadDrawable) drawable;
                return asyncLoadDrawable.getLoadImageTask();
            }
        }
        return null;
    }


    @Override
    public void onDestroyView() {
        // Matches the registration in onCreateView, so the observer does not outlive the view.
        context.getContentResolver().unregisterContentObserver(contentObserver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // dataProvider is created in onCreateView, so the view must have been created before the
        // fragment detaches.
        dataProvider.closeDB();
        super.onDetach();
    }

    /**
     * Clears isSelect on every selected image in both lists, writing type 0 for each through
     * updateImageState, then redraws both grids. It uses both adapters, so initView must have run
     * first.
     */
    public void updatePicStatus() {

        for (Object object : allImages) {
            ImageInfo imageInfo = (ImageInfo) object;
            if (imageInfo.isSelect) {
                imageInfo.isSelect = false;
                updateImageState(imageInfo);
            }

        }
        for (Object object : cameraPhotos) {
            ImageInfo imageInfo = (ImageInfo) object;
            if (imageInfo.isSelect) {
                imageInfo.isSelect = false;
                updateImageState(imageInfo);
            }

        }
        cameraAdapter.notifyDataSetChanged();
        allAdapter.notifyDataSetChanged();
    }


}
