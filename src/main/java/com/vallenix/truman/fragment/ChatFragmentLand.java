/*
 * Landscape variant of the chat list: it inflates its own layout, shows the room's online user
 * count, and places the empty tip inside the message list container.
 */
package com.vallenix.truman.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;

public class ChatFragmentLand extends ChatFragment {

    @ViewId(R.id.message_list_container)
    protected ViewGroup messageListContainer;

    @ViewId(R.id.message_online_count)
    protected TextView onlineNumberView;

    @Override
    protected View innerCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_list_land, container, false);
    }

    /**
     * Does nothing until room info is known; the count is formatted into the online-count string.
     */
    @Override
    protected void renderOnlineNumber() {
        if (roomInfo != null) {
            onlineNumberView.setText(getString(R.string.chat_room_chat_online_num, roomInfo.getOnlineUserCount()));
        }
    }

    /**
     * The empty tip is drawn inside messageListContainer through UIUtils.
     */
    @Override
    protected void showEmptyView(CharSequence emptyTip, boolean hasIcon) {
        UIUtils.showEmptyView(messageListContainer, emptyTip, hasIcon);
    }

    @Override
    protected void dismissEmptyView() {
        UIUtils.dismissEmptyView(messageListContainer);
    }
}
