/*
 * Shows one chat message as a colored sender name followed by its content, and copies the content
 * on a double tap. renderMessage picks the name: the teacher prefix plus the teacher name when the
 * sender is the room's teacher, otherwise the cached user name or the numeric id. While attached
 * to a window the view observes UserInfoLogic, and onUserInfoUpdated redraws with the sender's
 * nickname when it arrives. renderMessage must run before any update or click, since both read the
 * stored message.
 */
package com.vallenix.truman.ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.FbToast;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.R;
import com.vallenix.truman.activity.base.VideoActivity;
import com.vallenix.truman.data.Message;
import com.vallenix.truman.data.UserInfo;
import com.vallenix.truman.logic.IUserInfoObserver;
import com.vallenix.truman.logic.UserInfoLogic;

import java.util.List;

/**
 * 消息适配器 Item UI
 */
public class MessageItemView extends FbLinearLayout implements IUserInfoObserver, View.OnClickListener {

    /**
     * Longest gap in milliseconds between two taps that still counts as a double tap.
     */
    private static final long DOUBLE_CLICK_INTERVAL_MAX = 500;// 双击时间间隔

    private static final String LOG_TAG = MessageItemView.class.getName();

    @ViewId(R.id.message_content)
    private TextView messageContentView;

    private String teacherPrefix;

    private long firstClickTime;// 双击判断

    private VideoActivity hostActivity;

    private Message message;

    public MessageItemView(VideoActivity activity) {
        // Uses the activity's base context for the view; the activity itself is kept so the room
        // info can be read.
        super(activity.getBaseContext());
        hostActivity = activity;
        teacherPrefix = getResources().getString(R.string.chat_teacher_prefix);
    }

    // 注册监听用户信息变化
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so a detached row stops receiving user
        // updates.
        UserInfoLogic.getInstance().registerObserver(this);
    }

    // 注销监听用户信息变化
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UserInfoLogic.getInstance().deRegisterObserver(this);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        inflater.inflate(R.layout.adapter_message, this, true);
        Injector.inject(this, this);
        messageContentView.setOnClickListener(this);
    }

    @Override
    public void onUserInfoUpdated(List<UserInfo> userInfos) {
        for (UserInfo userInfo : userInfos) {
            // Only the first matching entry is used, since the loop stops after it.
            if (userInfo.getId() == message.getUserId()) {
                String nickName = userInfo.getNickname();
                boolean isTeacher = hostActivity.getRoomInfo() != null
                        && hostActivity.getRoomInfo().getTeacherId() == message.getUserId();
                // Teacher rows keep their prefixed name, and a null or empty nickname leaves the
                // current text unchanged.
                if (!isTeacher && nickName != null && nickName.length() > 0) {
                    renderMessage(nickName, message.getContent());
                }
                break;
            }
        }
    }

    public void renderMessage(Message message) {
        // 在userInfo中获取用户名称
        this.message = message;
        int userId = message.getUserId();

        // The fallback name is the numeric user id, used when no cached UserInfo exists yet.
        String name = String.valueOf(userId);
        boolean isTeacher = false;
        if (hostActivity.getRoomInfo() != null && hostActivity.getRoomInfo().getTeacherId() == userId) {
            name = teacherPrefix + hostActivity.getRoomInfo().getTeacherName();
            isTeacher = true;
        }
        if (false == isTeacher) {
            UserInfo userInfo = UserInfoLogic.getInstance().getUserInfo(userId);
            if (userInfo != null) {
                name = userInfo.getName();
            }
        }
        renderMessage(name, message.getContent());
    }

    private void renderMessage(String name, String content) {
        SpannableStringBuilder style;
        style = new SpannableStringBuilder(name + "：" + content);
        // Colors the name plus the full-width colon. For example, name "42" and content "hi" give
        // "42：hi" with characters 0 to 3 green. The inclusive end means text inserted right after
        // the colon would take the color too.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_green)), 0, name.length() + 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        messageContentView.setText(style);
    }

    @Override
    public void onClick(View view) {
        long currTime = System.currentTimeMillis();
        // A tap more than 500 ms after the stored time starts a new pair; a closer tap copies. The
        // stored time is not moved on a double tap, so taps at 1000 ms and 1300 ms copy, and
        // another tap at 1450 ms copies again.
        if (currTime - firstClickTime > DOUBLE_CLICK_INTERVAL_MAX) {
            firstClickTime = currTime;
        } else {
            doubleClick();
        }
    }

    private void doubleClick() {
        String content = "";
        if (message != null) {
            content = message.getContent();
        }
        // Nothing is copied or toasted when there is no message or StringUtils.isEmpty reports the
        // content empty.
        if (!StringUtils.isEmpty(content)) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // Places the content on the system clipboard with an empty label.
            clipboard.setPrimaryClip(ClipData.newPlainText("", content));
            FbToast.makeText(getContext(), getContext().getString(R.string.play_message_copy), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
