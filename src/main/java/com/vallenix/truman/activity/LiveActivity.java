/*
 * Runs a live lecture screen on top of VideoActivity. It builds a Live engine and enters the room
 * on a background AsyncTask, passing the episode ticket with the "sess" cookie attached, and tears
 * the engine down on destroy or when the phone becomes busy. A self-reposting handler message (58,
 * every 500 ms) keeps the elapsed or countdown clock current, and message 11 starts it. The user's
 * mic status in roomInfo drives the mic icons and the queue tips, and toggleMic applies for or
 * revokes the mic. Broadcasts from the error and quit dialogs close the activity, and an end-class
 * engine callback opens the episode comment screen.
 */
package com.vallenix.truman.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.intent.DialogButtonClickIntent;
import com.vallenix.android.common.fragment.dialog.FbAlertDialogFragment;
import com.vallenix.android.common.network.http.FbCookieStore;
import com.vallenix.android.common.ui.FbToast;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.activity.base.VideoActivity;
import com.vallenix.truman.data.RoomInfo;
import com.vallenix.truman.data.Ticket;
import com.vallenix.truman.engine.Callback;
import com.vallenix.truman.engine.Live;
import com.vallenix.truman.engine.Registry;
import com.vallenix.truman.fragment.dialog.ProgressDialogFragment;
import com.vallenix.truman.util.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * 负责直播课程播放的Activity.
 *
 */
public class LiveActivity extends VideoActivity {
	private static final String TAG = "LiveActivity"; // log_tag.
	/**
	 * Static, but filled by the instance initializer below, so the same six keys are put again
	 * each time an activity is constructed and the map never grows past six entries.
	 */
	private static HashMap<Integer, Integer> MIC_STATUS_DRAWABLE_MAP = new HashMap<Integer, Integer>();
	private TextView liveTimeText;
	@ViewId(R.id.live_mic_land)
	private ImageView micIconLand;
	private ImageView micIconPort;
	@ViewId(R.id.chat_send_btn)
	private View chatSendBtn;

	private Registry contextRegistry = null;
	private LiveTask liveTask = null;
	private Live live = null;
	private boolean isClassStarted = false; // 是否已经上课
	/**
	 * Despite the name, true after applyMic returned a positive value and set back to false by a
	 * revoke; toggleMic uses it to choose between applying and revoking.
	 */
	private boolean isMicIdle = false; // 是否申请了上麦
	/**
	 * Lets renderMicTip react only when the status changes, not on every mic render.
	 */
	private int lastMicStatus = RoomInfo.MIC_STATUS_IDLE; // 上一次显示提示时的上麦状态
	// 上麦状态 -> 麦克风图标
	{
		// APPLY and APPLIED share one icon, and QUEUE_CLOSE and UNAVAILABILITY share one, although
		// renderMicIcon hides both icons for the last two.
		MIC_STATUS_DRAWABLE_MAP.put(RoomInfo.MIC_STATUS_IDLE, R.drawable.mic_idle);
		MIC_STATUS_DRAWABLE_MAP.put(RoomInfo.MIC_STATUS_APPLY, R.drawable.mic_apply);
		MIC_STATUS_DRAWABLE_MAP.put(RoomInfo.MIC_STATUS_APPLIED, R.drawable.mic_apply);
		MIC_STATUS_DRAWABLE_MAP.put(RoomInfo.MIC_STATUS_APPROVED, R.drawable.mic_approved);
		MIC_STATUS_DRAWABLE_MAP.put(RoomInfo.MIC_STATUS_QUEUE_CLOSE, R.drawable.mic_unavailable);
		MIC_STATUS_DRAWABLE_MAP.put(RoomInfo.MIC_STATUS_UNAVAILABILITY, R.drawable.mic_unavailable);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(getActivity(), "live");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(getActivity(), "live_resume");
	}

	@Override
	public void onDestroy() {
		// Stops the clock ticks before the engine is disposed, then lets the base class finish its
		// own teardown.
		closeSyncLiveTime();
		destroyPlay();
		super.onDestroy();
	}

	@Override
	public BroadcastConfig onCreateBroadcastConfig() {
		return super.onCreateBroadcastConfig().addConfig(
				"DIALOG_BUTTON_CLICKED", this);
	}

