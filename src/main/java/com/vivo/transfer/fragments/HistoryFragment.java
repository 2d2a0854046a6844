/*
 * Shows the stored message history in a pull-to-refresh chat list and keeps it in step with the
 * database. onCreateView binds the views, then init loads every history message from DBOperate
 * into the shared static map, labels each with a display time through arrangeSendTime and hands
 * the map to a MessageAdapter. refreshAdapter runs on each resume and after a qualifying touch
 * release. It reloads the map the same way and posts message 1, carrying the count, to the
 * fragment's handler; clearHistory empties both map and database and posts the same message. The
 * list's refresh callback runs a RefreshTask, and its cancel callback cancels every tracked task.
 */
package com.vivo.transfer.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vivo.PCTools.R;
import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.BaseFragment;
import com.vivo.transfer.adapter.MessageAdapter;
import com.vivo.transfer.adapter.FragmentSwitchListener;
import com.vivo.transfer.chat.ChatMessage;
import com.vivo.transfer.chat.ChatSession;
import com.vivo.transfer.db.DBOperate;
import com.vivo.transfer.entity.Message;
import com.vivo.transfer.entity.NearByPeople;
import com.vivo.transfer.socket.udp.ActivityMessageFilter;
import com.vivo.transfer.socket.udp.UDPSocketThread;
import com.vivo.transfer.util.DeviceUtil;
import com.vivo.transfer.util.PhotoUtil;
import com.vivo.transfer.util.TimeUtil;
import com.vivo.transfer.view.ActionListener;
import com.vivo.transfer.view.CancelListener;
import com.vivo.transfer.view.ChatInputListener;
import com.vivo.transfer.view.ChatListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryFragment extends BaseFragment implements TextWatcher, View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, ActivityMessageFilter, ChatInputListener, ActionListener, CancelListener {

    /**
     * Single instance handed out by getInstance, created on the first call.
     */
    private static HistoryFragment instance = null;
    private final String TAG = "HistoryFragment";
    private FragmentSwitchListener fragmentSwitcher;
    /* Global */
    protected UDPSocketThread udpThread;
    protected int mID;
    protected BaseApplication mApplication;
    protected String mIMEI, mNickName;
    protected ChatListView chatListView;
    protected MessageAdapter messageAdapter;
    protected DBOperate mDBOperate;
    /**
     * Shared by every instance because it is static; isThisActivityMsg keys entries by send time,
     * so two messages with the same time keep only the later one.
     */
    public static Map historyMessages;
    protected NearByPeople peer;
    protected String photoPath;
    /* Message Plus */
    protected LinearLayout maskView;
    protected LinearLayout plusBarLayout, plusPictureLayout, plusCameraLayout,
            plusFileLayout;
    /* Layout */
    protected Button sendButton;
    protected ImageView logoImage;
    protected ImageView voiceIcon;
    /**
     * onTouch acts on ACTION_UP only when this is 1, and then resets it to 0.
     */
    protected int touchState = 0;
    protected float touchStartY, pullRatio = 0;
    protected double pullOffset = 0;
    /**
     * Set by upward finger movement in onTouch and checked on release to skip the refresh.
     */
    protected boolean cancelPending = false;
    protected Thread pollThread;
    protected ChatMessage chatMessage = null;
    protected ChatSession chatSession = null;
    /* Progress */
    protected Dialog progressDialog;
    /**
     * Receives message 1 with arg1 set to the current number of history messages.
     */
    private Handler handler = new HistoryHandler(this);
    private View mRootView;
    private Context mContext;
    private RelativeLayout emptyView;

    /**
     * Replaces the static map, so constructing any new instance drops the entries held by the
     * shared map.
     */
    public HistoryFragment() {
        historyMessages = new HashMap();
    }

    /**
     * Later calls return the same object, even if the framework has created other instances.
     */
    public static HistoryFragment getInstance() {
        if (instance == null) {
            instance = new HistoryFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        mApplication = BaseApplication.getInstance();
        // 管理socket
        udpThread = UDPSocketThread.getInstance(mApplication,mContext);
        // Inflated without a parent, so layout parameters from the container are not applied.
        mRootView = inflater.inflate(R.layout.activity_chat, null);
        // bindViews must come first because init and initEvents both dereference chatListView.
        bindViews(mRootView);
        init();
        initEvents();
        return mRootView;
    }

    protected void bindViews(View rootView) {
        logoImage = (ImageView) rootView.findViewById(R.id.header_iv_logo);
        chatListView = (ChatListView) rootView.findViewById(R.id.chat_clv_list);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.empty);
        maskView = (LinearLayout) rootView.findViewById(R.id.fullscreen_mask);
        plusBarLayout = (LinearLayout) rootView
                .findViewById(R.id.message_plus_layout_bar);
        plusPictureLayout = (LinearLayout) rootView
                .findViewById(R.id.message_plus_layout_picture);
        plusCameraLayout = (LinearLayout) rootView
                .findViewById(R.id.message_plus_layout_camera);

    }

    @Override
    protected void initEvents() {
        chatListView.setOnItemClickListener(this);
        // Pull-to-refresh reaches onRefresh and cancelling reaches onCancel through this fragment.
        chatListView.setOnRefreshListener(this);
        chatListView.setOnCancelListener(this);
    }

    @Override
    protected void init() {
        mDBOperate = new DBOperate(mContext);
        mID = 1;
        mNickName = DeviceUtil.getNickname();
        mIMEI = DeviceUtil.getIMEI();
        // Time labels are computed right after loading so the adapter gets messages that already
        // carry them.
        historyMessages = mDBOperate.getAllScrollMessageOfHistoryInfo();
        arrangeSendTime();
        messageAdapter = new MessageAdapter(mApplication, mContext,
                historyMessages);
        chatListView.setAdapter(messageAdapter);
        // Reloads from the database a second time and posts the count to the handler; this assigns
        // a new map to the field after the adapter was built with the first one.
        refreshAdapter();
    }

    /**
     * 清空历史纪录
     *
     * @param context
     */

    public void clearHistory(Context context) {
        // The DBOperate helper is created here with the caller's context when none exists, which
        // is the case before init has run or after onDestroy.
        historyMessages.clear();
        if (mDBOperate == null) {
            mDBOperate = new DBOperate(context);
        }
        mDBOperate.deteleAllHistory();
        // arg1 is always 0 here because the map was just cleared.
        handler.obtainMessage(1,
                historyMessages.size(), 0).sendToTarget();
    }

    public void RefershAdapter() {
        refreshAdapter();
    }

    /**
     * With size 0 the empty view is shown and true returned; with size 3 it is hidden and false
     * returned; if emptyView is not bound yet nothing changes and the result is false.
     */
    public boolean showEmpty(int size) {
        boolean is = false;
        if (emptyView != null) {
            if (size <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                is = true;
            } else
                emptyView.setVisibility(View.GONE);
        }
        return is;

    }

    @Override
    public void onClick(View v) {
        // Only the picture and camera tiles are handled, and each closes the plus bar afterwards;
        // the camera path is kept in photoPath.
        switch (v.getId()) {

            case R.id.message_plus_layout_picture:
                PhotoUtil.selectPhoto(getActivity());
                hidePlusBar();
                break;

            case R.id.message_plus_layout_camera:
                photoPath = PhotoUtil.takePhoto(getActivity());
                hidePlusBar();
                break;

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Always returns true, so this listener consumes every event it receives.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "ACTION DOWN");
                switch (touchState) {
                    case 0:
                        break;
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Example: start at y=400, move to 340 gives -60 and sets cancelPending; back to
                // 370 gives -30 and clears it; at 390 (-10) it is left as it was.
                float offset = event.getY() - touchStartY;
                if (offset < -50) {
                    cancelPending = true;
                } else if (offset < -20) {
                    cancelPending = false;
                }
                break;
            case MotionEvent.ACTION_UP:

                Log.i(TAG, "ACTION UP");
                switch (touchState) {
                    case 0:
                        break;
                    case 1:
                        touchState = 0;
                        // Any exception from interrupting the poll thread is caught, so the dialog
                        // and refresh steps below still run.
                        try {
                            pollThread.interrupt();
                            pollThread = null;
                            pullOffset = 0;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Refreshes only when the pull was not cancelled and pullRatio reached 1;
                        // a ratio of 0.8 skips it.
                        if (!cancelPending && !(pullRatio < 1)) {
                            refreshAdapter();
                        }
                        // Reset so the next gesture starts without a pending cancel.
                        cancelPending = false;
                        break;
                }
                break;
        }
        return true;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty input shows the voice icon instead of the send button; any text swaps them.
        if (TextUtils.isEmpty(s)) {
            voiceIcon.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            voiceIcon.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 101 reads the chosen file's URI from the result extras and only prints it.
        if (requestCode == 101) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                System.out.println("keySet=" + bundle.keySet().toString());
                Uri uri_final_manager = (Uri) bundle
                        .getParcelable("MESSAGE_CHOOSED_FILE_URI");
                System.out.println("uri_final_manager="
                        + uri_final_manager.toString());
                System.out.println("???·????" + uri_final_manager.getPath());

            }
        }
    }

    protected void hidePlusBar() {
        // Controls are disabled before the exit animation starts so taps during it are ignored.
        maskView.setEnabled(false);
        plusBarLayout.setEnabled(false);
        plusPictureLayout.setEnabled(false);
        plusCameraLayout.setEnabled(false);
        // plusFileLayout is optional because bindViews never assigns it.
        if (plusFileLayout != null) {
            plusFileLayout.setEnabled(false);
        }
        maskView.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(
                mContext, R.anim.controller_exit);
        Interpolator interpolator = AnimationUtils.loadInterpolator(mContext,
                android.R.anim.anticipate_interpolator);
        animation.setInterpolator(interpolator);
        plusBarLayout.setAnimation(animation);
        plusBarLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean isThisActivityMsg(Message e) {
        // Only messages whose sender IMEI matches the current peer are stored and reported as
        // handled; with no peer every message is rejected.
        if (peer != null && peer.getIMEI().equals(e.getSenderIMEI())) {
            historyMessages.put(e.getSendTime(), e);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the helper means clearHistory must create a new one if called afterwards.
        if (mDBOperate != null) {
            mDBOperate = null;
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void doAction(int position) {

    }

    public void refreshAdapter() {
        // Replaces the field with a freshly loaded map rather than updating the existing one.
        historyMessages = mDBOperate.getAllScrollMessageOfHistoryInfo();
        arrangeSendTime();
        handler.obtainMessage(1, historyMessages.size(), 0)
                .sendToTarget();
    }

    /**
     * arrange the style of show time between the messages
     */
    public void arrangeSendTime() {
        if (historyMessages != null) {
            // The first message is compared against time 0; each later one against the message
            // before it in the map's iteration order, via TimeUtil.getShowTime.
            long lastTime = 0;
            for (Object mes : historyMessages.values()) {
                Message e = (Message) mes;
                e.setShowSendTime(TimeUtil.getShowTime(lastTime,
                        e.getSendTime()));
                lastTime = e.getSendTime();
            }
        }
    }

    public void setLvSelection(int index) {
        chatListView.setSelection(index);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        int i = (int) id;

    }

    @Override
    public void onCancel() {
        // Tasks are cancelled first, then the list is told the refresh finished so it can reset
        // its header.
        cancelTasks();
        chatListView.onRefreshComplete();

    }

    @Override
    protected void cancelTasks() {
        // Cancels every live task with interruption, skipping null or already-cancelled entries,
        // then empties the list so none is cancelled twice.
        for (AsyncTask task : (List<AsyncTask>) asyncTasks) {

            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        }
        asyncTasks.clear();
    }

    @Override
    public void onRefresh() {
        // executeTask from BaseFragment runs the RefreshTask for this fragment.
        executeTask(new RefreshTask(this));

    }

    public void backPressed() {
        // setFragmentSwitcher must have been called before this runs.
        fragmentSwitcher.onSwitchToNextFragment(10);

    }

    /** The transfer pager hands in its page switcher, which backPressed asks for code 10. */
    public void setFragmentSwitcher(FragmentSwitchListener fragmentSwitcher) {
        this.fragmentSwitcher = fragmentSwitcher;
    }

    @Override
    public void onResume() {
        // Reloads history from the database each time the fragment resumes, before the superclass
        // call.
        refreshAdapter();
        super.onResume();
    }

}
