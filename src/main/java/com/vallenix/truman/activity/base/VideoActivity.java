/*
 * Runs a class player in a fixed order. onCreate binds views, lets the subclass finish its bottom
 * bar in initView, lays out for the current orientation, then chains the episode, assistant and
 * keynote-meta requests. After these it adds the stroke layer and calls initEngine. Engine events
 * and the class's own timers all arrive as messages on mHandler, so everything runs on the main
 * thread, and messages are dropped once destroy is set. roomInfo, keynoteMeta and strokeFragment
 * are filled along that chain. The page, stroke and mic handlers rely on those earlier steps
 * having run.
 */
package com.vallenix.truman.activity.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.fragment.dialog.RateGuideFragment;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.truman.api.EpisodeAssistantApi;
import com.vallenix.truman.api.GetEpisodeApi;
import com.vallenix.truman.api.GetKeynotePageApi;
import com.vallenix.truman.api.KeynotesMetaApi;
import com.vallenix.truman.data.Episode;
import com.vallenix.truman.data.KeynoteInfo;
import com.vallenix.truman.data.KeynoteMeta;
import com.vallenix.truman.data.RoomInfo;
import com.vallenix.truman.data.Stroke;
import com.vallenix.truman.engine.Callback;
import com.vallenix.truman.exception.NoSdcardException;
import com.vallenix.truman.fragment.ChatFragment;
import com.vallenix.truman.fragment.ChatFragmentLand;
import com.vallenix.truman.fragment.MicFragment;
import com.vallenix.truman.fragment.MicFragmentLand;
import com.vallenix.truman.fragment.StrokeFragment;
import com.vallenix.truman.logic.CourseLogic;
import com.vallenix.truman.logic.KeynoteLogic;
import com.vallenix.truman.logic.download.episode.EpisodeChunkManager;
import com.vallenix.truman.ui.KeynoteContainer;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Player screen shared by the live class and the replay: loads the episode, its assistants and
 * its keynote, then starts the engine (initEngine of the subclass). The engine's Callback posts
 * on mHandler; its events go to handlePlayCallback, which shows the keynote page, the strokes,
 * the chat and the mic queue. Portrait shows the keynote above the chat/mic tabs; landscape shows
 * the keynote on the whole screen with bars that hide themselves.
 * Each subclass declares its own dialogs as nested classes named NetworkErrorAlertDialog,
 * ServerErrorAlertDialog, AuthErrorAlertDialog, KickedErrorAlertDialog and, where it has them,
 * EnterRoomDialog and ClassNotStartDialog; this class shows those.
 */
public abstract class VideoActivity extends BaseActivity implements Handler.Callback {
    /**
     * Log tag for L.e.
     */
    private static final String TAG = "VideoActivity";

    /**
     * Error codes of Callback.onError.
     */
    public static final int ENGINE_ERROR_AUTH = 1;
    public static final int ENGINE_ERROR_KICKED = 2;
    public static final int ENGINE_ERROR_NETWORK = 3;
    public static final int ENGINE_ERROR_CLASS_NOT_START = 4;

    // Own messages; the engine's codes are those of Callback, the subclasses use 11, 52, 55, 57,
    // 58 and 1001.
    private static final int MSG_HIDE_BAR = 61;
    /**
     * Posted by showDelayHideTip and cancelled by showTip and hideTip.
     */
    private static final int MSG_HIDE_TIP = 62;
    /**
     * Posted by initError so that a load failure from any thread reaches the dialogs on the main
     * thread.
     */
    private static final int MSG_INIT_ERROR = 63;
    /**
     * Milliseconds the landscape bars stay visible after they are last shown or after a drag ends:
     * 5 s.
     */
    private static final long HIDE_BAR_DELAY = 5000;
    /**
     * Milliseconds a tip shown by showDelayHideTip stays visible: 3 s.
     */
    private static final long HIDE_TIP_DELAY = 3000;