	@Override
	public void onBroadcast(Intent intent) {
		// Set when this class handles the broadcast; other actions and dialogs it does not
		// recognise are passed on to super.onBroadcast.
		boolean stop = false;
		if (intent.getAction().equals("DIALOG_BUTTON_CLICKED")) {
			stop = true;
			DialogButtonClickIntent broadcastIntent =
					new DialogButtonClickIntent(intent);
			if (broadcastIntent.match(this, AuthErrorAlertDialog.class)) {
				finish();
			}
			else if (broadcastIntent.match(this, ServerErrorAlertDialog.class)) {
				finish();
			}
			else if(broadcastIntent.match(this, NetworkErrorAlertDialog.class)) {
				finish();
			}
			else if(broadcastIntent.match(this, KickedErrorAlertDialog.class)) {
				finish();
			}
			else if(broadcastIntent.match(this, QuitRoomAlertDialog.class)) {
				// Only the quit confirmation records an analytics event before closing; every
				// other matched dialog just finishes.
				MobclickAgent.onEvent(getActivity(), "live_lecture_exit");
				finish();
			}
			else if (broadcastIntent.match(this, ClassNotStartDialog.class)) {
				finish();
			}
			else {
				stop = false;
			}
		}
		if (!stop) {
			super.onBroadcast(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving asks for confirmation only once class has started; before that, or with no room
		// info yet, back behaves normally.
		if(roomInfo != null && roomInfo.isClassStart()) {
			mContextDelegate.showDialog(QuitRoomAlertDialog.class);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void initView() {
		// Because the layout is inflated with attachToRoot true, the call returns bottomBar
		// itself, so the lookups below search the whole bar.
		View bottomView = getLayoutInflater().inflate(R.layout.play_live_bottom_bar, bottomBar, true);
		this.liveTimeText = (TextView) bottomView.findViewById(R.id.live_time); // 直播过程已进行的时间
		this.pageIndexView = (TextView) bottomView.findViewById(R.id.live_page_index);
		this.fullScreenBtn = bottomView.findViewById(R.id.live_to_land); // 全屏按钮
		this.micIconPort = (ImageView) this.chatInputArea.findViewById(R.id.chat_mic_port);
		View.OnClickListener onMicClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleMic();
			}
		};
		this.micIconLand.setOnClickListener(onMicClickListener);
		this.micIconPort.setOnClickListener(onMicClickListener);
		// Keeps the send button enabled only while the input holds at least one character.
		this.chatInputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				if(text.length() > 0) {
					chatSendBtn.setEnabled(true);
				}
				else {
					chatSendBtn.setEnabled(false);
				}
			}
		});
		this.chatSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(getActivity(), "live_lecture_discuss");
				String inputMessage =
						chatInputView.getEditableText().toString();
				// The handler checks again for empty text; if the engine is null, the message is
				// neither sent nor cleared.
				if(StringUtils.isEmpty(inputMessage)) {
					FbToast.makeText(getActivity(), R.string.chat_input_empty_tip, Toast.LENGTH_SHORT).show();
					chatInputView.requestFocus();
				}
				else if(live != null) {
					live.sendChatMessage(inputMessage);
					chatInputView.setText("");
				}
			}
		});
		super.initView();
	}

	@Override
	protected void renderPort() {
		super.renderPort();
		MobclickAgent.onEvent(getActivity(), "live_lecture_vertical");
		chatInputArea.setVisibility(View.VISIBLE);
		this.renderMicIcon();
	}

	@Override
	protected void renderLand() {
		super.renderLand();
		MobclickAgent.onEvent(getActivity(), "live_lecture_cross");
		// Closes the soft keyboard before the input area is hidden, so it cannot stay open with no
		// field visible.
		hideKeyboard();
		chatInputArea.setVisibility(View.GONE);
		this.renderMicIcon();
		portGuideView.setVisibility(View.GONE);
	}

	@Override
	protected void renderMic() {
		super.renderMic();
		this.renderMicIcon();
		renderMicTip();
	}

	@Override
	protected void onRoomInfo(RoomInfo roomInfo) {
		super.onRoomInfo(roomInfo);
		// The portrait guide shows once, in portrait with the mic queue open; the pref flag is set
		// on that first showing, and later room updates hide it.
		if(isPortrait(this.currOrientation) && !roomInfo.isMicQueueClosed()) {
			if(!this.getDataSource().getPrefStore().isTipShowed("guide.play.port")) {
				portGuideView.setVisibility(View.VISIBLE);
				this.getDataSource().getPrefStore().setTipShowed("guide.play.port");
			}
			else {
				portGuideView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only acts while the engine exists and the mic queue is open. If no user is logged in, userID stays 0 and that 0 is
	 * what revokeMic receives.
	 */
	private void toggleMic() {
		if(this.live != null && !roomInfo.isMicQueueClosed()) {
			int userID = 0;
			try {
				userID = UserLogic.getInstance().getUserId();
			} catch (NotLoginException e) {
				e.printStackTrace();
			}
			// A revoke always clears the flag, but an apply sets it only when applyMic returns a
			// value above 0, so a failed apply can be tried again.
			if(this.isMicIdle) {
				this.live.revokeMic(userID);
				this.isMicIdle = false;
			}
			else {
				MobclickAgent.onEvent(getActivity(), "live_lecture_mirophone");
				int succ = this.live.applyMic();
				if(succ > 0) {
					this.isMicIdle = true;
				}
			}
			// Refreshes the icons at once, though the image comes from roomInfo's mic status, not
			// from isMicIdle.
			this.renderMicIcon();
		}
	}

	/**
	 * Hides both icons when the mic is unavailable. Otherwise it shows only the icon for the
	 * current orientation, but sets the image on both so a rotation already has the right picture.
	 */
	private void renderMicIcon() {
		if(this.isMicUnavailable()) {
			this.micIconLand.setVisibility(View.GONE);
			this.micIconPort.setVisibility(View.GONE);
		}
		else {
			if(this.isPortrait()) {
				this.micIconPort.setVisibility(View.VISIBLE);
				this.micIconLand.setVisibility(View.GONE);
			}
			else {
				this.micIconLand.setVisibility(View.VISIBLE);
				this.micIconPort.setVisibility(View.GONE);
			}
			this.micIconLand.setImageResource(MIC_STATUS_DRAWABLE_MAP
					.get(roomInfo.getMyMicStatus()));
			this.micIconPort.setImageResource(MIC_STATUS_DRAWABLE_MAP
					.get(roomInfo.getMyMicStatus()));
		}
	}

	private boolean isMicUnavailable() {
		// A null roomInfo counts as unavailable, which keeps renderMicIcon from reading the status
		// of a missing room.
		return (this.roomInfo == null ||
				RoomInfo.MIC_STATUS_QUEUE_CLOSE == roomInfo.getMyMicStatus()||
				RoomInfo.MIC_STATUS_UNAVAILABILITY == roomInfo.getMyMicStatus());
	}

	private void renderMicTip() {
		// Example: two renders in a row with APPLIED show the queue tip only once, because the
		// second render finds the status equal to lastMicStatus.
		if(roomInfo.getMyMicStatus() != lastMicStatus) {
			switch(roomInfo.getMyMicStatus()) {
			case RoomInfo.MIC_STATUS_APPLIED:
				this.tipImgView.setImageResource(R.drawable.mic_queue_default);
				this.tipTextView.setText(R.string.play_mic_apply);
				this.showDelayHideTip();
				break;
			case RoomInfo.MIC_STATUS_APPROVED:
				MobclickAgent.onEvent(getActivity(), "live_lecture_speak");
				this.tipImgView.setImageResource(R.drawable.mic_queue_alarm);
				this.tipTextView.setText(R.string.play_mic_approved);
				showTip();
				// Two seconds after the approval alarm, message 55 in handleMessage swaps the tip
				// to the speak prompt.
				this.mHandler.sendEmptyMessageDelayed(55, 2000);
				break;
			case RoomInfo.MIC_STATUS_IDLE:
			case RoomInfo.MIC_STATUS_QUEUE_CLOSE:
			// IDLE, QUEUE_CLOSE and every other status, APPLY included, hide the tip.
			default:
				this.hideTip();
				break;
			}
			this.lastMicStatus = roomInfo.getMyMicStatus();
		}
	}

	private void renderLiveTime() {
		// Nothing to show until both the episode and the room info are known.
		if(this.episode == null || this.roomInfo == null) {
			return;
		}

		long currTime = System.currentTimeMillis();
		String timeStr = null;
		// Once class has started, the clock counts from the stream start: a start 90000 ms ago
		// shows 90000 ms in the play format.
		if(roomInfo.isClassStart()) {
			long streamStartTime = roomInfo.getStartTime();
			timeStr = String.format(getString(R.string.play_live_time_play),
					TimeUtils.formatDurationInMs(currTime - streamStartTime));
		}
		else {
			// Before class starts, the clock shows how far the scheduled start is overdue, or else
			// a countdown: a start 30000 ms ahead shows 30000 ms in the preplay format.
			if(currTime > this.episode.getStartTime()) {
				timeStr = String.format(getString(R.string.play_live_time_expired),
						TimeUtils.formatDurationInMs(currTime - this.episode.getStartTime()));
			}
			else {
				timeStr = String.format(getString(R.string.play_live_time_preplay),
						TimeUtils.formatDurationInMs(this.episode.getStartTime() - currTime));
			}
		}
		this.liveTimeText.setText(timeStr);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Once destroyPlay has set destroy, every message is ignored and reported as unhandled, so
		// the clock loop dies out.
		if(destroy) {
			return false;
		}

		boolean stop = false;
		switch (msg.what) {
		case 11:
			this.syncLiveTime();
			break;
		// Message 58 redraws the clock and schedules the next 58, so it ticks every 500 ms until
		// closeSyncLiveTime removes the pending one. Messages 11 and 55 still fall through to
		// super.handleMessage.
		case 58:
			this.renderLiveTime();
			this.syncLiveTime();
			stop = true;
			break;
		case 55:
			this.tipImgView.setImageResource(R.drawable.mic_queue_speak);
			this.tipTextView.setText(R.string.play_mic_speak);
			showTip();
			break;
		}

		if(stop) {
			return true;
		}
		else {
			return super.handleMessage(msg);
		}
	}

	@Override
	protected boolean handlePlayCallback(Message msg) {
		// Only the end-class callback is handled here; every other callback goes to the base
		// class.
		boolean stop = true;
		switch(msg.what) {
		case Callback.CALLBACK_ON_END_CLASS:
			this.isClassStarted = false;
			this.closeSyncLiveTime();// 停止同步播放时间消息
			// Stops the clock, opens the comment screen for this episode, then closes the live
			// screen.
			ActivityUtils.toEpisodeComment(getActivity(), episodeId);
			finish();
			break;
		default:
			stop = false;
			break;
		}
		if(stop) {
			return true;
		} else {
			return super.handlePlayCallback(msg);
		}
	}

	@Override
	protected void initEngine() {
		L.d(TAG, "initEngine");
		// An existing registry is reused, but every call makes a new Live and a new task, so a
		// previous engine must already be disposed.
		if(this.contextRegistry == null) {
			this.contextRegistry = new Registry();
			this.contextRegistry.registerLive(this);
		}
		this.live = new Live();
		this.liveTask = new LiveTask();
		this.liveTask.execute();
	}

	@Override
	protected void onPhoneIdle() {
		L.d(TAG, "onPhoneIdle");
		// 恢复相关控制
		this.resumePlay();
	}

	@Override
	protected void onPhoneBusy() {
		L.d(TAG, "onPhoneBusy");
		this.pausePlay();
	}

	/**
	 * 启动同步直播时间
	 */
	private void syncLiveTime() {
		// 开始播放开始计时消息计时
		this.mHandler.sendEmptyMessageDelayed(58, 500);
	}

	/**
	 * 关闭同步播放时间消息
	 */
	private void closeSyncLiveTime() {
		this.mHandler.removeMessages(58);
	}

	/**
	 * 恢复播放
	 */
	private void resumePlay() {
		// Clears the destroy flag so handleMessage works again. It then repeats initEngine's
		// setup, adds the cover and the enter-room progress dialog, and restarts the clock through
		// message 11.
		this.destroy = false;
		// 展示封面图
		this.showCover();
		this.mContextDelegate.showDialog(EnterRoomDialog.class);
		if(this.contextRegistry == null) {
			this.contextRegistry = new Registry();
			this.contextRegistry.registerLive(this);
		}
		this.live = new Live();
		this.liveTask = new LiveTask();
		this.liveTask.execute();
		this.mHandler.sendEmptyMessage(11); // 启动同步直播时间
	}

	/**
	 * 暂停播放
	 */
	private void pausePlay() {
		// Shows the cover and fully disposes the engine; resumePlay builds a new one rather than
		// resuming this one.
		this.showCover();
		this.destroyPlay();
	}

	/**
	 * 销毁直播
	 */
	private void destroyPlay() {
		// Set first so queued handler messages stop at once. The engine is disposed while holding
		// its own monitor, the lock enterRoom holds, so disposal waits for an enter already in
		// progress, and a later enterRoom finds this.live no longer matching.
		destroy = true;
		if(liveTask != null) {
			if(liveTask.isCancelled() == false) {
				liveTask.cancel(true);
			}
			liveTask = null;
		}
		if(live != null) {
			Live disposing = live;
			synchronized (disposing) {
				disposing.dispose();
				live = null;
			}
		}
		if(contextRegistry != null) {
			contextRegistry.unRegisterLive();
			contextRegistry = null;
		}
	}

	protected void hideKeyboard() {
		InputMethodManager inputMethodManager =
			    (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Asks the input method manager for hideSoftInputFromWindow only when it reports itself
		// active, using the chat input's window token.
		if(inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(this.chatInputView.getWindowToken(), 0);
		}
	}

	/**
	 * Runs enterRoom off the main thread, because the engine's init and room entry are blocking
	 * calls here.
	 */
	private class LiveTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			LiveActivity.this.enterRoom();
			return null;
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Shown by resumePlay while the room is being entered.
	 */
	public static class EnterRoomDialog extends ProgressDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.progress_enter_room);
		}
	}

	/**
	 * This and the other error dialogs below close the activity through onBroadcast when their
	 * button broadcast arrives.
	 */
	public static class AuthErrorAlertDialog extends FbAlertDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.engine_auth_error);
		}

		@Override
		protected String getNegativeButtonLabel() {
			return null;
		}
	}

	public static class KickedErrorAlertDialog extends FbAlertDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.engine_kicked_error);
		}

		@Override
		protected String getNegativeButtonLabel() {
			return null;
		}
	}

	public static class NetworkErrorAlertDialog extends FbAlertDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.engine_network_error);
		}

		@Override
		protected String getNegativeButtonLabel() {
			return null;
		}
	}

	public static class ServerErrorAlertDialog extends FbAlertDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.engine_server_error);
		}

		@Override
		protected String getNegativeButtonLabel() {
			return null;
		}
	}

	/**
	 * Keeps the base class's negative button, unlike the error dialogs, which return null for its
	 * label.
	 */
	public static class QuitRoomAlertDialog extends FbAlertDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.quit_starting_room_alert);
		}
	}

	public static class ClassNotStartDialog extends FbAlertDialogFragment {
		@Override
		protected String getMessage() {
			return getString(R.string.live_class_not_start);
		}

		@Override
		protected String getNegativeButtonLabel() {
			return null;
		}
	}

	private void enterRoom() {
		L.d(TAG, "real enterRoom");
		// Takes a local copy so the same engine is locked and checked even if destroyPlay changes
		// the field meanwhile.
		Live live = this.live;
		if(live == null) {
			return;
		}
		int result;
		synchronized (live) {
			// If the engine was disposed or replaced while this thread waited for the lock, the
			// method returns without touching it.
			if(this.live != live) {
				return;
			}
			live.init();
			live.registerCallback(this.playCallback);
			Ticket ticket = this.episode.getTicket();
			List<Cookie> cookies = FbCookieStore.getInstance().getCookies();
			String sess = null;
			// Uses the value of the first cookie named "sess"; if there is none, the ticket gets
			// null.
			for(Cookie cookie : cookies) {
				if(cookie.getName().equals("sess")) {
					sess = cookie.getValue();
					break;
				}
			}
			ticket.setCookie(sess);
			result = live.enterRoom(ticket);
		}

		String logMsg = null;
		// A negative result means entry failed. Here it is only logged; other code in the activity
		// is left to react to the failure.
		if(result < 0) {
			logMsg = String.format("Enter Room Failed: %d", result);
			L.d(TAG, logMsg);
		}
		else {
			logMsg = String.format("Enter Room Successed: %d", result);
			L.d(TAG, logMsg);
		}
	}
}
