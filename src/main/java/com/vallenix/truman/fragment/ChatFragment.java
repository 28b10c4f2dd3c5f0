/*
 * Keeps a room's chat list in two in-memory lists, all messages and teacher-or-assistant messages,
 * fed by paged history loads through GetMessageListApi and by live messages pushed through
 * onChatMessage. The adapter is pointed at one of the two lists depending on the teacher-only
 * filter, which is shared between instances through the local broadcast
 * "video.chat.filterTeacher". Loading-state UI changes go through a Handler built in
 * afterViewsInflate, so initHandler must run before any loadMoreData call. refreshData bumps
 * requestSeq so responses of earlier requests are dropped. The host activity must be a
 * VideoActivity, since it is cast to one for room info and the pinned message.
 */
package com.vallenix.truman.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.R;
import com.vallenix.truman.activity.base.VideoActivity;
import com.vallenix.truman.api.GetMessageListApi;
import com.vallenix.truman.data.Message;
import com.vallenix.truman.data.RoomInfo;
import com.vallenix.truman.data.UserInfo;
import com.vallenix.truman.logic.IUserInfoObserver;
import com.vallenix.truman.logic.UserInfoLogic;
import com.vallenix.truman.ui.adapter.MessageItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表
 * 
 * state: 维护聊天列表的数据和展示，并监听相关操作
 */
public class ChatFragment extends BaseFragment {
    /**
     * Pinned-message banner; null-checked before use because a layout may not contain it.
     */
    @ViewId(R.id.message_top)
    protected TextView topMessageView;

    @ViewId(R.id.message_list)
    protected ListView listView;

    @ViewId(R.id.message_filter_teacher)
    protected CheckedTextView filterTeacherView;

    @ViewId(R.id.message_load_more_container)
    protected ViewGroup loadMoreContainer;

    @ViewId(R.id.message_loadmore_progress)
    protected ProgressBar loadMoreProgressView;

    @ViewId(R.id.message_loadmore_text)
    protected TextView loadMoreTextView;

    private static final String TAG = "ChatFragment";

    private static final String ARG_ROOM_ID = "roomId";
    private static final String ARG_MESSAGE_ID = "latestMessageId";
    private static final String KEY_FILTER_TEACHER = "filterTeacher";
    /**
     * Page size per request; a page returned shorter than this is treated as the end of history
     * and hides the load-more row.
     */
    private static final int MESSAGE_PAGE_COUNT = 20;
    private static final int MESSAGE_CACHE_MAX_COUNT = 500;
    /**
     * Handler message codes posted by loadMoreData, its callbacks and checkTopMessage, handled in
     * initHandler.
     */
    private static final int MSG_MESSAGE_LOAD_START = 1;
    private static final int MSG_MESSAGE_LOAD_END = 2;
    private static final int MSG_MESSAGE_LOAD_NO_MORE = 3;
    private static final int MSG_NEW_TOP_MESSAGE = 5;

    private InnerAdapter adapter;

    private Handler mHandler;

    private int roomId;
    private int courseId = 100;
    protected RoomInfo roomInfo;
    /**
     * Cursor of the most recent loadMoreData call, first seeded from the room's latest message id.
     */
    private long latestMessageId;
    /**
     * inflated turns true at the end of afterViewsInflate and destroy turns true in onDestroy;
     * together they stop broadcasts, pushes and API callbacks from touching views outside the
     * view's life.
     */
    private boolean inflated = false;
    private boolean destroy = false;

    private boolean filterTeacher = false;

    private Message topMessage;
    /**
     * Both lists keep the oldest message at index 0: history pages are inserted at the front and
     * live messages appended at the end, and teacherMessages holds only the teacher and assistant
     * entries of recentMessages.
     */
    private List<Message> teacherMessages;
    private List<Message> recentMessages;

    private BroadcastReceiver filterReceiver;
    /**
     * Generation counter captured by each request; a response whose captured value no longer
     * matches is ignored.
     */
    private int requestSeq = 0;

    /**
     * Redraws the list when user info changes; registered only between onStart and onStop.
     */
    private IUserInfoObserver userInfoObserver = new IUserInfoObserver() {
        @Override
        public void onUserInfoUpdated(List<UserInfo> infos) {
            L.d(TAG, "onUserInfoUpdated");
            updateMessageList();
        }
    };

