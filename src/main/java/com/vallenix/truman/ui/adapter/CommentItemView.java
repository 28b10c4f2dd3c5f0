/*
 * Shows one episode comment as a list row: render fills the commenter name, a star score, the
 * creation time and the comment text from an EpisodeComment, and keeps that comment. While the
 * view is attached to a window it is registered with the UserInfoLogic singleton, so
 * onUserInfoUpdated can replace the name once newer user info arrives. Detaching deregisters it.
 * render must run first, because the update handler does nothing until a comment is stored.
 */
package com.vallenix.truman.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.ui.RatingBar;
import com.vallenix.truman.data.EpisodeComment;
import com.vallenix.truman.data.UserInfo;
import com.vallenix.truman.logic.IUserInfoObserver;
import com.vallenix.truman.logic.UserInfoLogic;
import com.vallenix.truman.util.TimeUtils;

import java.util.List;

/**
 * Item of episode comment.
 */
public class CommentItemView extends FbLinearLayout implements IUserInfoObserver {
    @ViewId(R.id.comment_name)
    private TextView nameView;
    @ViewId(R.id.comment_score)
    private RatingBar scoreBar;
    @ViewId(R.id.comment_time)
    private TextView timeView;
    @ViewId(R.id.comment_content)
    private TextView contentView;

    /**
     * Last comment passed to render; onUserInfoUpdated matches incoming users against its user id.
     */
    private EpisodeComment comment;

    public CommentItemView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater,
            AttributeSet attrs) {
        super.init(context, inflater, attrs);
        inflater.inflate(R.layout.adapter_comment, this, true);
        // Binds the @ViewId fields to views in the layout just inflated, so it has to follow the
        // inflate call.
        Injector.inject(this, this);
    }

    /**
     * A null comment leaves both the views and the stored comment as the previous render set them.
     * The half-score bar maps 7 to 3.5 stars.
     */
    public void render(EpisodeComment comment) {
        if (comment != null) {
            this.comment = comment;

            // set name
            nameView.setText(UserInfoLogic.getInstance().getUserName(comment.getUserId()));

            // set score
            // numOfStar = score/2
            scoreBar.setScore((float)(comment.getScore() / 2.0));

            // set time
            timeView.setText(TimeUtils.formatTime(comment.getCreatedTime()));

            // set comment
            if (StringUtils.isEmpty(comment.getComment())) {
                // Empty or missing text collapses the content row instead of leaving a blank gap.
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(comment.getComment());
            }
        }
    }

    @Override
    public void onUserInfoUpdated(List<UserInfo> userInfoList) {
        if (comment != null) {
            for (UserInfo userInfo : userInfoList) {
                // Only the first user whose id equals the comment's user id is used. An empty or
                // null nickname keeps the name that render already set.
                if (userInfo.getId() == comment.getUserId()) {
                    String name = userInfo.getNickname();
                    if (name != null && name.length() > 0) {
                        nameView.setText(name);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration follows the window lifecycle, so only attached views receive user info
        // updates.
        super.onAttachedToWindow();
        // register userinfo observer
        UserInfoLogic.getInstance().registerObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // deregister userinfo observer
        UserInfoLogic.getInstance().deRegisterObserver(this);
    }
}
