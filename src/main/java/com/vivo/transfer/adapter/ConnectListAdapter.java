/*
 * A list adapter over a raw List of peers that callers replace through setData; each row looks its
 * avatar up by resource name.
 */
package com.vivo.transfer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vivo.PCTools.R;
import com.vivo.transfer.entity.NearByPeople;

import java.util.List;

/**
 * The connected phones (NearByPeople), one row each: the avatar it announced (one of the preset
 * pictures, else the default) and its nickname.
 */
public class ConnectListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * May be null; getCount then reports no rows, so getItem and getView are not asked for any.
     */
    private List people;

    public ConnectListAdapter(Context context, List people) {
        this.context = context;
        this.people = people;
    }

    public void setData(List people) {
        this.people = people;
        // Without this the list view keeps drawing the old rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return people == null ? 0 : people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when no recycled view is offered, so every field below must
            // be set on each call.
            convertView = LayoutInflater.from(context).inflate(R.layout.peer_item, parent, false);
        }
        NearByPeople peer = (NearByPeople) people.get(position);
        // Every ".png" is cut, so "avatar_3.png" becomes the drawable name "avatar_3"; a null
        // avatar gives the empty name.
        String avatar = peer.getAvatar() == null ? "" : peer.getAvatar().replace(".png", "");
        // getIdentifier returns 0 when no drawable has that name, including the empty one, which
        // selects the default picture below.
        int picture = context.getResources().getIdentifier(avatar, "drawable", context.getPackageName());
        ((ImageView) convertView.findViewById(R.id.iv_peer_avatar))
                .setImageResource(picture != 0 ? picture : R.drawable.avatar_default);
        ((TextView) convertView.findViewById(R.id.tv_peer_name)).setText(peer.getNickname());
        return convertView;
    }
}
