/*
 * Lists the user's messages, opens a message's detail on tap, and deletes all of them after a
 * confirmation dialog. getAllMessages fills the adapter, and its onFinish sets the remove-all
 * button, the empty tip and the unread counter from what was loaded. Tapping an unread message
 * lowers the counter, and onPause hands the counter and a visited flag to the common logic. Two
 * broadcasts drive later changes: "update.message" replaces the matching item, and a dialog-button
 * click from RemoveAllWarningDialog starts the delete.
 */
package com.vallenix.android.uni.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.intent.DialogButtonClickIntent;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.common.util.DateUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.profile.DeleteMessageApi;
import com.vallenix.android.uni.api.profile.GetUserMessagesApi;
import com.vallenix.android.uni.broadcast.intent.UpdateMessageIntent;
import com.vallenix.android.uni.data.profile.UserMessage;
import com.vallenix.android.uni.fragment.dialog.AlertDialogFragment;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.util.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MessagesActivity extends BaseActivity {

    /**
     * Row views bound by Injector and stored as the row's tag, so bindView can reach them without
     * searching the view tree.
     */
    private static class ViewHolder {
        @ViewId(R.id.message_unread)
        private ImageView unreadIcon;
        @ViewId(R.id.message_title)
        private TextView messageTitle;
        @ViewId(R.id.message_time)
        private TextView messageTime;
    }

    /**
     * Adapter for message rows; newView inflates a row and attaches its ViewHolder, and bindView
     * fills it from the UserMessage at that position.
     */
    private static class InnerAdapter extends FbListAdapter<UserMessage> {
        public InnerAdapter(Context context) {
            super(context);
        }
        @Override
        protected int getReuseId() {
            return R.id.view_message_item;
        }

        @Override
        protected View newView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            // The parent is passed for layout parameters only; the view is not attached here
            // because the list view adds it itself.
            View itemView = inflater.inflate(R.layout.view_message_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            Injector.inject(viewHolder, itemView);
            itemView.setTag(viewHolder);
            return itemView;
        }

        @Override
        protected void bindView(int position, View view) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            UserMessage userMessage = getItem(position);
            // status 1 marks an unread message
            viewHolder.unreadIcon.setVisibility(
                    userMessage.getStatus() == 1 ? View.VISIBLE : View.INVISIBLE);
            viewHolder.messageTitle.setText(userMessage.getTitle());
            viewHolder.messageTime.setText(
                    DateUtils.chineseDate(userMessage.getTimestamp()));
        }
    }

    @ViewId(R.id.list_view)
    private ListView listView;
    @ViewId(R.id.checked_right)
    private View removeAllBtn;
    @ViewId(R.id.tip_container)
    private ViewGroup tipContainer;

    private InnerAdapter adapter;
    /**
     * Unread count for this visit: set to the number of status-1 messages after each load and
     * lowered by one for each unread message tapped. For example, 3 unread loaded and one tapped
     * gives 2.
     */
    private int viewedUnreadMessageCount;

    /**
     * Confirmation dialog for removing every message. Cancelling only logs an event; confirming
     * arrives later as a DIALOG_BUTTON_CLICKED broadcast handled in onBroadcast.
     */
    public static class RemoveAllWarningDialog extends AlertDialogFragment {

        @Override
        protected String getTitle() {
            return getString(R.string.message_remove_all_hint);
        }

        @Override
        protected void onCancel() {
            super.onCancel();
            MobclickAgent.onEvent(getActivity(), "cancel_clear_message");
        }
    }

    /**
     * Progress dialog shown while DeleteMessageApi runs.
     */
    public static class MessageRemovingDialog extends ProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.tip_message_removing);
        }
    }

    /**
     * Progress dialog shown while GetUserMessagesApi runs.
     */
    public static class LoadingMessageDialog extends ProgressDialogFragment { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new InnerAdapter(getActivity());
        viewedUnreadMessageCount = 0;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserMessage message = (UserMessage) parent.getItemAtPosition(position);
                // Only status 1 messages lower the counter, and it never goes below 0.
                if (message.getStatus() == 1) {
                    if (viewedUnreadMessageCount > 0) {
                        viewedUnreadMessageCount--;
                    }
                }
                ActivityUtils.toMessageDetail(getActivity(), message);
            }
        });

        // Hidden until a load finishes with at least one message.
        removeAllBtn.setVisibility(View.GONE);
        removeAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getBaseContext(), "notice_delete");
                // Only shows the warning; the delete waits for the confirmation broadcast.
                mContextDelegate.showDialog(RemoveAllWarningDialog.class);
            }
        });

        getAllMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when a message detail is opened, so the common logic
        // receives the counter as it stands then.
        getCommonLogic().setMessagesVisited(true);
        getCommonLogic().setViewedUnreadMessageCount(viewedUnreadMessageCount);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_messages;
    }

    private void getAllMessages() {
        new GetUserMessagesApi() {
            @Override
            protected void onSuccess(List<UserMessage> list) {
                super.onSuccess(list);
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // Set in onFinish rather than onSuccess so the button and the tip follow whatever
                // the adapter holds, whether the request succeeded or not.
                removeAllBtn.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
                if (adapter.getItemCount() == 0) {
                    UIUtils.showEmptyView(tipContainer,
                            getString(R.string.tip_message_empty));
                } else {
                    UIUtils.dismissEmptyView(tipContainer);
                }
                // Recounts from the loaded list, replacing any earlier decrements.
                viewedUnreadMessageCount = getUnreadMessageCount();
            }

            @Override
            protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
                return LoadingMessageDialog.class;
            }
        }.call(getActivity());
    }

    /**
     * Sends the ids of all listed messages in one DeleteMessageApi call, for example 3 rows give
     * an array of 3 ids; with no items nothing is sent.
     */
    private void removeAllMessages() {
        if (adapter != null && adapter.getItemCount() != 0){
            int[] messagesIds = new int[adapter.getItemCount()];
            for (int i = 0; i < adapter.getItemCount(); i++) {
                messagesIds[i] = adapter.getItem(i).getId();
            }
            new DeleteMessageApi(messagesIds) {
                @Override
                protected void onSuccess(Void object) {
                    // The list is cleared only after the server confirms; on failure the items
                    // stay on screen.
                    removeAllBtn.setVisibility(View.GONE);
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    UIUtils.showEmptyView(tipContainer,
                            getString(R.string.tip_message_empty));
                    if (viewedUnreadMessageCount > 0) {
                        viewedUnreadMessageCount = 0; // no more unread
                    }
                }

                @Override
                protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
                    return MessageRemovingDialog.class;
                }
            }.call(getActivity());
        }
    }

    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        // Subscribes this activity to message updates from the detail screen and to dialog button
        // clicks.
        return super.onCreateBroadcastConfig()
                .addConfig("update.message", this)
                .addConfig("DIALOG_BUTTON_CLICKED", this)
                ;
    }

    @Override
    public void onBroadcast(Intent intent) {
        if (intent.getAction().equals("update.message")) {
            UpdateMessageIntent updateMessageIntent = new UpdateMessageIntent(intent);
            try {
                updateMessage(updateMessageIntent.getUserMessage());
            } catch (JsonException e) {
                L.e(this, e);
            }
        } else if (intent.getAction().equals("DIALOG_BUTTON_CLICKED")) {
            DialogButtonClickIntent buttonClickIntent = new DialogButtonClickIntent(intent);
            // Only clicks from RemoveAllWarningDialog in this activity start the delete; clicks
            // from other dialogs go to the base class.
            if (buttonClickIntent.match(getActivity(), RemoveAllWarningDialog.class)) {
                MobclickAgent.onEvent(getBaseContext(), "clear_message");
                removeAllMessages();
                return;
            }
            super.onBroadcast(intent);
        } else {
            super.onBroadcast(intent);
        }
    }

    /**
     * Replaces every item with the same id as the broadcast message and refreshes the list; a null
     * message or an id not in the list changes nothing.
     */
    private void updateMessage(UserMessage message) {
        if (adapter != null && message != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i).getId() == message.getId()) {
                    adapter.setItem(i, message);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Counts items whose status is 1, the same value the row uses for the unread icon.
     */
    private int getUnreadMessageCount() {
        int unreadCount = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i).getStatus() == 1) {
                unreadCount++;
            }
        }
        return unreadCount;
    }
}
