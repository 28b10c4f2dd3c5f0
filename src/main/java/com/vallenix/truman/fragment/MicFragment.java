/*
 * Shows a room's mic state: the teacher's name colored by online status, the mic queue count, the
 * user holding the mic, and a short list of queued users. Nothing is drawn until the views are
 * inflated and a RoomInfo has been accepted through onUpdateRoomInfo. Until then, and after
 * onDestroy, render returns without touching any view. It redraws on each start, on each accepted
 * room update, and on each user-info update while started. The user-info observer is registered in
 * onStart and removed in onStop, because the mic holder's name is read from UserInfoLogic.
 */
package com.vallenix.truman.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.R;
import com.vallenix.truman.data.RoomInfo;
import com.vallenix.truman.data.UserInfo;
import com.vallenix.truman.logic.IUserInfoObserver;
import com.vallenix.truman.logic.UserInfoLogic;
import com.vallenix.truman.ui.adapter.MicQueueAdapter;

import java.util.ArrayList;
import java.util.List;

public class MicFragment extends BaseFragment {

    /**
     * Most ids shown in the queue list. The current mic holder counts toward this cap.
     */
    public static final int MIC_QUEUE_MAX_SHOW = 3;
    @ViewId(R.id.mic_student_area)
    protected ViewGroup studentMicArea;
    @ViewId(R.id.mic_teacher_name)
    protected TextView teacherNameView;
    @ViewId(R.id.mic_student_name)
    protected TextView studentMicNameView;
    @ViewId(R.id.mic_count)
    protected TextView micCountView;
    @ViewId(R.id.mic_queue)
    protected ListView micQueueListView;
    protected MicQueueAdapter micQueueAdapter;

    protected RoomInfo roomInfo;
    protected View studentSoundView;
    protected View teacherSoundView;

    private static final String LOG_TAG = MicFragment.class.getName();
    /**
     * Set once afterViewsInflate has run. render and onUpdateRoomInfo do nothing before then.
     */
    private boolean inflated = false;
    /**
     * Set in onDestroy and never cleared, so room and user updates that arrive later are ignored.
     */
    private boolean destroy = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d(LOG_TAG, "onCreate");
    }

    @Override
    protected View innerCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_mic_list, container, false);
    }

    @Override
    protected void afterViewsInflate() {
        super.afterViewsInflate();
        inflated = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        L.d(LOG_TAG, "onStart");
        // Renders the last accepted roomInfo. With none yet, render logs and returns without
        // drawing.
        render();
        UserInfoLogic.getInstance().registerObserver(userInfoObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // User updates that arrive while stopped are not drawn. The render in the next onStart
        // catches up.
        UserInfoLogic.getInstance().deRegisterObserver(userInfoObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy = true;
    }

    /**
     * A null room, or one that arrives before inflation or after destroy, is dropped rather than
     * stored, so the caller must send it again later.
     */
    public void onUpdateRoomInfo(RoomInfo roomInfo) {
        if (roomInfo != null && !destroy && inflated) {
            L.d(LOG_TAG, "onUpdateRoomInfo");
            this.roomInfo = roomInfo;
            render();
        }
    }

    /**
     * Redraws the whole mic area and ignores the list passed in. Names are looked up from
     * UserInfoLogic at render time.
     */
    private IUserInfoObserver userInfoObserver = new IUserInfoObserver() {
        @Override
        public void onUserInfoUpdated(List<UserInfo> users) {
            render();
        }
    };

    protected void render(){
        L.d(LOG_TAG, "render start");
        // All three parts read roomInfo and the injected views, so all three are skipped together.
        if (!destroy && inflated && roomInfo != null) {
            renderMicCount();
            renderTeacherName();
            renderMicQueueArea();
            L.d(LOG_TAG, "render end");
        }
    }

    protected void renderMicCount(){
        // The queue size is formatted into the play_mic_count string resource.
        micCountView.setText(
                String.format(getString(R.string.play_mic_count), roomInfo.getMicQueueSize()));
    }

    private void renderTeacherName() {
        teacherNameView.setText(roomInfo.getTeacherName());
        // Green when the teacher is online, gray when offline.
        if (roomInfo.isTeacherOnline()) {
            teacherNameView.setTextColor(getResources().getColor(R.color.green_default));
        } else {
            teacherNameView.setTextColor(getResources().getColor(R.color.text_gray));
        }
    }

    protected void renderMicQueueArea(){
        // An empty queue hides the whole student area, including the holder's name and the list.
        if (roomInfo.getMicQueueSize() == 0) {
            studentMicArea.setVisibility(View.GONE);
        } else {
            studentMicArea.setVisibility(View.VISIBLE);

            int currMicUserId = roomInfo.getMicCurrUserId();
            // An id of 0 is treated as no current mic holder, so the name view is hidden while the
            // list below still renders.
            if (currMicUserId == 0){
                studentMicNameView.setVisibility(View.GONE);
            }
            else {
                studentMicNameView.setVisibility(View.VISIBLE);
                studentMicNameView
                        .setText(UserInfoLogic.getInstance().getUserName(currMicUserId));
            }

            renderMicQueueList();
        }
    }

    private void renderMicQueueList(){
        if (roomInfo.getMicQueueSize() == 0){
            micQueueListView.setVisibility(View.GONE);
        }
        else {
            micQueueListView.setVisibility(View.VISIBLE);
            // Holder first, then queued users in order, skipping the holder. Example: holder 7
            // with queue [7,3,5,9] gives [7,3,5], and 9 is cut by the cap. Holder 0 with queue
            // [3,5,9,11] gives [3,5,9].
            ArrayList<Integer> micQueueData = new ArrayList<Integer>();
            if (roomInfo.getMicCurrUserId() != 0) {
                micQueueData.add(roomInfo.getMicCurrUserId());
            }
            for (UserInfo user : roomInfo.getMicQueue()) {
                // Skips the holder's own queue entry so the holder appears only once.
                if (user.getId() == roomInfo.getMicCurrUserId()){
                    continue;
                }
                if (micQueueData.size() < MIC_QUEUE_MAX_SHOW){
                    micQueueData.add(user.getId());
                }
                else {
                    break;
                }
            }

            // Created on the first non-empty render and reused afterward. Later renders only swap
            // the items.
            if (micQueueAdapter == null) {
                micQueueAdapter = new MicQueueAdapter(getActivity());
                micQueueListView.setAdapter(micQueueAdapter);
            }
            // The adapter gets ids, not names, and is then notified so the list redraws.
            micQueueAdapter.setItems(micQueueData);
            micQueueAdapter.notifyDataSetChanged();
        }
    }
}
