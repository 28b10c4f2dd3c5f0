/*
 * Collects a star rating and a text comment, which may be empty, for one episode and posts them to
 * the server. It then returns the posted comment to the caller as an activity result. onCreate
 * reads the episode id, enables the title bar's confirm view only while the score is nonzero, and
 * keeps a live character counter under the input. Tapping the title bar's right view calls submit.
 * submit shows a progress dialog, sends the doubled score, and on success builds a local
 * EpisodeComment, returns it under KEY_COMMENT and finishes; on failure it only dismisses the
 * dialog.
 */
package com.vallenix.truman.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.ui.RatingBar;
import com.vallenix.android.uni.ui.bar.BackAndFinishBar;
import com.vallenix.truman.api.EpisodeCommentPostApi;
import com.vallenix.truman.data.EpisodeComment;
import com.umeng.analytics.MobclickAgent;

/**
 * 单个视频课的评论。
 */
public class EpisodeCommentActivity extends BaseActivity {
    /**
     * Intent extra holding the episode id; a missing extra reads as 0, which readIntent treats as
     * an invalid launch.
     */
    public static final String KEY_EPISODE_ID = "episode.id";
    /**
     * Result extra under which the created EpisodeComment is handed back;
     * EpisodeCommentListActivity reads it in onActivityResult.
     */
    public static final String KEY_COMMENT = "comment";

    @ViewId(R.id.title_bar)
    BackAndFinishBar titleBar;
    @ViewId(R.id.score_bar)
    RatingBar scoreBar;
    @ViewId(R.id.score_tip)
    TextView scoreTipView;
    @ViewId(R.id.comment_input)
    EditText commentInputView;
    @ViewId(R.id.checked_right_view)
    CheckedTextView titleBarRightView;
    @ViewId(R.id.comment_number)
    TextView commentNumberView;

    private int episodeId;
    /**
     * Read once at creation and stamped onto the locally built comment after a successful post.
     */
    private int currUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent may call finish(), but finish() does not return early, so the rest of
        // onCreate still runs and sets up the views.
        readIntent();

        currUserId = UserLogic.getInstance().getUserIdNotException();

        titleBarRightView.setBackgroundResource(R.drawable.confirm);
        // Starts disabled because the score is reset to 0 below and a zero score is not
        // submittable.
        titleBarRightView.setEnabled(false);

        titleBar.setTitle(R.string.comment_title);

        titleBar.rightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getBaseContext(), "assess_complete_evaluate");
                // The listener sits on titleBar.rightView(), so the zero-score rule is checked
                // again here instead of relying only on the enabled state.
                if (scoreBar.getScore() != 0) {
                    submit();
                }
            }
        });

        scoreBar.setScore(0);
        scoreBar.setOnScoreChanged(new RatingBar.IRatingBarCallbacks() {
            @Override
            public void scoreChanged(float score) {
                // A score of 0 means nothing is rated yet; any other value enables confirm.
                if (score == 0) {
                    titleBarRightView.setEnabled(false);
                } else {
                    titleBarRightView.setEnabled(true);
                }
            }
        });

        commentInputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int currLen = s.toString().length();
                // Shows the length against 140, e.g. "hello" gives "5/140"; the number is only
                // displayed and nothing here limits the input.
                commentNumberView.setText(currLen + "/140");
            }
        });
    }

    private void readIntent() {
        episodeId = getIntent().getIntExtra(KEY_EPISODE_ID, 0);
        if (episodeId == 0) {
            Toast.makeText(getActivity(), R.string.illegal_call, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_episode_comment;
    }

    private void submit() {
        // The server receives twice the bar value, e.g. 3.5 on the bar is posted as 7.0.
        final float score = scoreBar.getScore() * 2;
        final String commentStr = commentInputView.getEditableText().toString();
        // Looked up by class; onFailed dismisses it, and on success it goes away with the
        // finishing activity.
        mContextDelegate.showDialog(SubmitDialog.class);
        new EpisodeCommentPostApi(episodeId, commentStr, score) {
            @Override
            protected void onSuccess(Void data) {
                super.onSuccess(data);
                Toast.makeText(getActivity(), R.string.submit_success, Toast.LENGTH_SHORT).show();

                EpisodeComment comment = new EpisodeComment();
                comment.setEpisodeId(episodeId);
                comment.setUserId(currUserId);
                // The cast truncates, so a posted 7.0 is stored as 7, and a fractional value such
                // as 6.5 becomes 6.
                comment.setScore((int) (score));
                // Device time at success, not a time returned by the server.
                comment.setCreatedTime(System.currentTimeMillis());
                comment.setComment(commentStr);

                Intent intent = new Intent();
                intent.putExtra(KEY_COMMENT, comment);
                // The result must be set before finish() so that the caller receives the comment.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            protected void onFailed(ApiException ex) {
                super.onFailed(ex);
                mContextDelegate.dismissDialog(SubmitDialog.class);
            }
        }.call(getActivity());
    }

    /**
     * Progress dialog shown while the post is in flight, with its message taken from a string
     * resource.
     */
    public static class SubmitDialog extends FbProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.submitting);
        }
    }
}
