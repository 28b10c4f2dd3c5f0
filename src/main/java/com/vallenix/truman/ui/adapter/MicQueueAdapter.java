/*
 * Lists the microphone queue: each item is a user id, shown as its 1-based position followed by
 * the user's name from UserInfoLogic.
 */
package com.vallenix.truman.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.uni.R;
import com.vallenix.truman.logic.UserInfoLogic;

public class MicQueueAdapter extends FbListAdapter<Integer> {

    public MicQueueAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getReuseId() {
        return R.layout.adapter_mic_queue_item;
    }

    @Override
    protected View newView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // Not attached to the parent here; the layout's root must be a TextView because bindView
        // casts it.
        View view = inflater.inflate(R.layout.adapter_mic_queue_item, parent, false);
        return view;
    }

    @Override
    protected void bindView(int position, View view) {
        String name = UserInfoLogic.getInstance().getUserName(getItem(position));
        TextView textView = (TextView) view;
        // Position 0 for a user named A shows "1. A".
        textView.setText(String.format("%d. %s", position + 1, name));
    }
}
