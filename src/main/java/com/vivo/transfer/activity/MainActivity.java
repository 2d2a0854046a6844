/*
 * Hosts a single-page ViewPager under a sliding menu, starts the UDP and TCP socket workers and
 * Wi-Fi locks in onCreate, and sends numbered worker messages from processMessage to whatever
 * fragment sits at page 0 of pageAdapter. sendMessage records each outgoing entity Message in
 * chatMessages and sends it over UDP. For files it notifies every online user and writes history
 * rows; the file bytes go out only later, when code 112 queues a FileSendAsyncTask on the static
 * poolManager. targetPeople, pendingFilePath, targetImei and poolManager are shared between
 * sendMessage and processMessage. onDestroy stops the sockets, closes the database and kills the
 * process.
 */
package com.vivo.transfer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.vivo.PCTools.R;
import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.chat.ChatMessage;
import com.vivo.transfer.chat.ChatSession;
import com.vivo.transfer.send.FileSendAsyncTask;
import com.vivo.transfer.send.PoolManager;
import com.vivo.transfer.socket.tcp.SocketWorker;
import com.vivo.transfer.adapter.BasePageAdapter;
import com.vivo.transfer.adapter.MainLayoutPageAdapter;
import com.vivo.transfer.entity.Message.CONTENT_TYPE;
import com.vivo.transfer.entity.NearByPeople;
import com.vivo.transfer.entity.GroupMembers;
import com.vivo.PCTools.dialog.BaseDialog;
import com.vivo.PCTools.dialog.SimpleListDialog.OnSimpleListItemClickListener;
import com.vivo.transfer.fragments.BlogFragment;
import com.vivo.transfer.fragments.ChattingFragment;
import com.vivo.transfer.fragments.GroupListFragment;
import com.vivo.transfer.fragments.HistoryFragment;
import com.vivo.transfer.fragments.MainLayoutFragment;
import com.vivo.transfer.fragments.PhoneExchangeFragment;
import com.vivo.transfer.fragments.PlayScreenFragment;
import com.vivo.transfer.fragments.ShareScreenFragment;
import com.vivo.transfer.fragments.ShareScreenMainFragment;
import com.vivo.transfer.fragments.TransferMainLayoutFragment;
import com.vivo.transfer.db.DBOperate;
import com.vivo.transfer.picture.BitmapUtil;
import com.vivo.transfer.sharescreen.ShareScreenService;
import com.vivo.transfer.sharescreen.dao.GroupDao;
import com.vivo.transfer.slidingmenu.AvatarLoadTask;
import com.vivo.transfer.slidingmenu.BaseActivity;
import com.vivo.transfer.slidingmenu.CustomAnimation;
import com.vivo.transfer.slidingmenu.lib.SlidingMenu;
import com.vivo.transfer.socket.udp.ActivityMessageFilter;
import com.vivo.transfer.socket.udp.UDPSocketThread;
import com.vivo.transfer.util.DeviceUtil;
import com.vivo.PCTools.util.DialogUtils;
import com.vivo.transfer.util.FileUtil;
import com.vivo.PCTools.util.LogUtil;
import com.vivo.PCTools.util.StorageManagerWrapper;
import com.vivo.transfer.util.TimeUtil;
import com.vivo.transfer.wifiap.WifiApManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * isThisActivityMsg matches an incoming entity Message against the current peer. The two listener
 * interfaces supply onClick for the menu icon and the empty onItemClick.
 */
