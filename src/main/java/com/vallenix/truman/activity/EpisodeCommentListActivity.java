/*
 * Shows all comments on one episode as a paged list, plus the user's own comment or an entry to
 * write one when the caller allows commenting. onCreate reads the episode id and the canComment
 * flag, starts the first page load and, if allowed, looks up the user's own comment. Each page
 * result is appended to InnerAdapter and advances the page counter; load-more is re-armed only
 * when a full page arrives. The own-comment lookup ends by posting a Handler message that calls
 * renderMyComment. A comment returned from EpisodeCommentActivity is rendered the same way and
 * fills the slot directly.
 */
package com.vallenix.truman.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.common.ui.loadmore.ListViewWithLoadMore;
import com.vallenix.android.common.ui.loadmore.OnLoadMoreListener;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.constant.RequestConst;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.ui.bar.BackBar;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.api.EpisodeCommentListApi;
import com.vallenix.truman.api.EpisodeCommentMineApi;
import com.vallenix.truman.data.EpisodeComment;
import com.vallenix.truman.data.EpisodeCommentList;
import com.vallenix.truman.ui.adapter.CommentItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 单个视频课的全部评论列表。
 */
public class EpisodeCommentListActivity extends BaseActivity implements Handler.Callback {
    private static final int REQUEST_CODE_COMMENT = 0x01;

    /**
     * Sent from loadMyComment's onFinish so that handleMessage can render the own-comment area.
     */
    private static final int MSG_LOAD_MY_COMMENT_END = 0x01;
    /**
     * Request size, and also the test for more data: a page shorter than this means the last page
     * was reached.
     */
    public static final int PAGE_SIZE = 50;
    private Handler mHandler;

    public static final String KEY_EPISODE_ID = "episode.id";
    public static final String KEY_CAN_COMMENT = "comment.able";

    @ViewId(R.id.title_bar)
    BackBar titleBar;
    @ViewId(R.id.comment_mine_container)
    private ViewGroup commentMineContainer;
    @ViewId(R.id.comment_mine)
    private View commentMineView;
    @ViewId(R.id.comment_input)
    private View commentInputView;
    @ViewId(R.id.comment_list)
    private ListViewWithLoadMore commentListView;
    @ViewId(R.id.comment_list_container)
    private ViewGroup commentListContainer;

    private InnerAdapter adapter;
    private int episodeId;

    private int currUid;

    private boolean canComment;
    /**
     * Next page index to request; starts at 0 and advances only after a successful load.
     */
    private int page = 0;

    /**
     * Null until a comment is found or posted; a 404 lookup leaves it null, which makes
     * renderMyComment show the input entry.
     */
    private EpisodeComment myComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        // Created during onCreate with this activity as callback, so handleMessage runs on the
        // thread that ran onCreate.
        mHandler = new Handler(this);

        currUid = UserLogic.getInstance().getUserIdNotException();

        titleBar.setTitle(R.string.comment_list_title_default);

        // Both start hidden so that neither shows before the own-comment lookup decides which one
        // applies.
        commentMineView.setVisibility(View.GONE);
        commentInputView.setVisibility(View.GONE);

        adapter = new InnerAdapter(getBaseContext());
        adapter.setItems(new ArrayList<EpisodeComment>());

        commentListView.setAdapter(adapter);

        commentInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getBaseContext(), "replay_lecture_assess_evaluate");
                ActivityUtils.toEpisodeComment(getActivity(), episodeId);
            }
        });

        // The list loads whether or not commenting is allowed; only the own-comment lookup depends
        // on canComment.
        loadNextComment();
        if (canComment) {
            loadMyComment();
        } else {
            commentMineView.setVisibility(View.GONE);
            commentInputView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts a result only for RequestConst.COMMENT_SEND with RESULT_OK; any other code or a
        // cancel leaves the current state untouched.
        if (RequestConst.COMMENT_SEND == requestCode
                && Activity.RESULT_OK == resultCode) {
            // Replaces whatever the lookup found with the newly posted comment, so the input entry
            // is swapped for that comment.
            myComment = data.getParcelableExtra(EpisodeCommentActivity.KEY_COMMENT);
            renderMyComment();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case MSG_LOAD_MY_COMMENT_END:
                renderMyComment();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Shows exactly one of the two areas: the input entry when myComment is null, otherwise the
     * rendered comment.
     */
    private void renderMyComment() {
        if (myComment == null) {
            commentMineView.setVisibility(View.GONE);
            commentInputView.setVisibility(View.VISIBLE);
        } else {
            CommentItemView itemView = new CommentItemView(getActivity());
            itemView.render(myComment);
            // Clearing first makes repeated renders, such as after the lookup and then after
            // posting, replace the item instead of stacking it.
            commentMineContainer.removeAllViews();
            commentMineContainer.addView(itemView);
            commentMineView.setVisibility(View.VISIBLE);
            commentInputView.setVisibility(View.GONE);
        }
    }

    private void loadMyComment() {
        new EpisodeCommentMineApi(episodeId) {
            @Override
            protected void onSuccess(EpisodeComment data) {
                super.onSuccess(data);
                // Only stores the result; the view is updated when onFinish posts the end message.
                myComment = data;
            }

            @Override
            protected boolean onHttpStatusException(HttpStatusException ex) {
                // 如果尚未评论
                boolean doNotComment = (404 == ex.getStatusCode());
                // A 404 means the user has not commented yet and is reported as handled, so it
                // skips the base error handling and myComment stays null; other statuses go to the
                // base class.
                boolean handld = true;
                if (!doNotComment) {
                    handld = super.onHttpStatusException(ex);
                }

                return handld;
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // Rendering goes through the handler from onFinish, so it runs once the request
                // completes, with myComment holding what onSuccess stored or still null.
                mHandler.sendEmptyMessage(MSG_LOAD_MY_COMMENT_END);
            }
        }.call(this);
    }

    private void loadNextComment() {
        // Marks the list busy; the flag is cleared in onSuccess.
        commentListView.setLoading(true);
        new EpisodeCommentListApi(episodeId, page, PAGE_SIZE) {
            @Override
            protected void onSuccess(EpisodeCommentList data) {
                super.onSuccess(data);
                commentListView.setLoading(false);
                // With PAGE_SIZE 50, a page of 50 items sets a listener that fetches the next
                // page. A page of 30 items, or a null list, hides load-more.
                if (data.getList() == null || data.getList().size() < PAGE_SIZE) {
                    commentListView.hideLoadMore();
                } else {
                    commentListView.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            loadNextComment();
                        }
                    });
                }
                // The title shows the server's total count, which still includes the user's own
                // comment even when that comment is filtered out below.
                titleBar.setTitle(getString(R.string.comment_list_title, data.getPageInfo().getTotalItem()));

                page += 1;

                if (canComment) {
                    // 过滤自己的评论
                    if (data.getList() != null) {
                        for (EpisodeComment comment : data.getList()) {
                            // Drops the current user's entry because the own-comment area already
                            // shows it. The loop breaks right after remove, so it never keeps
                            // iterating a list it just changed, and at most one entry per page is
                            // removed.
                            if (comment.getUserId() == currUid) {
                                data.getList().remove(comment);
                                break;
                            }
                        }
                        adapter.appendItems(data.getList());
                    }
                    // Called even when the list is null, so an empty first page still switches to
                    // the empty view.
                    renderCommentList();
                } else {
                    if (data.getList() != null) {
                        adapter.appendItems(data.getList());
                    }
                    renderCommentList();
                }
            }

            @Override
            protected void onFailed(ApiException ex) {
                super.onFailed(ex);
                // Failure hides load-more and leaves page unchanged, so the list offers no further
                // fetch.
                commentListView.hideLoadMore();
            }
        }.call(getActivity());
    }

    private void renderCommentList() {
        // Counts all items appended so far, not just this page, so the empty view appears only
        // when nothing at all has loaded.
        if (adapter.getItemCount() == 0) {
            commentListView.setVisibility(View.GONE);
            UIUtils.showEmptyView(commentListContainer, getString(R.string.comment_list_empty_tip));
        } else {
            UIUtils.dismissEmptyView(commentListContainer);
            commentListView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_episode_comment_list;
    }

    private void readIntent() {
        episodeId = getIntent().getIntExtra(KEY_EPISODE_ID, 0);
        if (episodeId == 0) {
            Toast.makeText(this, R.string.illegal_call, Toast.LENGTH_SHORT).show();
            finish();
        }

        // Defaults to false, in which case the own-comment lookup is skipped and both own-comment
        // views stay hidden.
        canComment = getIntent().getBooleanExtra(KEY_CAN_COMMENT, false);
    }

    /**
     * Renders each EpisodeComment with a CommentItemView; items come from appendItems in
     * loadNextComment.
     */
    public class InnerAdapter extends FbListAdapter<EpisodeComment> {

        @Override
        protected View newView(LayoutInflater inflater, View view, ViewGroup viewGroup) {
            // Ignores the inflater and the passed view and builds a fresh CommentItemView, which
            // bindView then casts back and fills.
            return new CommentItemView(getBaseContext());
        }

        @Override
        protected void bindView(int position, View view) {
            CommentItemView itemView = (CommentItemView) view;
            EpisodeComment data = getItem(position);

            itemView.render(data);
        }

        @Override
        protected int getReuseId() {
            return R.layout.adapter_comment;
        }

        public InnerAdapter(Context context) {
            super(context);
        }
    }
}
