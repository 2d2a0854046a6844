/*
 * Base class for chat screens that holds the shared view references, the chat and draft state and
 * the recording fields, and supplies helpers for the recording dialog, the soft keyboard and the
 * controller panel. onCreate sets the chat layout, calls initViews and then initEvents, and
 * afterwards obtains the UDPSocketThread instance and a new DBOperate. The helpers use the
 * protected view fields directly, so those fields must be assigned before any helper runs, or a
 * NullPointerException follows.
 */
package com.vivo.transfer.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.adapter.ChatMessageAdapter;
import com.vivo.transfer.chat.ChatMessage;
import com.vivo.transfer.chat.ChatSession;
import com.vivo.transfer.entity.NearByPeople;
import com.vivo.transfer.db.DBOperate;
import com.vivo.transfer.slidingmenu.BaseActivity;
import com.vivo.transfer.socket.udp.UDPSocketThread;
import com.vivo.transfer.util.RecordPlayer;
import com.vivo.transfer.view.ChatInputListener;
import com.vivo.transfer.view.ChatListView;
import com.vivo.transfer.view.EmoteInputView;
import com.vivo.transfer.view.EmoticonsEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面基类
 *
 */
public abstract class BaseMessageActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, View.OnTouchListener, ChatInputListener {
    protected View contentView;//根View
    protected TextView titleText;//标题

    protected DBOperate mDBOperate;
    protected TextView leftLabel, rightLabel;
    protected ImageView titleIcon;
    protected ChatListView chatListView;
    protected EmoteInputView emoteInputView;
    protected ImageButton textButton, emoteButton, addButton;
    protected EmoticonsEditText chatEditText;
    protected Button sendButton;
    protected ChatMessageAdapter chatAdapter;

    /**
     * 好友昵称
     */
    protected String mNickName;

    /**
     * 好友IMEI
     */
    protected String mIMEI;

    /**
     * 好友地址
     */
    protected  String peerAddress;

    /**
     * 好友名称
     */
    protected String peerName;

    /**
     * Raw List with no element type, so every element read from it needs a cast.
     */
    protected List messageList = new ArrayList<>();

    protected NearByPeople nearbyPeople;

    protected String recordPath;

    protected int unreadCount = 0; //未读消息数量
    protected float scrollRatio = 0f;
    protected double lastTimestamp = 0;
    protected String lastMessageText; //最后一条消息的聊天内容缓存
    protected String draftText;//最后一条消息的草稿

    protected boolean isRecording = false; //是否正在录音
    protected ChatMessage chatMessage = null; //聊天消息
    protected ChatSession chatSession = null; //聊天session

    //录音相关变量
    protected TextView recordDialogText;//录音dialog文字
    protected ImageView recordDialogImage;//录音dialog图标
    protected RecordPlayer recordPlayer;//录音播放器
    protected Dialog recordDialog;//录音dialog
    protected Thread recordThread;
    protected LinearLayout controllerLeft;
    protected LinearLayout controllerBar;
    protected  ImageView attachIcon;
    protected LinearLayout toolbarLeft, toolbarCenter, toolbarRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_lay);

        initViews();
        initEvents();

        // Fetched after the views and events are set up, passing both the application and this
        // activity to getInstance.
        udpSocketThread = UDPSocketThread.getInstance(mApplication, this);
        mDBOperate = new DBOperate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the reference is dropped here, so the activity no longer holds the DBOperate after
        // it is destroyed.
        if (mDBOperate != null) {
            mDBOperate = null;
        }
    }

    protected void showRecordDialog() {

        // The dialog is built once and reused on later calls, so recordDialogImage and
        // recordDialogText stay bound to that single dialog.
        if (recordDialog == null) {
            recordDialog = new Dialog(this, R.style.DialogStyle);
            // The title feature must be requested before setContentView on the dialog, or Android
            // throws.
            recordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            recordDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            recordDialog.setContentView(R.layout.record_dialog);
            recordDialogImage = (ImageView) recordDialog.findViewById(R.id.record_dialog_img);
            recordDialogText = (TextView) recordDialog.findViewById(R.id.record_dialog_txt);
        }
        recordDialog.show();
    }


    /**
     * 显示键盘
     */
    protected void showSoftKeyboard() {
        // The emote panel is hidden first so that it and the keyboard never share the screen.
        if (emoteInputView.isShown())
            emoteInputView.setVisibility(View.GONE);

        // Focus is requested before showSoftInput because the keyboard attaches to the focused
        // view; flag 0 asks for a normal show.
        chatEditText.requestFocus();
        InputMethodManager manager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(chatEditText, 0);
    }

    /**
     * 隐藏键盘
     */
    protected void hideSoftKeyboard() {
        InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing is hidden when no view in the window has focus, because getCurrentFocus returns
        // null then.
        View focusView = this.getCurrentFocus();
        if (focusView != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            manager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示控制面板
     */
    protected void showControllerPanel() {
        // All five containers are enabled before the panel becomes visible, so they respond to
        // touches as soon as they appear.
        controllerLeft.setEnabled(true);
        controllerBar.setEnabled(true);
        toolbarLeft.setEnabled(true);
        toolbarCenter.setEnabled(true);
        toolbarRight.setEnabled(true);

        // Only controllerBar gets the enter animation, which plays when the bar is next drawn;
        // controllerLeft appears without one.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.controller_enter);
        controllerBar.setAnimation(anim);
        controllerBar.setVisibility(View.VISIBLE);
        controllerLeft.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏控制面板
     */
    protected void hideControllerPanel() {
        controllerLeft.setEnabled(false);
        controllerBar.setEnabled(false);
        toolbarLeft.setEnabled(false);
        toolbarCenter.setEnabled(false);
        toolbarRight.setEnabled(false);
        // controllerLeft disappears at once, while controllerBar is given an exit animation first.
        controllerLeft.setVisibility(View.GONE);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.controller_exit);
        // The anticipate interpolator moves the bar slightly backward before it slides out.
        anim.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.anticipate_interpolator));
        controllerBar.setAnimation(anim);
        controllerBar.setVisibility(View.GONE);
    }

}