    /**
     * The lists are created here so they exist before any callback can add to them.
     */
    public ChatFragment() {
        L.d(TAG, "construct ChatFragmentNew");
        teacherMessages = new ArrayList<Message>();
        recentMessages = new ArrayList<Message>();
    }

    /**
     * Stores the room id and the starting message id as arguments, which onCreate reads back.
     */
    public static ChatFragment newInstance(int roomId, long latestMessageId) {
        L.d(TAG, "newInstance");
        ChatFragment fragment = new ChatFragment();
        Bundle args = newBundle(roomId, latestMessageId);
        fragment.setArguments(args);
        return fragment;
    }

    public static Bundle newBundle(int roomId, long messageId) {
        L.d(TAG, "newBundle");
        Bundle args = new Bundle();
        args.putInt(ARG_ROOM_ID, roomId);
        args.putLong(ARG_MESSAGE_ID, messageId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d(TAG, "onCreate");
        // Without arguments roomId stays 0 until onRoomInfo sets it.
        if (getArguments() != null) {
            roomId = getArguments().getInt(ARG_ROOM_ID);
            latestMessageId = getArguments().getLong(ARG_MESSAGE_ID);
        }
        // May still be null at this point; refreshData reads it again from the activity before
        // loading.
        roomInfo = ((VideoActivity) getActivity()).getRoomInfo();

        // The receiver also gets this fragment's own broadcast, which just sets the same value
        // again. If the views are not ready, the value is only stored, and onStart applies it
        // through filterTeacherChanged.
        IntentFilter filter = new IntentFilter("video.chat.filterTeacher");
        filterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!"video.chat.filterTeacher".equals(intent.getAction())) {
                    return;
                }
                filterTeacher = intent.getBooleanExtra(KEY_FILTER_TEACHER, false);
                if (!destroy && inflated) {
                    filterTeacherChanged(filterTeacher);
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(filterReceiver, filter);
    }

    @Override
    protected View innerCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        L.d(TAG, "innerCreateView");
        return inflater.inflate(R.layout.fragment_chat_list, container, false);
    }

    @Override
    protected void afterViewsInflate() {
        super.afterViewsInflate();
        L.d(TAG, "afterViewsInflate");

        adapter = new InnerAdapter(getActivity());
        listView.setAdapter(adapter);

        // Hidden until a pinned message is found and rendered.
        if (null != topMessageView) {
            topMessageView.setVisibility(View.GONE) ;
        }
        listView.setVisibility(View.VISIBLE);

        // Taps while the progress bar is showing are ignored, so only one page request runs from
        // this row at a time.
        loadMoreContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadMoreProgressView.getVisibility() == View.VISIBLE) {
                    return;
                }