public class MainActivity extends CustomAnimation implements View.OnClickListener,
        OnSimpleListItemClickListener, ActivityMessageFilter {

    public final int whatOne = 1;
    public final int whatTwo = 2;
    /**
     * These statics are assigned in initSlidingMenu, findViews and initViewPager. Because they are
     * static they outlive a single instance until the process is killed in onDestroy.
     */
    static SlidingMenu slidingMenu;
    private static FragmentManager fragmentManager;
    static BasePageAdapter basePageAdapter;
    public static ImageView floatImageView;
    private LayoutInflater inflater;
    ViewPager viewPager;

    MainLayoutPageAdapter pageAdapter;
    private ImageView leftListImage;
    private Button moreButton;
    private BackHomeBrocast backHomeReceiver;
    public UpdatePersonalInfoReceiver updateInfoReceiver;
    private List messageList = new ArrayList();
    /**
     * Holds both outgoing messages (sendMessage appends before sending) and incoming ones accepted
     * by isThisActivityMsg. No code here removes entries.
     */
    protected List chatMessages = new ArrayList();
    protected ChatMessage transferTask = null;
    protected ChatSession messageSendTask = null;
    /**
     * Rebuilt from the online user map in the FILE branch of sendMessage and in processMessage
     * code 3. It can also be set through setTargetPeople. Code 112 only uses its size to size the
     * pool.
     */
    private List targetPeople;
    /**
     * Static, so the pool obtained for one send stays visible to later sends and to onDestroy,
     * which stops it when it is non-null.
     */
    private static PoolManager poolManager = null;

    /**
     * True only between onStart and onStop.
     */
    public boolean active = false;
    public Handler handler;

    static Interpolator interpolator = new MenuInterpolator();
    /**
     * Shared by showCustomerDialog and checkStorage. Only checkStorage dismisses the previous
     * dialog before it replaces it.
     */
    BaseDialog customDialog;
    GroupDao shareScreenManager;
    WifiApManager wifiApManager;

    /**
     * The handler is built here, before onCreate runs, so onBackPressed always has a MainHandler
     * to post what 2 to.
     */
    public MainActivity() {
        super(new MenuAnimation());
        handler = new MainHandler(this);
    }

    /**
     * Left empty. Views are looked up in findViews and the click listener is set in bindListeners,
     * both called from onCreate.
     */
    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is added, so this has to stay
        // ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Runs before the layout is set. If neither storage is mounted it only shows a dialog, and
        // creation carries on.
        checkStorage();
        // finish() only schedules the close and does not return from onCreate, so the rest of the
        // setup below still runs in this call.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            LogUtil.logD("MainActivity", "Exit");
            finish();
        }
        startInitThread();
        // Closed in both finish and onDestroy. Each close sets the field to null, so the second
        // close is skipped.
        mDBOperate = new DBOperate(this);
        shareScreenManager = new GroupDao(getApplicationContext());
        setContentView(R.layout.above_slidingmenu);
        inflater = LayoutInflater.from(this);
        SetStrictMode();
        findViews();
        initViewPager();
        initSlidingMenu();
        bindListeners();
        registerReceivers();
        initSocketAndService();
        wifiApManager = WifiApManager.getInstance(getApplicationContext());
        LogUtil.logD("MainActivity", "oncreate");
        // Each lock is created before it is acquired. Only the multicast lock is released in
        // onDestroy, after process exit has been requested.
        wifiApManager.CreatWifiLock();
        wifiApManager.AcquireWifiLock();
        wifiApManager.creatWifiMulticastLock();
        wifiApManager.acquireWifiMulticastLock();
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    /**
     * The thread policy applies to the calling thread, here the main thread; disk reads, disk
     * writes and network use on it are only logged. The VM policy logs leaked SQLite objects and
     * then ends the process because of penaltyDeath.
     */
    public void SetStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
                .build());
    }

    private void startInitThread() {
        InitThread initThread = new InitThread(this);
        initThread.start();
    }

    /**
     * Copies saved profile values into DeviceUtil's setters. Missing keys fall back to these
     * defaults: "0" for imei, 20 for Age, 0 for the two int flags and "" for the other strings.
     */
    void loadUserPrefs(SharedPreferences userPrefs) {
        DeviceUtil.setIMEI(userPrefs.getString(
                "imei", "0"));
        DeviceUtil.setIMEI(userPrefs.getString(
                "imei", "0"));
        DeviceUtil.setNickname(userPrefs.getString(
                "Nickname", ""));
        DeviceUtil.setAge(userPrefs.getInt(
                "Age", 20));
        DeviceUtil.setBirthday(userPrefs.getString(
                "Birthday", ""));
        DeviceUtil.setGender(userPrefs.getString(
                "Gender", ""));
        DeviceUtil.setAvatar(userPrefs.getString(
                "Avatar", ""));
        DeviceUtil.setExternAvatar(userPrefs.getInt(
                "externAvatar", 0));
        DeviceUtil.setOnlineStateInt(userPrefs.getInt(
                "OnlineStateInt", 0));
        DeviceUtil.setConstellation(userPrefs.getString(
                "Constellation", ""));
    }

    /**
     * Both receivers are unregistered in onDestroy. A receiver added here needs a matching
     * unregister there, or the platform reports a leaked receiver.
     */
    private void registerReceivers() {
        backHomeReceiver = new BackHomeBrocast(this);
        IntentFilter intentFilterBackToHome = new IntentFilter(
                "com.vivo.transfer.backhome");
        registerReceiver(backHomeReceiver, intentFilterBackToHome);

        IntentFilter updateInfoReceiverFilter = new IntentFilter(
                "com.vivo.transfer.updateinfo");

        this.updateInfoReceiver = new UpdatePersonalInfoReceiver(this);
        registerReceiver(updateInfoReceiver, updateInfoReceiverFilter);
    }

    /**
     * targetImei starts as this fixed string. The FILE branch of sendMessage overwrites it with
     * each recipient's IMEI.
     */
    private void initSocketAndService() {

        targetImei = "12345678";
        imei = DeviceUtil.getIMEI();
        mNickName = DeviceUtil.getNickname();
        udpSocketThread = UDPSocketThread.getInstance(mApplication,
                getApplicationContext());
        // This guard keeps a worker that is already running from being started a second time when
        // a new activity instance is created.
        if (!SocketWorker.getInstance().isRunning()) {
            SocketWorker.getInstance().setContext(this);
            SocketWorker.getInstance().start();
        }
    }

    private void findViews() {
        viewPager = (ViewPager) findViewById(R.id.above_pager);
        moreButton = (Button) findViewById(R.id.bt_more);
        floatImageView = (ImageView) findViewById(R.id.iv_float_img);
        leftListImage = (ImageView) findViewById(R.id.iv_leftlist);
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * The ViewPager itself is bound to pageAdapter. basePageAdapter is built around the same pager
     * and given the main layout tab. With one page and an offscreen limit of 1, the neighbouring
     * page is kept alive once more pages exist.
     */
    private void initViewPager() {
        basePageAdapter = new BasePageAdapter(this, viewPager);
        pageAdapter = new MainLayoutPageAdapter(fragmentManager);

        basePageAdapter.addTab(getString(R.string.mainlayout_title),
                MainLayoutFragment.class, null);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pageAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener(this));
    }

    private void initSlidingMenu() {
        slidingMenu = getSlidingMenu();
        getSlidingMenu().setTouchModeAbove(1);

        // The MenuOpenedListener receives this activity so it can act on it when the menu finishes
        // opening.
        slidingMenu
                .setOnOpenedListener(new MenuOpenedListener(this));
    }

    private void bindListeners() {

        leftListImage.setOnClickListener(this);
    }

    /**
     * Only the left-list icon is handled; it opens the sliding menu. Every other id is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_leftlist:
                showMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Each path becomes its own FILE send, so each one re-reads the online users and writes one
     * history row per user. Every element must be a String or the cast throws ClassCastException.
     */
    public void sendFileToTarget(List paths) {
        Iterator iter = paths.iterator();
        while (iter.hasNext()) {
            String path = (String) iter.next();
            Log.i("MainActivity", "send file's path is[" + path + "]");
            sendMessage(path, CONTENT_TYPE.FILE);
        }
    }

    public void setTargetPeople(List targetPeople) {
        this.targetPeople = targetPeople;
    }

    /**
     * The page-0 fragment handles back itself when its type is listed. The main layout posts what
     * 2 to the handler instead. super.onBackPressed is never called, so a back press does not
     * finish the activity directly, and an unlisted fragment type does nothing.
     */
    @Override
    public void onBackPressed() {

        Fragment topFragment = pageAdapter.getItem(0);
        if (topFragment instanceof TransferMainLayoutFragment)
            ((TransferMainLayoutFragment) pageAdapter.getItem(0)).backPressed();
        else if (topFragment instanceof ShareScreenMainFragment) {
            ((ShareScreenMainFragment) pageAdapter.getItem(0)).backPressed();
        } else if (topFragment instanceof ChattingFragment) {
            ((ChattingFragment) pageAdapter.getItem(0)).backPressed();
        } else if (topFragment instanceof PhoneExchangeFragment) {
            ((PhoneExchangeFragment) pageAdapter.getItem(0)).backPressed();
        } else if (topFragment instanceof BlogFragment) {
            ((BlogFragment) pageAdapter.getItem(0)).backPressed();
        } else if (topFragment instanceof GroupListFragment) {
            ((GroupListFragment) topFragment).backPressed();
        } else if (topFragment instanceof ShareScreenFragment) {
            ((ShareScreenFragment) topFragment).backPressed();
        } else if (topFragment instanceof PlayScreenFragment) {
            ((PlayScreenFragment) topFragment).backPressed();
        } else if (topFragment instanceof MainLayoutFragment) {
            android.os.Message msg = new android.os.Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }

    }

    /**
     * Captures the fragment shown when the dialog opens and hands it to ExitConfirmListener, so
     * the confirm action sees that fragment even if the page changes.
     */
    final void showExitDialog() {
        Fragment topFragment = pageAdapter.getItem(0);
        DialogUtils.showConfirmDialog(this, null,
                getResources().getString(R.string.toast_exitAppPrompt),
                new ExitConfirmListener(this, topFragment), new ExitCancelListener(this),
                null);
    }

    @Override
    protected void onDestroy() {

        Log.i("MainActivity", "===onDestroy======");
        // The order is: receivers, sharing groups, access point, notification, UDP thread, TCP
        // worker, pool, database. All of this runs before super.onDestroy and the process kill
        // below.
        unregisterReceiver(backHomeReceiver);
        unregisterReceiver(updateInfoReceiver);
        shareScreenManager.cleartemporaryGroup();
        shareScreenManager.updateAllSharingStatusToStop();
        if (wifiApManager.getWifiApState()) {
            wifiApManager.closeWifiAp(true);
        }
        wifiApManager = null;
        BaseApplication.getInstance().dismissShareNotify();
        // Stopped only when non-null and then cleared.
        if (this.udpSocketThread != null) {
            this.udpSocketThread.stopUDPSocketThread();
            udpSocketThread = null;
        }
        SocketWorker socket = SocketWorker.getInstance();
        if (socket != null)
            socket.shutdown();
        if (poolManager != null){
            poolManager.stop(); 
        }
        if (mDBOperate != null) {
            mDBOperate.close();
            mDBOperate = null;
        }

        super.onDestroy();
        // Killing the process also discards every static here, including poolManager, slidingMenu
        // and floatImageView, so a later launch starts from fresh state.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
        wifiApManager.ReleaseWifiLock();
        wifiApManager.releaseWifiMulticastLock();

    }

    /**
     * Also reached from the EXIT path in onCreate and onResume. It removes online users through
     * removeOnlineUser(null, 0) and closes the database before the activity finishes.
     */
    @Override
    public void finish() {
        LogUtil.logD("MainActivity", "finish");
        clearChatActivityListener();
        mApplication.removeOnlineUser(null, 0);
        if (mDBOperate != null) {
            mDBOperate.close();
            mDBOperate = null;
        }
        super.finish();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.v("MainActivity", "onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.v("MainActivity", "onSaveInstanceState");
    }

    /**
     * Acts only when page 0 is a TransferMainLayoutFragment. It then refreshes the HistoryFragment
     * at position 1 of that fragment's own pager. Any other page type makes this a no-op. Item 1
     * must be a HistoryFragment or the cast throws.
     */
    public void refreshAdapter() {
        Fragment fragment = pageAdapter.getItem(0);
        if (fragment instanceof TransferMainLayoutFragment) {
            ((HistoryFragment) ((TransferMainLayoutFragment) fragment).pagerAdapter
                    .getItem(1)).RefershAdapter();
        }
    }

    protected NearByPeople peer;
    protected String targetImei;// 对方唯一标识码
    protected String mNickName;// 昵称
    protected String imei;// 自己的标示码
    protected DBOperate mDBOperate;// 数据库操作
    /**
     * Set by the FILE branch of sendMessage. Code 112 only logs it; the file actually sent is read
     * from the message bundle.
     */
    protected String pendingFilePath;

    /**
     * peer must be non-null or this throws NullPointerException. A message is accepted, and
     * appended to chatMessages, only when its sender IMEI equals the peer's.
     */
    @Override
    public boolean isThisActivityMsg(
            com.vivo.transfer.entity.Message message) {
        if (peer.getIMEI().equals(message.getSenderIMEI())) {
            chatMessages.add(message);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null or empty message gives a toast and false. Every other input returns true, including
     * types with no case below. The original msg goes into chatMessages before any send, so the
     * clones below never change the stored copy.
     */
    public boolean sendMessage(String message, CONTENT_TYPE type) {
        if (message == null || message.isEmpty()) {
            showToastRes(R.string.toast_sendContentEmpty);
            return false;
        } else {
            long sendTime = TimeUtil.getNowTimeMillis();
            com.vivo.transfer.entity.Message msg = new com.vivo.transfer.entity.Message(
                    imei, sendTime, message, type, mNickName);
            chatMessages.add(msg);
            switch (type) {
                case TEXT:
                    udpSocketThread.sendUDPdata(32, peer.getIpaddress(), msg);
                    break;
                // The clone carries only FileUtil.getNameByPath of the local path. msg in
                // chatMessages keeps the full path.
                case IMAGE:
                    com.vivo.transfer.entity.Message sendmsg = msg.clone();
                    String imageName = FileUtil
                            .getNameByPath(msg.getMsgContent());
                    sendmsg.setMsgContent(imageName);
                    udpSocketThread.sendUDPdata(32, peer.getIpaddress(), sendmsg);
                    break;
                case VOICE:
                    com.vivo.transfer.entity.Message sendZZZmsg = msg.clone();
                    sendZZZmsg.setMsgContent(FileUtil.getNameByPath(msg
                            .getMsgContent()));
                    udpSocketThread.sendUDPdata(32, peer.getIpaddress(), sendZZZmsg);
                    break;
                case FILE:
                    // message1 keeps the full path as its content. targetPeople is rebuilt from a
                    // snapshot of the online user map, whose iteration order HashMap leaves
                    // unspecified.
                    pendingFilePath = message;

                    com.vivo.transfer.entity.Message message1 = msg.clone();
                    message1.setMsgContent(msg.getMsgContent());

                    HashMap<String, NearByPeople> targetPeoples1 = BaseApplication.getInstance()
                            .getOnlineUserMap();
                    Log.d("MainActivity", "HashMap size:" + targetPeoples1.size());
                    targetPeople = new ArrayList<NearByPeople>(
                            targetPeoples1.size());
                    for (final Map.Entry<String, NearByPeople> entity : targetPeoples1
                            .entrySet()) {
                        targetPeople.add(entity.getValue());
                    }
                    // With no online users, one history row is written against whatever targetImei
                    // holds at that moment.
                    if (targetPeople == null || targetPeople.size() == 0) {
                        mDBOperate.addHistoryInfo(imei, targetImei, sendTime,
                                message, type, 0);
                        mApplication.addLastMsgCache(imei, msg);
                        refreshAdapter();
                    } else {
                        // The connect dialog is shown without waiting for an answer, so the sends
                        // below still go ahead while disconnected.
                        if (!mApplication.isConnected())
                            showConnectApDialog();
                        // Example: 3 online users give a pool sized 3, then 3 UDP sends, 3 history
                        // rows, 3 cache updates and 3 refreshes. targetImei ends as the IMEI of
                        // the user visited last.
                        poolManager = PoolManager
                                .GetPoolManagerInstance(targetPeople.size());
                        poolManager.start();
                        Iterator iterator = targetPeople.iterator();
                        while (iterator.hasNext()) {
                            NearByPeople people = (NearByPeople) iterator
                                    .next();
                            String ip = people.getIpaddress();
                            udpSocketThread.sendUDPdata(32, ip, message1);
                            this.targetImei = people.getIMEI();
                            imei = DeviceUtil.getIMEI();
                            mDBOperate
                                    .addHistoryInfo(imei, targetImei, sendTime,
                                            message, type, 0);
                            mApplication.addLastMsgCache(imei, msg);
                            refreshAdapter();

                        }
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * msg here is android.os.Message. topFragment is read once, so every case acts on the page
     * that was current when dispatch started.
     */
    @Override
    public void processMessage(Message msg) {
        Fragment topFragment = pageAdapter.getItem(0);
        switch (msg.what) {
            // Marks the link as up, rebuilds targetPeople from the online user map, and refreshes
            // the list if the main layout is showing.
            case 3:
                mApplication.setIsConnected(true);
                HashMap<String, NearByPeople> targetPeoples = BaseApplication.getInstance()
                        .getOnlineUserMap();
                Log.d("MainActivity", "HashMap size:" + targetPeoples.size());
                targetPeople = new ArrayList<NearByPeople>(targetPeoples.size());
                for (final Map.Entry<String, NearByPeople> entity : targetPeoples
                        .entrySet()) {
                    targetPeople.add(entity.getValue());
                }
                if (topFragment != null
                        && topFragment instanceof MainLayoutFragment) {
                    ((MainLayoutFragment) topFragment).initMaptoList();
                }
                break;

            case 219:
                if (topFragment != null
                        && topFragment instanceof MainLayoutFragment) {
                    ((MainLayoutFragment) topFragment).showWaitForConnect();
                }
                // falls through to mark the connection as established
            case 1:
                mApplication.setIsConnected(true);
                if (topFragment != null
                        && topFragment instanceof MainLayoutFragment) {
                    ((MainLayoutFragment) topFragment).initMaptoList();
                }
                break;
            // Closes the access point if it is on and stops the UDP thread. The field is not
            // cleared here, so onDestroy sees it as non-null and stops it again.
            case 250:
                if (wifiApManager.getWifiApState()) {
                    wifiApManager.closeWifiAp(true);
                }
                udpSocketThread.stopUDPSocketThread();
                mApplication.isConnected = false;

                break;
            // Clears the connection flag and the online users, refreshes the main list, then
            // broadcasts backhome so BackHomeBrocast can leave any non-main page.
            case 251:
                mApplication.isConnected = false;
                mApplication.removeOnlineUser("", 0);
                if (topFragment != null
                        && topFragment instanceof MainLayoutFragment) {
                    ((MainLayoutFragment) topFragment).initMaptoList();
                }
                sendBackHomeBroadcast();
                break;

            // The bundle holds the file path and target IP under BaseActivity's keys. Nothing
            // happens unless targetPeople is set. A task is queued only for a file that exists,
            // but the history list is refreshed either way.
            case 112:
                Log.d("MainActivity", "接收方确认文件语音请求,发送文件为" + pendingFilePath);
                Bundle bundle = msg.getData();
                String result = bundle.getString(BaseActivity.SEND_FILE_PATH_KEY);
                String targetIp = bundle.getString(BaseActivity.TARGET_IP_KEY);
                if (targetPeople != null) {
                    poolManager = PoolManager
                            .GetPoolManagerInstance(targetPeople.size());
                    poolManager.start();
                    if (FileUtil.isFileExists(result))
                        poolManager.addAsyncTask(new FileSendAsyncTask(targetIp,
                                result, this, CONTENT_TYPE.FILE));
                    refreshAdapter();
                }
                break;
            case 233:
                // obj must contain at least one ':' or array[1] throws. Example: "A:B" calls
                // updateSharingStatus("A", "B"), and anything after a second ':' is ignored.
                String[] array = ((String) msg.obj).split(":");
                Log.i("MainActivity", array[0] + ":" + array[1] + " is sharing screen!");
                shareScreenManager.updateSharingStatus(array[0], array[1]);
                if (topFragment instanceof GroupListFragment) {
                    ((GroupListFragment) topFragment).groupAdapter
                            .updateData();
                }
                break;
            case 234:
                String groupId = (String) msg.obj;
                shareScreenManager.updateSharingStatusToStop(groupId);
                // Sharing is marked stopped first. The toast appears only when the group is still
                // known to GroupDao.
                if (shareScreenManager.isGroupExist(groupId)) {
                    Toast.makeText(this,
                            getString(R.string.share_bt_stop_share),
                            Toast.LENGTH_SHORT).show();
                }
                if (topFragment instanceof GroupListFragment) {
                    ((GroupListFragment) topFragment).stopShare();

                    ((GroupListFragment) topFragment).dismissShareDialog();
                } else if (topFragment instanceof PlayScreenFragment) {
                    ((PlayScreenFragment) topFragment).backPressed();
                }
                break;
            case 235:
                if (topFragment instanceof PlayScreenFragment) {
                    // A new Message is needed because the one being dispatched is still in use and
                    // cannot be queued again. The player shows a frame (a Bitmap) as what 0.
                    Message msg1 = new Message();
                    msg1.what = 0;
                    // When any other page is showing, the frame string is dropped without being
                    // decoded.
                    msg1.obj = com.vivo.transfer.capture.ScreenCapturer.toBitmap((String) msg.obj);
                    ((PlayScreenFragment) topFragment).handler.sendMessage(msg1);
                }
                break;

            // Only the history list is refreshed here; code 101 refreshes it and then falls
            // through to code 2.
            case 32:
                refreshAdapter();
                break;
            case 101:
                Log.d("vivo_ChatActivity", "接收成功");
                refreshAdapter();
                // falls through to refresh the main list
            case 2:
                if (topFragment != null
                        && topFragment instanceof MainLayoutFragment) {
                    ((MainLayoutFragment) topFragment).initMaptoList();
                }
                break;
            case 236:
                // "group:sharerImei:viewerImei:viewerIp": the viewer waits for a frame.
                String[] viewer = ((String) msg.obj).split(":");
                // Parts go to GroupMembers in the order 0, 2, 1, 3. Example: "g:s:v:ip" gives
                // GroupMembers("g", "v", "s", "ip"). Fewer than four parts throws. Each viewer
                // starts the service again; the platform delivers each start to the running
                // instance.
                mApplication.addNewGroupMembers(new GroupMembers(viewer[0], viewer[2], viewer[1], viewer[3]));
                Intent intent = new Intent(this, ShareScreenService.class);
                startService(intent);
                break;
            case 237:
                // Forwarded as what 1 in a new Message only when the group list is showing;
                // otherwise the payload is dropped.
                if (topFragment instanceof GroupListFragment) {
                    Message msg2 = new Message();
                    msg2.what = 1;
                    msg2.obj = msg.obj;
                    ((GroupListFragment) topFragment).handler.sendMessage(msg2);
                }
                break;
            case 218:
                // Runs BackHomeTask once, 60,000 ms later, on a daemon Timer thread that does not
                // keep the process alive. Each code 218 makes a new Timer, and earlier ones are
                // not cancelled.
                BackHomeTask task = new BackHomeTask(this);
                Timer timer = new Timer(true);
                timer.schedule(task, 1 * 60 * 1000L);
                break;
        }
    }

    /**
     * Used by the FILE branch of sendMessage when the application reports no connection.
     */
    private void showConnectApDialog() {
        DialogUtils.showConfirmDialog(this, null,
                getResources().getString(R.string.toast_connectApPrompt),
                new ConnectApListener(this), new ConnectApCancelListener(this),
                null);
    }

    /**
     * Button texts come from the given context's resources, and the close control is hidden. The
     * previous customDialog is overwritten without being dismissed. The key listener is attached
     * after show().
     */
    public void showCustomerDialog(Context context, String title, View view, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnClickListener cancelListener) {
        customDialog = new BaseDialog(this);
        customDialog.setTitle(title);
        customDialog.setCloseVisibility(View.GONE);
        customDialog.addMessageView(view);
        customDialog.setButton1(context.getResources().getString(R.string.bt_ok),
                listener);
        customDialog.setButton2(context.getResources().getString(R.string.bt_cancel),
                cancelListener);
        customDialog.show();
        customDialog.setOnKeyListener(new DialogKeyListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.logD("MainActivity", "onresume");
        // Same EXIT check as onCreate, so an activity whose intent carries the extra finishes
        // again on each resume.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }
    }

    @Override
    public void onItemClick(int position) {
    }

    /**
     * Besides closing the access point when it is on, this clears UDPSocketThread's AP flag and
     * the application's connection flag, even if the access point was already off.
     */
    public void closeAP() {
        if (wifiApManager.getWifiApState()) {
            wifiApManager.closeWifiAp(false);
        }
        UDPSocketThread.SetApState(false);
        mApplication.setIsConnected(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
        // The focus check runs once at the start of each gesture.
        if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // The keyboard is hidden only for a focused EditText touched outside its bounds. The
            // event is always passed on to super, so the touch still reaches the views under it.
            View localView = getCurrentFocus();
            if (isOutsideEditText(localView, paramMotionEvent)) {
                hideKeyboard(localView.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(paramMotionEvent);
    }

    // True only when the focused view is an EditText and the touch lies outside its bounds
    private boolean isOutsideEditText(View paramView,
                                      MotionEvent paramMotionEvent) {
        if ((paramView != null) && ((paramView instanceof EditText))) {
            // Bounds are window coordinates, compared strictly with the event's coordinates.
            // Example: an EditText at (10,100) sized 200x50 is inside for x in (10,210) and y in
            // (100,150). A touch at (50,120) returns false, (50,160) returns true, and x exactly
            // 10 counts as outside.
            int[] arrayOfInt = {0, 0};
            paramView.getLocationInWindow(arrayOfInt);
            int i = arrayOfInt[0];
            int j = arrayOfInt[1];
            int k = j + paramView.getHeight();
            int m = i + paramView.getWidth();
            if ((paramMotionEvent.getX() > i)
                    && (paramMotionEvent.getX() < m)
                    && (paramMotionEvent.getY() > j)
                    && (paramMotionEvent.getY() < k))
                return false;
            return true;
        }
        return false;
    }

    private void hideKeyboard(IBinder paramIBinder) {
        // Without a window token there is nothing to hide from. "input_method" is the value of
        // Context.INPUT_METHOD_SERVICE.
        if (paramIBinder == null)
            return;
        ((InputMethodManager) getSystemService("input_method"))
                .hideSoftInputFromWindow(paramIBinder, 0);
    }

    /**
     * Uses the action registered for backHomeReceiver in registerReceivers, so this activity's own
     * receiver gets it.
     */
    private void sendBackHomeBroadcast() {
        Intent backHomeIntent = new Intent("com.vivo.transfer.backhome");
        sendBroadcast(backHomeIntent);
    }

    /**
     * The dialog appears only when both inner and external storage are unmounted. Its single
     * button is handled by StorageSureListener, and onCreate continues while it is shown.
     */
    private void checkStorage() {
        StorageManagerWrapper storageManager = StorageManagerWrapper
                .getInstance(getSystemService(STORAGE_SERVICE));
        boolean innerMounted = storageManager.innerStorageMounted();
        boolean externalMounted = storageManager.externalStorageMounted();
        Log.i("MainActivity", "innerstorage available :" + innerMounted
                + ",externalStorage available :" + externalMounted);
        if (!innerMounted && !externalMounted) {
            Log.i("MainActivity", "storage are not available,exit app!!");
            String msg = this.getResources()
                    .getString(R.string.sdcard_chaneg_info);
            if (customDialog != null)
                customDialog.dismiss();
            customDialog = new BaseDialog(this);
            customDialog.setTitle("");
            customDialog.setCloseVisibility(View.GONE);
            customDialog.setMessage(msg);
            customDialog.setButton1(this.getResources()
                    .getString(R.string.bt_sure), new StorageSureListener(this));
            customDialog.show();
        }
    }

    /**
     * Switches away through pageAdapter's callback with code 110 whenever the current fragment is
     * not the main layout; on the main layout the broadcast is ignored.
     */
    public class BackHomeBrocast extends BroadcastReceiver {
        final MainActivity activity;

        public BackHomeBrocast(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!(activity.pageAdapter.currentFragment instanceof MainLayoutFragment))
                activity.pageAdapter.callback
                        .onSwitchToNextFragment(110);
        }
    }

    public class UpdatePersonalInfoReceiver extends BroadcastReceiver {
        final MainActivity activity;

        public UpdatePersonalInfoReceiver(MainActivity mainActivity) {
            activity = mainActivity;
        }

        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();
            // Checks the action again although the filter already restricts it, so a null or
            // different action does nothing.
            if (!TextUtils.isEmpty(action)
                    && action.equals("com.vivo.transfer.updateinfo")) {
                String mNickName = DeviceUtil.getNickname();
                // Falls back to the device model name when no nickname is stored.
                if (TextUtils.isEmpty(mNickName)) {
                    mNickName = android.os.Build.MODEL;
                }
                activity.nicknameView.setText(mNickName);
                File avatarFileDir = activity.getDir(
                        "avatar", MODE_PRIVATE);

                // The avatar file name from DeviceUtil is resolved inside the app's private
                // "avatar" directory, decoded at 100x100, and handed to AvatarLoadTask only when
                // decoding gives a Bitmap.
                String avatarPath = avatarFileDir.getAbsolutePath()
                        + File.separator + DeviceUtil.getAvatar();
                if (!TextUtils.isEmpty(avatarPath)) {
                    Bitmap bitmap = BitmapUtil.getBitmapFromFile(avatarPath,
                            100, 100);
                    if (bitmap != null) {
                        new AvatarLoadTask(activity)
                                .execute(bitmap);
                    }
                }
            }
        }
    }

}
