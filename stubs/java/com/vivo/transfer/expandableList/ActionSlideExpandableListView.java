package com.vivo.transfer.expandableList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * Replacement for the outside slide-expandable list library's list (not served by a registry),
 * with the members the demo screens call: a list whose rows hold action buttons; a click on one of
 * the buttons named in setItemActionListener goes to the listener with the row and its position.
 */
public class ActionSlideExpandableListView extends ListView {
    private OnActionClickListener actionListener;
    private int[] buttonIds = new int[0];

    public ActionSlideExpandableListView(Context context) {
        super(context);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemActionListener(OnActionClickListener listener, int... buttonIds) {
        this.actionListener = listener;
        this.buttonIds = buttonIds;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(new ActionAdapter(adapter));
    }

    /** A click on a row's action button. */
    public interface OnActionClickListener {
        void onClick(View itemView, View clickedView, int position);
    }

    /** The rows of the given adapter, their action buttons wired to the listener. */
    private class ActionAdapter extends android.widget.BaseAdapter implements WrapperListAdapter {
        private final ListAdapter wrapped;

        ActionAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return wrapped;
        }

        @Override
        public int getCount() {
            return wrapped.getCount();
        }

        @Override
        public Object getItem(int position) {
            return wrapped.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return wrapped.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View row = wrapped.getView(position, convertView, parent);
            for (int id : buttonIds) {
                View button = row.findViewById(id);
                if (button != null) {
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            if (actionListener != null) {
                                actionListener.onClick(row, clicked, position);
                            }
                        }
                    });
                }
            }
            return row;
        }
    }
}