    /**
     * Created in onCreate with this activity as its Handler.Callback. Callback events and the hide
     * timers share it, so onDestroy can drop them all at once.
     */
    protected Handler mHandler;
    /**
     * The intent's "episode_id" extra, 0 when absent. It keys all three load requests and the
     * downloaded keynote path.
     */
    protected int episodeId;
    protected Episode episode;
    protected RoomInfo roomInfo;
    protected KeynoteMeta keynoteMeta;
    /**
     * Null until EpisodeAssistantApi succeeds. If it never does, onRoomInfo leaves the room's
     * assistant list alone.
     */
    private List<Integer> assistantIds;
    protected Callback playCallback;
    /**
     * Set in onDestroy. handleMessage returns false from then on, so a message posted late is
     * ignored.
     */
    protected boolean destroy = false;
    /**
     * The orientation last laid out. onConfigurationChanged compares against it so other
     * configuration changes do not re-render.
     */
    protected int currOrientation;

    protected ViewGroup bottomBar;
    protected TextView pageIndexView;
    protected View fullScreenBtn;
    protected View chatInputArea;
    protected EditText chatInputView;
    protected View portGuideView;
    protected View landGuideView;
    protected ImageView tipImgView;
    protected TextView tipTextView;

    /**
     * Passed to the episode and page requests and used as the page-cache key.
     */
    private int courseId = CourseLogic.CURR_COURSE;
    private View keynoteArea;
    private KeynoteContainer keynoteContainer;
    private ImageView keynoteImageView;
    private View coverView;
    private View tipContainer;
    private View landBar;
    private TextView landTitleView;
    private View landSide;
    private TextView topMessageView;
    private View portArea;
    private TextView chatTabView;
    private TextView micTabView;
    private View chatContainer;
    private View micContainer;

    private ChatFragment chatFragment;
    private ChatFragment chatFragmentLand;
    private MicFragment micFragment;
    private MicFragment micFragmentLand;
    private StrokeFragment strokeFragment;

