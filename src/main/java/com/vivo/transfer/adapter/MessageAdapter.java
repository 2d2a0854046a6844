/*
 * Turns the history map into a list once per setData, then fills each recycled row from one
 * Message: time label, a sender name chosen against this phone's IMEI, and the content shortened
 * to a file name for files.
 */
package com.vivo.transfer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.BaseApplication;
import com.vivo.transfer.entity.Message;
import com.vivo.transfer.util.DeviceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The history rows in the map's order (oldest first): the time label where one is due, who sent
 * it (this phone, or the sender's nickname or IMEI) and what (a file by its name).
 */
public class MessageAdapter extends BaseAdapter {
    private final BaseApplication application;
    private final Context context;
    /**
     * Starts empty so getCount is safe even before setData has run.
     */
    private List messages = new ArrayList();

    public MessageAdapter(BaseApplication application, Context context, Map messages) {
        this.application = application;
        this.context = context;
        setData(messages);
    }

    public void setData(Map messages) {
        // Copies the values in the map's own iteration order, so rows follow whatever order the
        // map was built in; a null map yields no rows.
        this.messages = messages == null ? new ArrayList() : new ArrayList(messages.values());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when offered; every view in it is reset below so old values do
        // not linger.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.history_item, parent, false);
        Message message = (Message) getItem(position);
        TextView time = (TextView) view.findViewById(R.id.tv_time);
        time.setText(message.getShowSendTime());
        // A null time hides the label, so only messages given a display time show one.
        time.setVisibility(message.getShowSendTime() == null ? View.GONE : View.VISIBLE);
        String sender = message.getSenderIMEI();
        String who;
        // A null sender never matches, so it falls to the nickname branch.
        if (sender != null && sender.equals(DeviceUtil.getIMEI())) {
            who = context.getString(R.string.history_me);
        } else {
            // Prefers the nickname and falls back to the raw IMEI, which may itself be null and
            // leave the name blank.
            who = message.getSenderNickName() != null ? message.getSenderNickName() : sender;
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(who);
        String content = message.getMsgContent();
        // For files the content holds a path, shown by its last part only, e.g. "/sdcard/a/b.jpg"
        // becomes "b.jpg".
        if (message.getContentType() == Message.CONTENT_TYPE.FILE && content != null) {
            content = new File(content).getName();
        }
        ((TextView) view.findViewById(R.id.tv_content)).setText(content);
        return view;
    }
}