                // The oldest loaded message of the full list serves as the paging cursor, whatever
                // the filter. -1 is passed when nothing is loaded.
                if (recentMessages.size() > 0) {
                    Message message = recentMessages.get(0);
                    if (message != null) {
                        loadMoreData(message.getId(),false);
                    }
                } else {
                    loadMoreData(-1, false);
                }
            }
        });
        // Flips the filter locally, then broadcasts the new value so other chat fragments follow.
        // The analytics event is sent only when the filter is switched off.
        filterTeacherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterTeacher = !filterTeacher;
                filterTeacherView.toggle();
                filterTeacherChanged(filterTeacher);

                if (!filterTeacher) {
                    MobclickAgent.onEvent(getActivity(), "chat_filterTeacher");
                }
                Intent intent = new Intent("video.chat.filterTeacher");
                intent.putExtra(KEY_FILTER_TEACHER, filterTeacher);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
            }
        });
        // initHandler must come before refreshData, because loadMoreData posts to mHandler.
        inflated = true;
        initHandler();
        refreshData();
    }

    @Override
    public void onStart() {
        super.onStart();
        UserInfoLogic.getInstance().registerObserver(userInfoObserver);

        // Re-applies a filter value that may have arrived by broadcast while the fragment was
        // stopped.
        filterTeacherChanged(filterTeacher);
    }

    @Override
    public void onStop() {
        super.onStop();
        UserInfoLogic.getInstance().deRegisterObserver(userInfoObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy = true;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(filterReceiver);
    }

    /**
     * A live message is appended to the stored lists and reaches the adapter only if the current
     * filter shows it. For example, a student message pushed while the filter is on goes only into
     * recentMessages and appears once the filter is switched off, because the adapter is then
     * given recentMessages.
     */
    public void onChatMessage(Message message) {
        L.d(TAG, "onChatMessage");
        if (destroy || !inflated || roomInfo == null) {
            return ;
        }
        checkTopMessage(message);
        boolean isTeacherMsg = roomInfo.isTeacher(message.getUserId()) || roomInfo.isAssistant(message.getUserId());

        if (isTeacherMsg) {
            teacherMessages.add(message);
        }
        recentMessages.add(message);
        if (!filterTeacher || isTeacherMsg) {
            adapter.appendItem(message);
            updateMessageList();
        }
    }

    /**
     * A null room is ignored; otherwise the room id is replaced, the online count is redrawn and
     * the list is reloaded from scratch.
     */
    public void onRoomInfo(RoomInfo roomInfo){
        L.d(TAG, "onRoomInfo");
        if (destroy || !inflated || roomInfo == null) {
            return ;
        }
        this.roomInfo = roomInfo;
        roomId = this.roomInfo.getRoomId();
        renderOnlineNumber();
        refreshData();
    }

    public void onOnlineCountChange() {
        renderOnlineNumber();
    }


    /**
     * Swaps which list backs the adapter, keeping the checkbox in step with the flag.
     */
    private void filterTeacherChanged(boolean isChecked) {
        filterTeacher = isChecked;
        filterTeacherView.setChecked(isChecked);
        if (isChecked) {
            adapter.setItems(teacherMessages);
        }
        else {
            adapter.setItems(recentMessages);
        }
        updateMessageList();
    }

    /**
     * Shows the empty tip when the adapter has no items, otherwise removes it, then redraws the
     * list.
     */
    private void updateMessageList() {
        if (adapter.getItemCount() == 0) {
            showEmptyView(getString(R.string.chat_not_content_tip), false);
        } else {
            dismissEmptyView();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts a new generation: earlier in-flight responses are discarded, the lists and pinned
     * message are cleared, and the newest page is loaded with scroll-to-bottom. If the activity
     * has no room info, nothing is requested and the empty tip stays.
     */
    protected void refreshData() {
        requestSeq++;
        clearMessages();
        updateMessageList();
        renderTopMessage();
        roomInfo = ((VideoActivity) getActivity()).getRoomInfo();
        if (roomInfo != null) {
            latestMessageId = roomInfo.getLatestMessageId();
            loadMoreData(latestMessageId, true);
        }
    }

    /**
     * messageId is the paging cursor (-1 when nothing is loaded), and goToEnd is carried through
     * to the end-of-load handler message to choose the scroll position.
     */
    protected void loadMoreData(long messageId, final boolean goToEnd) {
        if (roomInfo != null) {
            latestMessageId = messageId;
            L.d(TAG, String.format("refreshData roomId:%d latestMessageId:%d ", roomInfo.getRoomId(), messageId));
            mHandler.sendEmptyMessage(MSG_MESSAGE_LOAD_START);
            final int seq = requestSeq;

            new GetMessageListApi(courseId, roomId, messageId, MESSAGE_PAGE_COUNT) {
                @Override
                protected void onSuccess(List<Message> messages) {
                    super.onSuccess(messages);
                    // Drops responses that arrive after onDestroy or after a newer refreshData.
                    if (destroy || seq != requestSeq) {
                        return;
                    }
                    // For example, if 20 are requested and 13 come back, the load-more row is
                    // hidden. This is posted before onFinish's LOAD_END, which does not show the
                    // row again.
                    if (messages == null || messages.size() < MESSAGE_PAGE_COUNT) {
                        mHandler.sendEmptyMessage(MSG_MESSAGE_LOAD_NO_MORE);
                    }

                    if (messages != null) {
                        List<Message> tmpMessageList = new ArrayList<Message>();
                        // Inserting each message at index 0 reverses the page order, so the lists
                        // end up oldest-first only if the page arrives newest-first.
                        for (Message message : messages) {
                            // History can only pin a message while none is pinned yet, so an
                            // existing pin is not replaced by older messages.
                            if (topMessage == null) {
                                checkTopMessage(message);
                            }
                            boolean isTeacherMsg = roomInfo.isTeacher(message.getUserId())
                                || roomInfo.isAssistant(message.getUserId());
                            if (isTeacherMsg) {
                                teacherMessages.add(0, message);
                            } 
                            recentMessages.add(0, message);
                            // Filtered-out messages are still stored, just not handed to the
                            // adapter.
                            if (filterTeacher && !isTeacherMsg) {
                                continue;
                            }

                            // The adapter is given one message per call, reusing a single one-item
                            // list.
                            tmpMessageList.clear();
                            tmpMessageList.add(message);
                            adapter.insertItems(tmpMessageList);
                        }
                        updateMessageList();
                    }

                }

                @Override
                protected void onFinish() {
                    super.onFinish();
                    // Only the current request clears the loading state; goToEnd travels as the
                    // message object.
                    if (!destroy && seq == requestSeq) {
                        mHandler.sendMessage(android.os.Message.obtain(mHandler, MSG_MESSAGE_LOAD_END, goToEnd));
                    }
                }
            }.call(getFbActivity());
        }
    }

    /**
     * Does nothing here; subclasses override it to show the count.
     */
    protected void renderOnlineNumber() {

    }

    /**
     * Returns true and posts a banner redraw when the message is of the pinned type.
     */
    private boolean checkTopMessage(Message message) {
        // 消息类型 1 为置顶消息
        if (1 == message.getMessageType()) {
            topMessage = message;
            ((VideoActivity) getActivity()).setTopMessage(topMessage);
            mHandler.sendEmptyMessage(MSG_NEW_TOP_MESSAGE);
            return true;
        }
        return false;
    }

    private void renderTopMessage() {
        if (!destroy && inflated && topMessageView != null) {
            if (topMessage != null) {
                topMessageView.setVisibility(View.VISIBLE);
                // Only the room teacher's id counts as teacher; any other author is labeled
                // assistant and named through UserInfoLogic. The text is the formatted role label,
                // then the name, a colon and the content.
                boolean isTeacher = topMessage.getUserId() == roomInfo.getTeacherId() ? true : false;
                String roleStr = isTeacher ? getString(R.string.user_role_teacher) : getString(R.string.user_role_assistant);
                String name = isTeacher ? roomInfo.getTeacherName() : UserInfoLogic.getInstance().getUserName(topMessage.getUserId());
                topMessageView.setText(String.format(getString(R.string.chat_role), roleStr) + name + getString(R.string.colon_zh) + topMessage.getContent());
            } else {
                topMessageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The Handler binds to the looper of the thread running afterViewsInflate, so view updates
     * posted from API callbacks run there. Returning false lets the Handler go on to its own
     * handleMessage.
     */
    private void initHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(android.os.Message msg) {
                switch (msg.what) {
                case MSG_MESSAGE_LOAD_START:
                    loadMoreContainer.setVisibility(View.VISIBLE);
                    loadMoreProgressView.setVisibility(View.VISIBLE);
                    loadMoreTextView.setText(R.string.loading);

                    break;
                case MSG_MESSAGE_LOAD_END:
                    // Set from loadMoreData's goToEnd, so it is never null here.
                    boolean goToEnd = (Boolean)msg.obj;

                    loadMoreProgressView.setVisibility(View.GONE);
                    loadMoreTextView.setText(R.string.chat_message_load_more);

                    updateMessageList();

                    // 刷新时滚到底部，加载更早的消息时回到顶部
                    if (goToEnd) {
                        // For example, with 20 items loaded the selection goes to position 19.
                        listView.setSelection(adapter.getCount() - 1);
                    } else {
                        listView.setSelection(0);
                    }
                    break;
                case MSG_MESSAGE_LOAD_NO_MORE:
                    // The row stays hidden until the next load posts LOAD_START.
                    loadMoreContainer.setVisibility(View.GONE);
                    break;
                case MSG_NEW_TOP_MESSAGE:
                    renderTopMessage();
                    break;
                default:
                    break;
                }
                return false;
            }
        });
    }

    /**
     * Rows are not selectable, and each one is a MessageItemView that renders one message.
     */
    protected class InnerAdapter extends FbListAdapter<Message> {

        public InnerAdapter(Context context) {
            super(context);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        protected View newView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            return new MessageItemView((VideoActivity) getActivity());
        }

        @Override
        protected void bindView(int position, View view) {
            final MessageItemView itemView = (MessageItemView) view;
            Message message = getItem(position);
            itemView.renderMessage(message);
        }

        @Override
        protected int getReuseId() {
            return R.id.adapter_message;
        }
    }

    /**
     * Resets both lists, the pinned message and the adapter, leaving the list empty for a fresh
     * load.
     */
    private void clearMessages(){
        teacherMessages.clear();
        recentMessages.clear();
        topMessage = null ;
        adapter.clear();
    }

}