    /**
     * The page last asked for, -1 before any. A server image that arrives for an older page is
     * cached but not shown.
     */
    private int currPageIndex = -1;
    /**
     * Opened lazily on the first PDF page and reused for later pages. Closed in onDestroy.
     */
    private PdfRenderer pdfRenderer;
    private TelephonyManager telephonyManager;
    /**
     * Whether the last reported call state was non-idle. It makes onPhoneBusy and onPhoneIdle fire
     * only on a change between idle and busy.
     */
    private boolean phoneBusy = false;
    /**
     * True while a mostly horizontal drag is under way. The touch listener uses it to call
     * scrollEnd once when the finger lifts.
     */
    private boolean scrolling = false;

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only changes count: the listener also reports the idle state once when registered.
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                // Example: registration reports idle with phoneBusy false, so nothing happens.
                // Ringing sets the flag and calls onPhoneBusy. Off-hook finds the flag set and
                // does nothing. Idle clears it and calls onPhoneIdle.
                if (phoneBusy) {
                    phoneBusy = false;
                    onPhoneIdle();
                }
            } else if (!phoneBusy) {
                phoneBusy = true;
                onPhoneBusy();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        episodeId = getIntent().getIntExtra("episode_id", 0);
        // Built in onCreate on the main thread, so every message is handled there by
        // handleMessage.
        mHandler = new Handler(this);
        // Callback turns engine events into messages on mHandler, which handlePlayCallback then
        // reads.
        playCallback = new Callback(mHandler);

        keynoteArea = findViewById(R.id.video_keynote_area);
        keynoteContainer = (KeynoteContainer) findViewById(R.id.video_keynote_container);
        keynoteImageView = (ImageView) findViewById(R.id.video_keynote_image);
        coverView = findViewById(R.id.video_cover);
        tipContainer = findViewById(R.id.video_tip_container);
        tipImgView = (ImageView) findViewById(R.id.video_tip_img);
        tipTextView = (TextView) findViewById(R.id.video_tip_text);
        landBar = findViewById(R.id.video_land_bar);
        landTitleView = (TextView) findViewById(R.id.video_land_title);
        landSide = findViewById(R.id.video_land_side);
        topMessageView = (TextView) findViewById(R.id.video_top_message);
        bottomBar = (ViewGroup) findViewById(R.id.video_bottom_bar);
        portArea = findViewById(R.id.video_port_area);
        chatTabView = (TextView) findViewById(R.id.video_tab_chat);
        micTabView = (TextView) findViewById(R.id.video_tab_mic);
        chatContainer = findViewById(R.id.video_chat_container);
        micContainer = findViewById(R.id.video_mic_container);
        chatInputArea = findViewById(R.id.video_chat_input_area);
        chatInputView = (EditText) findViewById(R.id.video_chat_input);
        portGuideView = findViewById(R.id.video_port_guide);
        landGuideView = findViewById(R.id.video_land_guide);

        // Runs after all views are bound, because initView wires listeners on the tab and guide
        // views.
        initView();

        // Read before renderOrientation so the first layout matches the orientation the activity
        // starts in.
        currOrientation = getResources().getConfiguration().orientation;
        renderOrientation();

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Registration immediately reports the current state, which the listener ignores while
            // it is idle.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            // Newer systems give call states only with READ_PHONE_STATE granted; without it calls
            // do not pause the play.
            L.e(TAG, e);
        }

        // Loading starts last, once views and fragments exist, because each success step draws
        // into them.
        loadEpisode();
    }

    @Override
    protected void onDestroy() {
        // The flag is set first. Messages posted after the queue is cleared, such as an initError
        // from a late request, are then ignored by handleMessage.
        destroy = true;
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Removes all pending messages, hide timers and engine events alike.
        mHandler.removeCallbacksAndMessages(null);
        if (pdfRenderer != null) {
            // Closing the renderer also releases the file descriptor it took in renderPdfPage.
            pdfRenderer.close();
            pdfRenderer = null;
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video;
    }

    /**
     * Subclasses set pageIndexView and fullScreenBtn (views of the bottom bar they inflate) before
     * calling this.
     */
    protected void initView() {
        // Requests the orientation opposite to the one last laid out. The layout itself changes in
        // renderOrientation when the new configuration comes in.
        fullScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(isPortrait()
                        ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        chatTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(true);
            }
        });
        micTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(false);
            }
        });
        // One listener serves both guides and hides only the view that was tapped.
        View.OnClickListener hideGuideListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        };
        portGuideView.setOnClickListener(hideGuideListener);
        landGuideView.setOnClickListener(hideGuideListener);
        initGesture();
        // The chat tab starts selected.
        selectTab(true);

        // Both chat fragments get the same (0, 0) arguments, the portrait one through newInstance
        // and the landscape one through newBundle.
        chatFragment = ChatFragment.newInstance(0, 0);
        chatFragmentLand = new ChatFragmentLand();
        chatFragmentLand.setArguments(ChatFragment.newBundle(0, 0));
        micFragment = new MicFragment();
        micFragmentLand = new MicFragmentLand();
        // Portrait and landscape fragments all live from the start, in their own containers. Each
        // chat, mic and online event is therefore sent to both, and the hidden set stays current.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.video_chat_container, chatFragment)
                .replace(R.id.video_mic_container, micFragment)
                .replace(R.id.video_land_chat_container, chatFragmentLand)
                .replace(R.id.video_land_mic_container, micFragmentLand)
                .commit();
    }

    /**
     * A tap on the keynote shows or hides the bars; a horizontal drag reports how far it went as a
     * fraction of the keynote's width (negative to the left) and then its end.
     */
    private void initGesture() {
        final GestureDetector detector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // In portrait a tap always shows the bars, which never hide there. In
                        // landscape it toggles them.
                        if (bottomBar.getVisibility() == View.VISIBLE && !isPortrait()) {
                            hideBar();
                        } else {
                            showBar();
                        }
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // dx is measured from where the gesture began, not from the last event, so
                        // each call carries the whole drag so far.
                        float dx = e2.getX() - e1.getX();
                        // Only mostly horizontal drags count. For example, dx 120 and dy 40 on a
                        // keynote 1200 px wide gives scrollHorizontal(0.1), and a drag to the left
                        // gives a negative value.
                        if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
                            scrolling = true;
                            scrollHorizontal(dx / keynoteArea.getWidth());
                        }
                        return true;
                    }
                });
        keynoteArea.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event goes to the detector, and the listener always returns true, so the
                // keynote area takes the whole touch stream.
                detector.onTouchEvent(event);
                int action = event.getActionMasked();
                // ACTION_CANCEL also ends a drag, so scrollEnd still runs when the gesture is
                // taken away.
                if (scrolling && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                    scrolling = false;
                    scrollEnd();
                }
                return true;
            }
        });
    }

    /**
     * Shows one container and colours the selected tab blue, the other gray.
     */
    private void selectTab(boolean chat) {
        chatContainer.setVisibility(chat ? View.VISIBLE : View.GONE);
        micContainer.setVisibility(chat ? View.GONE : View.VISIBLE);
        chatTabView.setTextColor(getResources().getColor(chat ? R.color.text_blue : R.color.text_gray));
        micTabView.setTextColor(getResources().getColor(chat ? R.color.text_gray : R.color.text_blue));
    }

    protected abstract void initEngine();

    protected abstract void onPhoneIdle();

    protected abstract void onPhoneBusy();

    // ---------------------------------------------------------------------
    // orientation
    // ---------------------------------------------------------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change re-renders. Other configuration changes leave the layout
        // alone.
        if (newConfig.orientation != currOrientation) {
            currOrientation = newConfig.orientation;
            renderOrientation();
        }
    }

    private void renderOrientation() {
        if (isPortrait()) {
            renderPort();
        } else {
            renderLand();
        }
    }

    protected boolean isPortrait() {
        return isPortrait(currOrientation);
    }

    protected boolean isPortrait(int orientation) {
        // Any value other than landscape, including undefined, counts as portrait.
        return orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Keynote in a 4:3 box above the chat and mic tabs; the bars stay shown.
     */
    protected void renderPort() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup.LayoutParams params = keynoteArea.getLayoutParams();
        // Height is three quarters of the screen width. For example, a width of 1080 px gives a
        // 810 px keynote area.
        params.height = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        keynoteArea.setLayoutParams(params);
        portArea.setVisibility(View.VISIBLE);
        landBar.setVisibility(View.GONE);
        landSide.setVisibility(View.GONE);
        topMessageView.setVisibility(View.GONE);
        // A hide scheduled in landscape is cancelled so it cannot hide the portrait bar later.
        clearDelayHideBar();
        bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Keynote on the whole screen; the bars and the side panel with chat and mic hide after a
     * while.
     */
    protected void renderLand() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup.LayoutParams params = keynoteArea.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        keynoteArea.setLayoutParams(params);
        portArea.setVisibility(View.GONE);
        // The pinned message text is kept even while in portrait. Entering landscape shows it only
        // when there is some text.
        topMessageView.setVisibility(topMessageView.length() > 0 ? View.VISIBLE : View.GONE);
        // In landscape, showBar also starts the 5 s hide timer.
        showBar();
    }

    /**
     * Draws the landscape top bar: the episode title.
     */
    protected void renderLandBar() {
        // Before the episode loads, the title is left as it was.
        if (episode != null) {
            landTitleView.setText(episode.getTitle());
        }
    }

    private void showBar() {
        bottomBar.setVisibility(View.VISIBLE);
        if (!isPortrait()) {
            landBar.setVisibility(View.VISIBLE);
            landSide.setVisibility(View.VISIBLE);
            renderLandBar();
            delayHideBar();
        }
    }

    /**
     * Only the landscape bars hide.
     */
    private void hideBar() {
        if (!isPortrait()) {
            bottomBar.setVisibility(View.GONE);
            landBar.setVisibility(View.GONE);
            landSide.setVisibility(View.GONE);
        }
    }

    protected void delayHideBar() {
        // Clearing first keeps a single hide pending. Each call restarts the full delay.
        clearDelayHideBar();
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_BAR, HIDE_BAR_DELAY);
    }

    protected void clearDelayHideBar() {
        mHandler.removeMessages(MSG_HIDE_BAR);
    }

    /**
     * fractionOfWidth: horizontal distance dragged so far, as a fraction of the keynote's width.
     */
    protected void scrollHorizontal(float fractionOfWidth) {
        // While dragging, the bar stays visible and no hide is pending. scrollEnd starts the timer
        // again.
        clearDelayHideBar();
        bottomBar.setVisibility(View.VISIBLE);
    }

    protected void scrollEnd() {
        delayHideBar();
    }

    // ---------------------------------------------------------------------
    // cover and tip
    // ---------------------------------------------------------------------

    /**
     * Covers the keynote until the next page is shown.
     */
    protected void showCover() {
        coverView.setVisibility(View.VISIBLE);
    }

    protected void showTip() {
        // Cancels a pending timed hide, so a tip shown this way stays until hideTip.
        mHandler.removeMessages(MSG_HIDE_TIP);
        tipContainer.setVisibility(View.VISIBLE);
    }

    protected void hideTip() {
        mHandler.removeMessages(MSG_HIDE_TIP);
        tipContainer.setVisibility(View.GONE);
    }

    protected void showDelayHideTip() {
        showTip();
        // The delay is counted from the last call, since showTip clears any earlier timer.
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_TIP, HIDE_TIP_DELAY);
    }

    // ---------------------------------------------------------------------
    // loading
    // ---------------------------------------------------------------------

    protected void loadEpisode() {
        // Failure goes to initError, which ends in the network error dialog. Success goes on to
        // the assistants.
        new GetEpisodeApi(courseId, episodeId) {
            @Override
            protected void onSuccess(Episode result) {
                super.onSuccess(result);
                episode = result;
                loadEpisodeSucc();
            }

            @Override
            protected void onFailed(ApiException exception) {
                super.onFailed(exception);
                initError();
            }
        }.call(this);
    }

    protected void loadEpisodeSucc() {
        // The title can be drawn only now, since renderLandBar needs the episode.
        renderLandBar();
        loadAssistants();
    }

    /**
     * The episode's assistants, whose messages count as the teacher's in the chat; then the
     * keynote, also when they cannot be had.
     */
    private void loadAssistants() {
        new EpisodeAssistantApi(episodeId) {
            @Override
            protected void onSuccess(List<Integer> result) {
                super.onSuccess(result);
                assistantIds = result;
            }

            @Override
            protected void onFinish() {
                // onFinish follows success and failure alike, so the keynote loads either way.
                super.onFinish();
                loadKeynote();
            }
        }.call(this);
    }

    protected void loadKeynote() {
        new KeynotesMetaApi(episodeId) {
            @Override
            protected void onSuccess(KeynoteMeta result) {
                super.onSuccess(result);
                // Kept for page counts, page requests and the stroke layer's id.
                keynoteMeta = result;
                keynoteLoadSucc();
            }

            @Override
            protected void onFailed(ApiException exception) {
                super.onFailed(exception);
                initError();
            }
        }.call(this);
    }

    /**
     * Puts the stroke layer over the keynote, then starts the engine, which tells the page to
     * show.
     */
    protected void keynoteLoadSucc() {
        // The stroke fragment is created before initEngine, because page and stroke events call
        // it.
        strokeFragment = StrokeFragment.newInstance(0, keynoteMeta.getId(), 0, 0);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.video_stroke_container, strokeFragment)
                .commit();
        // Shown only if the subclass declares that dialog. onRoomInfo, onEngineError or an init
        // error dismisses it.
        showPlayerDialog("EnterRoomDialog");
        // each class or replay watched counts towards the rate / share prompt
        RateGuideFragment.increaseVideoPlayCount();
        // The engine starts last, after every field its events read has been set.
        initEngine();
    }

    /**
     * May be called from any thread.
     */
    protected void initError() {
        mHandler.sendEmptyMessage(MSG_INIT_ERROR);
    }

    // ---------------------------------------------------------------------
    // messages and engine events
    // ---------------------------------------------------------------------

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false after destroy drops the message, so no view or dialog is touched.
        if (destroy) {
            return false;
        }
        switch (msg.what) {
            case MSG_HIDE_BAR:
                hideBar();
                return true;
            case MSG_HIDE_TIP:
                hideTip();
                return true;
            case MSG_INIT_ERROR:
                // Any load failure closes the entering dialog and shows the network error dialog.
                dismissPlayerDialog("EnterRoomDialog");
                showPlayerDialog("NetworkErrorAlertDialog");
                return true;
            default:
                // Codes other than the three own ones go to handlePlayCallback. Unknown codes come
                // back as false.
                return handlePlayCallback(msg);
        }
    }

    /**
     * Engine events, posted by Callback with its CALLBACK_* codes.
     */
    protected boolean handlePlayCallback(Message msg) {
        switch (msg.what) {
            case Callback.CALLBACK_ON_ROOM_INFO:
                onRoomInfo((RoomInfo) msg.obj);
                return true;
            case Callback.CALLBACK_ON_START_CLASS:
                roomInfo.setStartTime((Long) msg.obj);
                return true;
            case Callback.CALLBACK_ON_USER_ENTER_ROOM:
                if (roomInfo != null) {
                    roomInfo.userEnter(msg.arg1);
                    onOnlineUsersChanged();
                }
                return true;
            case Callback.CALLBACK_ON_USER_QUIT_ROOM:
                roomInfo.userQuit(msg.arg1);
                onOnlineUsersChanged();
                return true;
            case Callback.CALLBACK_ON_KEYNOTE_INFO:
                KeynoteInfo keynoteInfo = (KeynoteInfo) msg.obj;
                // Keynote info gives the keynote, page and stroke. A page turn keeps the loaded
                // keynote and passes stroke 0.
                showKeynotePage(keynoteInfo.getKeynoteId(), keynoteInfo.getPageIndex(), keynoteInfo.getStrokeId());
                return true;
            case Callback.CALLBACK_ON_PAGE_TO:
                showKeynotePage(keynoteMeta.getId(), (Integer) msg.obj, 0);
                return true;
            case Callback.CALLBACK_ON_SYNC_STROKE:
                strokeFragment.onSyncStroke((Stroke) msg.obj);
                return true;
            case Callback.CALLBACK_ON_ERASE_STROKE:
                strokeFragment.onEraseStroke();
                return true;
            case Callback.CALLBACK_ON_CHAT_MESSAGE:
                com.vallenix.truman.data.Message message = (com.vallenix.truman.data.Message) msg.obj;
                // Both chat fragments receive each message, so switching orientation shows the
                // same history.
                chatFragment.onChatMessage(message);
                chatFragmentLand.onChatMessage(message);
                return true;
            case Callback.CALLBACK_ON_MIC_APPLIED:
                // Each mic event updates roomInfo first, then redraws both mic fragments from it.
                roomInfo.micApplied(msg.arg1);
                renderMic();
                return true;
            case Callback.CALLBACK_ON_MIC_APPROVED:
                roomInfo.micApproved(msg.arg1);
                renderMic();
                return true;
            case Callback.CALLBACK_ON_MIC_CANCELED:
                roomInfo.micCanceled(msg.arg1);
                renderMic();
                return true;
            case Callback.CALLBACK_ON_MIC_QUEUE_CLOSED:
                roomInfo.closeMicQueue();
                renderMic();
                return true;
            case Callback.CALLBACK_ON_MIC_QUEUE_OPEND:
                roomInfo.openMicQueue();
                renderMic();
                return true;
            case Callback.CALLBACK_ON_MIC_CANCEL_ALL:
                roomInfo.micCancelAll();
                renderMic();
                return true;
            case Callback.CALLBACK_ON_ERROR:
                onEngineError((Integer) msg.obj);
                return true;
            default:
                return false;
        }
    }

    protected void onRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
        // Assistants are applied only if they loaded before the room info arrived.
        if (assistantIds != null) {
            roomInfo.setAssistantList(assistantIds);
        }
        dismissPlayerDialog("EnterRoomDialog");
        // The stroke layer gets the room id, then both chat fragments get the room and the mic
        // queue is drawn.
        strokeFragment.setRoomId(roomInfo.getRoomId());
        chatFragment.onRoomInfo(roomInfo);
        chatFragmentLand.onRoomInfo(roomInfo);
        renderMic();
    }

    /**
     * Redraws the mic queue with the current room info.
     */
    protected void renderMic() {
        micFragment.onUpdateRoomInfo(roomInfo);
        micFragmentLand.onUpdateRoomInfo(roomInfo);
    }

    private void onOnlineUsersChanged() {
        chatFragment.onOnlineCountChange();
        chatFragmentLand.onOnlineCountChange();
        renderMic();
    }

    private void onEngineError(int errorCode) {
        L.e(TAG, "engine error: " + errorCode);
        dismissPlayerDialog("EnterRoomDialog");
        String dialogName;
        switch (errorCode) {
            case ENGINE_ERROR_AUTH:
                dialogName = "AuthErrorAlertDialog";
                break;
            case ENGINE_ERROR_KICKED:
                dialogName = "KickedErrorAlertDialog";
                break;
            case ENGINE_ERROR_NETWORK:
                dialogName = "NetworkErrorAlertDialog";
                break;
            case ENGINE_ERROR_CLASS_NOT_START:
                // Falls back to the server error dialog when the subclass has no
                // ClassNotStartDialog.
                dialogName = playerDialog("ClassNotStartDialog") != null
                        ? "ClassNotStartDialog" : "ServerErrorAlertDialog";
                break;
            default:
                dialogName = "ServerErrorAlertDialog";
                break;
        }
        // Nothing is shown if the subclass lacks the chosen dialog.
        showPlayerDialog(dialogName);
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    /**
     * The pinned chat message; landscape shows it over the keynote.
     */
    public void setTopMessage(com.vallenix.truman.data.Message message) {
        // The text is always set. In portrait it waits until renderLand shows the view.
        topMessageView.setText(message.getContent());
        if (!isPortrait()) {
            topMessageView.setVisibility(View.VISIBLE);
        }
    }

    // ---------------------------------------------------------------------
    // keynote
    // ---------------------------------------------------------------------

    private void showKeynotePage(int keynoteId, int pageIndex, long strokeId) {
        renderKeynotePage(pageIndex);
        // The page image and the stroke layer are updated together, for the same page.
        strokeFragment.onKeynoteInfo(keynoteId, pageIndex, strokeId);
    }

    /**
     * The page comes from the downloaded keynote PDF when there is one, else from the page image
     * cache, else from the server (then cached).
     */
    private void renderKeynotePage(final int pageIndex) {
        currPageIndex = pageIndex;
        // Shown one-based: page index 0 of a 12-page keynote reads "1/12".
        pageIndexView.setText((pageIndex + 1) + "/" + keynoteMeta.getPageCount());
        Bitmap bitmap = null;
        try {
            File keynoteFile = new File(EpisodeChunkManager.getKeynotePath(episodeId));
            // PdfRenderer exists from Lollipop on. Older systems always use the cache or the
            // server.
            if (keynoteFile.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bitmap = renderPdfPage(keynoteFile, pageIndex);
            }
        } catch (NoSdcardException e) {
            L.e(TAG, e);
        } catch (IOException e) {
            L.e(TAG, e);
        }
        // A failed or out-of-range PDF page leaves bitmap null, so the cache is tried next.
        if (bitmap == null) {
            bitmap = KeynoteLogic.getInstance().getKeynote(courseId, keynoteMeta.getId(), pageIndex);
        }
        if (bitmap != null) {
            showKeynoteBitmap(bitmap);
            return;
        }
        // The keynote id is captured now for the request and the cache key.
        final int keynoteId = keynoteMeta.getId();
        new GetKeynotePageApi(courseId, keynoteId, pageIndex) {
            @Override
            protected void onSuccess(Bitmap result) {
                super.onSuccess(result);
                // Cached even when another page is now current, so a later visit to this page is
                // served locally.
                KeynoteLogic.getInstance().saveKeynote(courseId, keynoteId, pageIndex, result);
                // Shown only if no other page was asked for in the meantime.
                if (pageIndex == currPageIndex) {
                    showKeynoteBitmap(result);
                }
            }
        }.call(this);
    }

    private Bitmap renderPdfPage(File keynoteFile, int pageIndex) throws IOException {
        // The renderer is built once from the first file seen and reused for every later page.
        if (pdfRenderer == null) {
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(keynoteFile, ParcelFileDescriptor.MODE_READ_ONLY);
            try {
                pdfRenderer = new PdfRenderer(fd);
            } catch (IOException e) {
                // The descriptor is closed here because the renderer did not get to own it.
                fd.close();
                throw e;
            }
        }
        // A page index past the PDF's last page returns null, so the cache and server are used
        // instead.
        if (pageIndex >= pdfRenderer.getPageCount()) {
            return null;
        }
        PdfRenderer.Page page = pdfRenderer.openPage(pageIndex);
        // Pages are measured in points; twice that keeps text sharp on the screen.
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
        // Painted white first, because render draws onto the bitmap without filling a background.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        // PdfRenderer allows only one open page at a time, so each page is closed before the next
        // is opened.
        page.close();
        return bitmap;
    }

    private void showKeynoteBitmap(Bitmap bitmap) {
        keynoteImageView.setImageBitmap(bitmap);
        keynoteContainer.setKeynoteWH(bitmap.getWidth(), bitmap.getHeight());
        // The new page replaces any cover put up by showCover.
        coverView.setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------------
    // dialogs of the subclass
    // ---------------------------------------------------------------------

    /**
     * The subclass's nested dialog class of that name, or null when it has none.
     */
    private Class<? extends FbDialogFragment> playerDialog(String name) {
        try {
            // The runtime class is used, so for a subclass Foo this looks up
            // Foo$NetworkErrorAlertDialog. A missing class gives null.
            return Class.forName(getClass().getName() + "$" + name).asSubclass(FbDialogFragment.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private void showPlayerDialog(String name) {
        Class<? extends FbDialogFragment> dialogClass = playerDialog(name);
        if (dialogClass != null) {
            // Dialogs are shown and dismissed by class, which lets dismissPlayerDialog find the
            // one showPlayerDialog opened.
            mContextDelegate.showDialog(dialogClass);
        }
    }

    private void dismissPlayerDialog(String name) {
        Class<? extends FbDialogFragment> dialogClass = playerDialog(name);
        if (dialogClass != null) {
            mContextDelegate.dismissDialog(dialogClass);
        }
    }
}
