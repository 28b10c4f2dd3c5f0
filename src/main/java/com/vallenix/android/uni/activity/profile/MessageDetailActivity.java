/*
 * Shows a single message. The title and date appear at once from data passed in the intent, and
 * then the full content is fetched by id and course-set prefix. The message arrives either as a
 * "user_message" JSON extra or as a "notify.message" JSON extra. The notify form switches the left
 * bar button to a close icon and stamps the message with the current time. When the fetch
 * succeeds, the full message replaces the summary, and a message whose status is not yet 0 is
 * marked 0 and broadcast with UpdateMessageIntent.
 */
package com.vallenix.android.uni.activity.profile;

import android.os.Bundle;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.data.NotifyMessage;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.util.DateUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.profile.GetMessageApi;
import com.vallenix.android.uni.broadcast.intent.UpdateMessageIntent;
import com.vallenix.android.uni.data.profile.Message;
import com.vallenix.android.uni.data.profile.UserMessage;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.ui.UniUbbView;

import java.util.List;

public class MessageDetailActivity extends BaseActivity {
    @ViewId(R.id.text_mail_title)
    private TextView titleView;
    @ViewId(R.id.text_date)
    private TextView dateView;
    @ViewId(R.id.checked_left)
    private CheckedTextView btnLeft;
    @ViewId(R.id.ubb_content)
    private UniUbbView contentView;

    /**
     * Summary built from the intent; supplies the id for the fetch and the status that is reset
     * once the message is read.
     */
    private UserMessage userMessage;

    /**
     * Progress dialog shown while GetMessageApi runs, returned from getLoadingDialogClass below.
     */
    public static class LoadingMessageDetailDialog extends ProgressDialogFragment { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When both extras are present, "user_message" wins.
        if (getIntent().hasExtra("user_message")) {
            String json = getIntent().getStringExtra("user_message");
            userMessage = JsonMapper.readValue(json, UserMessage.class);
        } else if (getIntent().hasExtra("notify.message")) {
            btnLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_bar_item_close));
            NotifyMessage message = JsonMapper.readValue(getIntent().getStringExtra("notify.message"), NotifyMessage.class);
            // Only id, title and timestamp are copied from the notification; the title shows now,
            // and the content comes from the fetch.
            userMessage = new UserMessage();
            userMessage.setId(message.getId());
            userMessage.setTitle(message.getTitle());
            userMessage.setTimestamp(System.currentTimeMillis());    //display current date
        }
        L.d("message", JsonMapper.writeValue(userMessage));
        render(userMessage);
        String coursePrefix = null;
        // A prefix in the intent overrides the app's current course set; the configured course
        // set's prefix is used only when the extra is absent or null.
        if (getIntent().hasExtra("course_set_prefix")) {
            coursePrefix = getIntent().getStringExtra("course_set_prefix");
        }
        if (null == coursePrefix) {
            coursePrefix = AppConfig.getInstance().getCourseSet().getPrefix();
        }
        getMessageDetail(userMessage.getId(), coursePrefix);
    }

    private void getMessageDetail(int messageId, String coursePrefix) {
        new GetMessageApi(messageId, coursePrefix) {
            @Override
            protected void onSuccess(List<Message> list) {
                // Only the first message of the result is used; an empty list leaves the summary
                // on screen.
                if (list.size() >= 1) {
                    Message message = list.get(0);
                    if (message != null) {
                        render(message);
                        // mark as read and tell the message list
                        if (userMessage.getStatus() != 0) {
                            userMessage.setStatus(0);
                            mContextDelegate.sendLocalBroadcast(new UpdateMessageIntent(userMessage));
                        }
                    }
                }
            }
            @Override
            protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
                return LoadingMessageDetailDialog.class;
            }
        }.call(getActivity());
    }

    /**
     * Summary render: sets only the title and date and leaves the content view untouched.
     */
    private void render(UserMessage message) {
        titleView.setText(message.getTitle());
        dateView.setText(DateUtils.chineseDate(message.getTimestamp()));
    }

    /**
     * Full render: also draws the content through UniUbbView, using the id of the configured
     * course set.
     */
    private void render(Message message) {
        titleView.setText(message.getTitle());
        dateView.setText(DateUtils.chineseDate(message.getTimestamp()));
        contentView.render(AppConfig.getInstance().getCourseSet().getId(),
                message.getContent());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_detail;
    }
}
