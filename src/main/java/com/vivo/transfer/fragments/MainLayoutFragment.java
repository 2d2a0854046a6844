/*
 * Drives the home page of the transfer screen. It shows one of three connection states (the
 * create-AP area, a waiting animation, or a sliding drawer listing online peers), routes taps on
 * the feature tiles, and tears the link down on disconnect. onCreateView builds the views, resets
 * the static onlineList and posts MSG_INIT to handler; onResume then refills onlineList from the
 * application's online-user map and picks the state in initMaptoList. Taps pass onClick's storage
 * and connection checks before reaching fragmentSwitcher, the chat activity or confirmDisconnect,
 * whose status code later selects a branch of DisconnectLink. A connect check is posted 5 seconds
 * after the view is built and is removed in onDetach.
 */
package com.vivo.transfer.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.activity.ChatInfoActivity;
import com.vivo.transfer.activity.MainActivity;
import com.vivo.transfer.adapter.ConnectListAdapter;
import com.vivo.transfer.adapter.FragmentSwitcher;
import com.vivo.transfer.adapter.MainLayoutPageAdapter;
import com.vivo.transfer.sharescreen.dao.GroupDao;
import com.vivo.transfer.socket.udp.UDPSocketThread;
import com.vivo.transfer.util.AppConfig;
import com.vivo.PCTools.util.DialogUtils;
import com.vivo.transfer.view.MySlidingDraw;
import com.vivo.transfer.wifiap.WifiApManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainLayoutFragment extends Fragment implements View.OnClickListener {
    Context context;
    private Button disconnectButton;
    private ImageView waitDisconnectButton;
    private TextView connectCountText;
    private MySlidingDraw slidingDraw;
    private ListView contentList;
    private AnimationDrawable waitingAnimation;
    private View view;
    private LinearLayout createApLayout;
    private RelativeLayout transferLayout;
    private RelativeLayout screenShareLayout;
    private RelativeLayout chattingLayout;
    private RelativeLayout phoneExchangeLayout;
    private RelativeLayout blogLayout;
    private RelativeLayout connectLayout;
    private RelativeLayout createApRelative;
    private RelativeLayout waitLayout;
    private LayoutInflater inflater;
    private FrameLayout handleLayout;
    private ImageView handleImage;
    PopupWindow popupWindow;
    private BaseApplication mApplication;
    FragmentSwitcher fragmentSwitcher;
    /**
     * Static, so every instance of this page shares one list. onCreateView and initMaptoList
     * replace the list object rather than clear it, so the adapter only sees the new rows when it
     * is handed the new list through setData.
     */
    private static List onlineList;
    private ImageView waitingImage;


    public ConnectListAdapter connectListAdapter;
    WifiApManager mWifiUtils;
    PopupWindow tipPopupWindow;

    UDPSocketThread udpSocketThread;
    /**
     * Reused output buffer for getLocationOnScreen in showPopup. If none of the three anchor areas
     * is shown, it keeps the coordinates from the previous call, or (0, 0) before the first one.
     */
    int[] location = new int[2];

    /**
     * Message codes for handler. initView sends MSG_INIT, onClick sends MSG_NO_SDCARD and
     * MSG_NOT_CONNECTED, and onDetach sends MSG_DETACH.
     */
    private final int MSG_INIT = 1;
    private final int MSG_NO_SDCARD = 2;
    private final int MSG_NOT_CONNECTED = 3;
    private final int MSG_HOTSPOT_ON = 4;
    private final int MSG_HOTSPOT_NOTE = 5;
    private final int MSG_DETACH = 6;

    /**
     * Created at construction with a reference to this fragment, so the same handler serves every
     * view this instance builds.
     */
    Handler handler = new MainLayoutHandler(this);

    /**
     * The no-argument constructor, which the system uses to rebuild the page, leaves
     * fragmentSwitcher null: onCreateView then takes the one of the pager that shows the page.
     */
    public MainLayoutFragment(FragmentSwitcher fragmentSwitcher) {
        super();
        this.fragmentSwitcher = fragmentSwitcher;
    }

    public MainLayoutFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        if (fragmentSwitcher == null) {
            fragmentSwitcher = MainLayoutPageAdapter.switcherOf(container);
        }
        mApplication = BaseApplication.getInstance();
        this.inflater = inflater;
        // Makes the activity's title bar visible each time this page builds its view.
        getActivity().findViewById(R.id.main_title).setVisibility(View.VISIBLE);
        view = inflater.inflate(R.layout.fragment_mainlayout, container, false);
        // Starts with an empty list, so the adapter built in initView has no rows until onResume
        // fills it from the online-user map.
        onlineList = new ArrayList();
        mWifiUtils = WifiApManager.getInstance(context);
        mWifiUtils.setNewWifiManagerInfo();
        initView();
        // Posted only after initView has set up the views, and before udpSocketThread is assigned
        // on the next line.
        scheduleConnectCheck();
        udpSocketThread = UDPSocketThread.getInstance(mApplication, getActivity());
        return view;
    }

    /**
     * Looks up every view the page toggles, then hands taps on transfer, chatting, blog and the
     * two disconnect buttons to onClick. The screen-share, phone-exchange, create-AP and
     * connect-AP areas get their own listener objects, so their taps do not pass through onClick's
     * checks.
     */
    private void initView() {
        transferLayout = (RelativeLayout) view.findViewById(R.id.rl_transfer);
        screenShareLayout = (RelativeLayout) view.findViewById(R.id.rl_screenshare);
        chattingLayout = (RelativeLayout) view.findViewById(R.id.rl_chatting);
        phoneExchangeLayout = (RelativeLayout) view.findViewById(R.id.rl_phoneexchange);
        blogLayout = (RelativeLayout) view.findViewById(R.id.rl_blog);
        connectLayout = (RelativeLayout) view.findViewById(R.id.rl_connect);
        waitLayout = (RelativeLayout) view.findViewById(R.id.rl_wait);
        disconnectButton = (Button) view.findViewById(R.id.bt_disconnect);
        waitDisconnectButton = (ImageView) view.findViewById(R.id.bt_wait_disconnect);
        connectCountText = (TextView) view.findViewById(R.id.tv_connect_count);
        slidingDraw = (MySlidingDraw) view.findViewById(R.id.sliding_draw);
        contentList = (ListView) view.findViewById(R.id.content_list);
        handleLayout = (FrameLayout) view.findViewById(R.id.handle);
        slidingDraw.setHandleId(R.id.handle);
        slidingDraw.setTouchableIds(new int[]{R.id.bt_send, R.id.bt_cancel});

        waitingImage = (ImageView) view.findViewById(R.id.iv_waiting);
        // The background is set from a resource and then read back. The cast to AnimationDrawable
        // holds only if waiting_frame is a frame animation.
        waitingImage.setBackgroundResource(R.drawable.waiting_frame);
        waitingAnimation = (AnimationDrawable) waitingImage.getBackground();

        createApLayout = (LinearLayout) view.findViewById(R.id.ll_creat_connectap);
        createApRelative = (RelativeLayout) view.findViewById(R.id.rl_creatAP);
        connectLayout = (RelativeLayout) view.findViewById(R.id.rl_connect);
        handleImage = (ImageView) view.findViewById(R.id.iv_handle);

        transferLayout.setOnClickListener(this);
        chattingLayout.setOnClickListener(this);
        blogLayout.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);
        waitDisconnectButton.setOnClickListener(this);
        createApRelative.setOnClickListener(new CreateApClickListener(this));

        connectLayout.setOnClickListener(new ConnectApClickListener(this));


        phoneExchangeLayout.setOnClickListener(new PhoneExchangeClickListener(this));

        screenShareLayout.setOnClickListener(new ScreenShareClickListener(this));

        // The adapter is bound to the list that exists now; initMaptoList later passes it each
        // replacement list.
        connectListAdapter = new ConnectListAdapter(getActivity(), onlineList);
        contentList.setAdapter(connectListAdapter);

        slidingDraw.setOnDrawerOpenListener(new DrawerOpenListener(this));


        slidingDraw.setOnDrawerCloseListener(new DrawerCloseListener(this));

        // sendMessage only queues the message, so the handler sees MSG_INIT after initView has
        // returned, never inside it.
        Message msg = new Message();
        msg.what = MSG_INIT;
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View view) {
        if (AppConfig.useStorageState) {
            if (AppConfig.storageState.contains("shared")) {
                Message msg = new Message();
                msg.what = MSG_NO_SDCARD;
                handler.sendMessage(msg);
                return;
            }

        } else {
            if (!isSdCardMounted()) {
                Message msg = new Message();
                msg.what = MSG_NO_SDCARD;
                handler.sendMessage(msg);
                return;
            }
        }
        if (!BaseApplication.getInstance().isConnected) {
            Message msg = new Message();
            msg.what = MSG_NOT_CONNECTED;
            handler.sendMessage(msg);
            return;
        }

        Intent intent;
        // Transfer, screen share and blog ask the switcher for pages 0, 1 and 4, and chat starts
        // ChatInfoActivity. The waiting-state button passes status 22 and the drawer button passes
        // 21 to the confirm dialog.
        switch (view.getId()) {
            case R.id.rl_transfer:
                fragmentSwitcher.onSwitchToNextFragment(0);
                break;
            case R.id.rl_screenshare:
                fragmentSwitcher.onSwitchToNextFragment(1);
                break;
            case R.id.rl_chatting:
                intent = new Intent();
                intent.setClass(context, ChatInfoActivity.class);
                context.startActivity(intent);
                break;
            case R.id.rl_blog:
                fragmentSwitcher.onSwitchToNextFragment(4);
                break;
            case R.id.bt_wait_disconnect:
                confirmDisconnect(22);
                break;
            case R.id.bt_disconnect:
                confirmDisconnect(21);
                break;

        }
    }

    @Override
    public void onResume() {
        // The list and the visible state are rebuilt from the application's map each time the page
        // resumes, before the superclass runs.
        initMaptoList();
        super.onResume();
    }

    /**
     * Copies the values of the online-user map into a new list sized to the map, in HashMap
     * iteration order, which has no fixed order. It then chooses the view. When connected, an
     * empty list shows the waiting animation and, for example, a list of 2 peers shows the drawer
     * with a count of 2. When not connected, the create-AP area is shown. The adapter check covers
     * a call made before initView has run.
     */
    public void initMaptoList() {
        HashMap map = BaseApplication.getInstance().getOnlineUserMap();
        Log.d("MainLayoutFragment", "HashMap size:" + map.size());
        onlineList = new ArrayList(map.size());
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            onlineList.add(entry.getValue());
        }

        if ((onlineList != null) && connectListAdapter != null) {
            connectListAdapter.setData(onlineList);
        }

        if (BaseApplication.getInstance().isConnected) {
            if (onlineList.size() == 0) {
                showWaitForConnect();
            } else {
                showConnectList(onlineList);
            }
            Log.d("MainLayoutFragment", "ArrayList size:" + onlineList.size());
        } else {
            dismissConnectList();
        }
    }

    /**
     * Shows the disconnect button in place of the count text and switches the handle image to
     * bg_draw_down.
     */
    final void showDisconnectState() {
        disconnectButton.setVisibility(View.VISIBLE);
        connectCountText.setVisibility(View.GONE);
        handleImage.setBackgroundResource(R.drawable.bg_draw_down);
    }

    /**
     * Reverses showDisconnectState and rewrites the count text from onlineList's current size.
     * With no peers it falls back to the create-AP state instead.
     */
    final void showConnectCountState() {
        disconnectButton.setVisibility(View.GONE);
        connectCountText.setVisibility(View.VISIBLE);
        handleImage.setBackgroundResource(R.drawable.bg_draw_up);
        if (onlineList.size() > 0) {
            String prefix = context.getResources().getString(R.string.connect_text1);
            String subffix = context.getResources().getString(R.string.connect_text2);

            // 按语言高亮显示连接数
            String curlanguage = context.getResources().getConfiguration().locale.getLanguage();
            // Only zh, cn and en are highlighted: zh and cn use the span [4, 5), en uses [9, 10).
            // Any other language leaves connectCountText as it was. Each span covers one
            // character, for example the digit 7 when it follows a four-character prefix. The
            // indices must fall inside the built string.
            if ((!TextUtils.isEmpty(curlanguage)
                    && curlanguage.equalsIgnoreCase("zh"))
                    || (!TextUtils.isEmpty(curlanguage)
                    && curlanguage.equalsIgnoreCase("cn"))) {
                setHighlightText(connectCountText, prefix + onlineList.size()
                        + subffix, 4, 5);
            } else if (!TextUtils.isEmpty(curlanguage) && curlanguage.equalsIgnoreCase("en")) {
                setHighlightText(connectCountText, prefix + onlineList.size()
                        + subffix, 9, 10);

            }

        } else {
            dismissConnectList();
        }
    }

    /**
     * Hides the create-AP and waiting areas, stops the animation if it runs, shows the drawer,
     * writes the count from items.size() using the same language rule as showConnectCountState,
     * and hands items to the adapter.
     */
    public void showConnectList(List items) {
        createApLayout.setVisibility(View.GONE);
        waitLayout.setVisibility(View.GONE);
        if (waitingAnimation.isRunning()) {
            waitingAnimation.stop();
        }
        slidingDraw.setVisibility(View.VISIBLE);

        String prefix = context.getResources().getString(R.string.connect_text1);
        String subffix = context.getResources().getString(R.string.connect_text2);

        // 按语言高亮显示连接数
        String curlanguage = context.getResources().getConfiguration().locale.getLanguage();
        if ((!TextUtils.isEmpty(curlanguage)
                && curlanguage.equalsIgnoreCase("zh"))
                || (!TextUtils.isEmpty(curlanguage)
                && curlanguage.equalsIgnoreCase("cn"))) {
            setHighlightText(connectCountText, prefix + items.size()
                    + subffix, 4, 5);
        } else if (!TextUtils.isEmpty(curlanguage) && curlanguage.equalsIgnoreCase("en")) {
            setHighlightText(connectCountText, prefix + items.size()
                    + subffix, 9, 10);

        }
        connectListAdapter.setData(items);
    }

    /**
     * Each of the three show methods sets all of createApLayout, waitLayout and slidingDraw, so
     * exactly one of the three areas is visible after any of them runs.
     */
    public void dismissConnectList() {
        createApLayout.setVisibility(View.VISIBLE);
        waitLayout.setVisibility(View.GONE);
        if (waitingAnimation.isRunning()) {
            waitingAnimation.stop();
        }
        slidingDraw.setVisibility(View.GONE);
    }

    public void showWaitForConnect() {
        // Started only if it is not already running, so repeated calls during the waiting state do
        // not restart the frames.
        if (!waitingAnimation.isRunning()) {
            waitingAnimation.start();
        }
        waitLayout.setVisibility(View.VISIBLE);
        createApLayout.setVisibility(View.GONE);
        slidingDraw.setVisibility(View.GONE);

    }

    /**
     * Stacks four spans on the range [start, end): blue colour, double size, the sans family and
     * italic. SPAN_INCLUSIVE_EXCLUSIVE extends the spans to text inserted at the start index but
     * not to text inserted at the end index.
     */
    private void setHighlightText(TextView text, String str,
                                  int highlightStartIndex, int highlightEndIndex) {
        int color = context.getResources().getColor(R.color.blue);
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        style.setSpan(new ForegroundColorSpan(color), highlightStartIndex,
                highlightEndIndex,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new RelativeSizeSpan(2), highlightStartIndex,
                highlightEndIndex,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new TypefaceSpan("sans"), highlightStartIndex,
                highlightEndIndex,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        style.setSpan(new StyleSpan(Typeface.ITALIC), highlightStartIndex,
                highlightEndIndex,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        text.setText(style);

    }


    /**
     * Uses the context passed in rather than the field, and pairs the long-unconnected prompt with
     * the close-AP confirm and cancel listener objects.
     */
    public void showCloseApDlg(Context context) {
        DialogUtils.showConfirmDialog(context, null, context.getResources()
                        .getString(R.string.toast_longtime_not_connected),
                new CloseApConfirmListener(this), new CloseApCancelListener(this), null);
    }

    /**
     * The status code is handed unchanged to DisconnectConfirmListener, and the dialog is shown on
     * the current activity.
     */
    private void confirmDisconnect(int status) {
        String message = getResources().getString(R.string.toast_closeApPrompt);

        DialogUtils.showConfirmDialog(getActivity(), null,
                message, new DisconnectConfirmListener(this, status),
                new DisconnectCancelListener(this), null);
    }

    /**
     * 断开当前连接， 并通知其他端同时断开连接
     */
    public void DisconnectLink(int status) {
        // The connected flag is cleared, the connection views are reset and the shared list is
        // emptied before any peer is notified.
        BaseApplication.getInstance().isConnected = false;
        dismissConnectList();
        onlineList.clear();
        // Status 21 sends the AP-close notice and clears the online users only while
        // UDPSocketThread reports the AP open, and it leaves the AP state unchanged. Statuses 22
        // and 24 always notify, close the AP through MainActivity and record it as off, so the
        // fragment must then be attached to a MainActivity. Any other code behaves like 21 but
        // also records the AP as off.
        if (status == 21) {
            if (UDPSocketThread.getAPopen()) {
                udpSocketThread.notifyOffline();
                udpSocketThread.notifyApClose();
                mApplication.removeOnlineUser("", 0);
            } else {
                udpSocketThread.notifyOffline();
            }
        } else if (status == 22) {
            udpSocketThread.notifyOffline();
            udpSocketThread.notifyApClose();
            ((MainActivity) getActivity()).closeAP();
            UDPSocketThread.SetApState(false);
        } else if (24 == status) {
            udpSocketThread.notifyOffline();
            udpSocketThread.notifyApClose();
            ((MainActivity) getActivity()).closeAP();
            UDPSocketThread.SetApState(false);
        } else {
            if (UDPSocketThread.getAPopen()) {
                udpSocketThread.notifyOffline();
                udpSocketThread.notifyApClose();
                UDPSocketThread.SetApState(false);
                mApplication.removeOnlineUser("", 0);
            } else {
                udpSocketThread.notifyOffline();
            }
        }

        BaseApplication.getInstance().setIsConnected(false);
        //断开wifi连接
        int Id = mWifiUtils.getNetworkId();
        mWifiUtils.disconnectWifiLink(Id);
        GroupDao dao = new GroupDao(context);
        dao.updateAllSharingStatusToStop();
    }

    /**
     * True only for MEDIA_MOUNTED, so read-only or shared storage counts as not mounted.
     */
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED
                .equals(Environment.getExternalStorageState());
    }

    /**
     * Type 0 shows the low-storage text, type 1 the create-AP tip in its own tipPopupWindow, type
     * 3 the hotspot-on text, and any other value the hotspot note. Types 0, 3 and the rest share
     * popupWindow and replace its content each time. The anchor is the first visible area among
     * create-AP, drawer handle and waiting area.
     */
    final void showPopup(int type) {
        View v = inflater.inflate(R.layout.create_search_ap_popup, null);
        TextView popString = (TextView) v.findViewById(R.id.pop_item_info);
        //没有获取到父类, 获取不到getLocationOnScreen 做为极端情况不处理
        if (createApLayout != null && createApLayout.isShown()) {
            createApLayout.getLocationOnScreen(location);
        } else if (slidingDraw != null && slidingDraw.isShown()) {
            handleLayout.getLocationOnScreen(location);
        } else if (waitLayout != null && waitLayout.isShown()) {
            waitLayout.getLocationOnScreen(location);
        }
        if (type == 0) {
            popString.setText(context.getResources().getString(R.string.sdcard_not_enough));
            if (popupWindow == null) {
                popupWindow = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
            }
            popupWindow.setContentView(v);
            // 设置动画效果
            popupWindow.setAnimationStyle(R.style.popup_anim_style);
            int popup_padding_bottom = (int) getResources().getDimension(R.dimen.mainlayout_popup_marginbottom);
            int popup_padding_left = (int) getResources().getDimension(R.dimen.mainlayout_popup_marginleft);
            // With NO_GRAVITY the coordinates are absolute on screen. getHeight returns the height
            // given at construction, WRAP_CONTENT (-2), not a measured size. So an anchor at y 800
            // with a 30 px bottom margin gives 800 + 2 - 30 - 24 = 748.
            popupWindow.showAtLocation(createApLayout, Gravity.NO_GRAVITY, popup_padding_left + location[0], location[1] - popupWindow.getHeight() - popup_padding_bottom - 24);
        } else if (type == 1) {
            popString.setText(context.getResources().getString(R.string.mainlayout_connect_create_ap_tip));
            if (tipPopupWindow == null) {
                tipPopupWindow = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
            }
            // 设置动画效果
            tipPopupWindow.setAnimationStyle(R.style.popup_anim_style);
            int popup_padding_bottom = (int) getResources().getDimension(R.dimen.mainlayout_popup_marginbottom);
            int popup_padding_left = (int) getResources().getDimension(R.dimen.mainlayout_popup_marginleft);
            tipPopupWindow.showAtLocation(createApLayout, Gravity.NO_GRAVITY, popup_padding_left + location[0], location[1] - tipPopupWindow.getHeight() - popup_padding_bottom - 24);
        } else if (type == 3) {
            popString.setText(context.getResources().getString(R.string.hotspo_is_on));
            if (popupWindow == null) {
                popupWindow = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
            }
            popupWindow.setContentView(v);
            popupWindow.setAnimationStyle(R.style.popup_anim_style);
            int popup_padding_bottom = (int) getResources().getDimension(R.dimen.mainlayout_popup_marginbottom);
            int popup_padding_left = (int) getResources().getDimension(R.dimen.mainlayout_popup_marginleft);
            // Unlike types 0 and 1, the x position here has no left margin added, so the popup
            // starts at the anchor's own x.
            popupWindow.showAtLocation(createApLayout, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight() - popup_padding_bottom - 24);
        } else {
            popString.setText(context.getResources().getString(R.string.hotspo_note));
            if (popupWindow == null) {
                popupWindow = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
            }
            popupWindow.setContentView(v);
            // 设置动画效果
            popupWindow.setAnimationStyle(R.style.popup_anim_style);
            int popup_padding_bottom = (int) getResources().getDimension(R.dimen.mainlayout_popup_marginbottom);
            int popup_padding_left = (int) getResources().getDimension(R.dimen.mainlayout_popup_marginleft);
            popupWindow.showAtLocation(createApLayout, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight() - popup_padding_bottom - 24);
        }
    }

    private void scheduleConnectCheck() {
        // Posts the check once, 5 seconds after the view is built; onDetach removes it if it is
        // still pending.
        handler.postDelayed(runnable, 5000L);
    }

    private Runnable runnable = new ConnectCheckRunnable(this);

    @Override
    public void onDetach() {
        handler.sendEmptyMessage(MSG_DETACH);
        handler.removeCallbacks(runnable);
        super.onDetach();
    }
}
