package com.vallenix.truman.engine;

import android.os.Handler;
import android.os.Looper;

import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.truman.activity.base.VideoActivity;
import com.vallenix.truman.api.GetEpisodeApi;
import com.vallenix.truman.data.Episode;
import com.vallenix.truman.data.Message;
import com.vallenix.truman.data.Point;
import com.vallenix.truman.data.RoomInfo;
import com.vallenix.truman.data.Stroke;
import com.vallenix.truman.data.Teacher;
import com.vallenix.truman.data.Ticket;
import com.vallenix.truman.data.UserEntry;
import com.vallenix.truman.logic.CourseLogic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Date;

/**
 * Plain stand-in for the native live-class engine, which cannot be had. It plays no sound and
 * talks to no room server. enterRoom reads the episode of the ticket from the app's server
 * (GetEpisodeApi) and reports through the Callback: connected, the room info (room and user of
 * the ticket, the episode's teacher, start time once the class has begun), the user's and the
 * teacher's entry and the first keynote page; the class starts at the episode's start time and
 * ends at its end time (main-looper clock). Chat messages sent come back as received messages,
 * applyMic/revokeMic put the user in or out of the mic queue. What the teacher does (turn a
 * page, draw, erase, write, approve a mic, end the class early) is done by calling the public
 * methods of current(). Error codes are those VideoActivity maps to its dialogs.
 */
@Implements(value = Live.class, isInAndroidSdk = false)
public class ShadowLive {
    private static long nextHandle = 1;
    private static ShadowLive current;

    private final Handler clock = new Handler(Looper.getMainLooper());
    private Callback callback;
    private boolean initialized = false;
    private Episode episode;
    private int roomId;
    private int userId;
    private int teacherId;
    private long nextMessageId = 1;
    private boolean micQueueClosed = false;

    @Implementation
    protected static long create() {
        return nextHandle++;
    }

    /**
     * Fails (-1) unless Registry.registerLive was called.
     */
    @Implementation
    protected int init() {
        if (ShadowRegistry.liveContext == null) {
            return -1;
        }
        initialized = true;
        return 0;
    }

    @Implementation
    protected void registerCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * No sound is played, so the level is always silence.
     */
    @Implementation
    protected int getSpeechLevel() {
        return 0;
    }

    @Implementation
    protected void dispose() {
        clock.removeCallbacksAndMessages(null);
        callback = null;
        initialized = false;
        if (current == this) {
            current = null;
        }
    }

    /**
     * Returns the room id, or a negative value: -1 not initialised, -2 episode not readable
     * (network error reported), -3 no session cookie in the ticket (auth error reported), -4 the
     * room is not open (class-not-started reported).
     */
    @Implementation
    protected int enterRoom(Ticket ticket) {
        if (!initialized || callback == null) {
            return -1;
        }
        try {
            episode = new GetEpisodeApi(CourseLogic.CURR_COURSE, ticket.getEpisodeId()).syncCall(null);
        } catch (ApiException e) {
            callback.onError(VideoActivity.ENGINE_ERROR_NETWORK);
            return -2;
        } catch (RequestAbortedException e) {
            callback.onError(VideoActivity.ENGINE_ERROR_NETWORK);
            return -2;
        }
        if (ticket.getCookie() == null) {
            callback.onError(VideoActivity.ENGINE_ERROR_AUTH);
            return -3;
        }
        if (episode.getStatus() != 1) {
            callback.onError(VideoActivity.ENGINE_ERROR_CLASS_NOT_START);
            return -4;
        }
        current = this;
        roomId = ticket.getRoomId();
        userId = ticket.getUserId();

        RoomInfo roomInfo = new RoomInfo();
        roomInfo.setRoomId(roomId);
        roomInfo.setLoginUserId(userId);
        Teacher teacher = episode.getTeacher();
        if (teacher != null) {
            teacherId = teacher.getId();
            roomInfo.setTeacherId(teacherId);
            roomInfo.setTeacherName(teacher.getName());
        }
        // Robolectric gives this instrumented class its looper clock for System.currentTimeMillis;
        // the app and the server read the wall clock, which Date gives.
        long now = new Date().getTime();
        boolean started = now >= episode.getStartTime();
        if (started) {
            roomInfo.setStartTime(episode.getStartTime());
        }

        callback.onConnected();
        callback.onRoomInfo(roomInfo);
        callback.onUserEntered(new UserEntry(userId), roomId);
        callback.onPageTo(0);
        if (started) {
            callback.onUserEntered(new UserEntry(teacherId), roomId);
        } else {
            clock.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onUserEntered(new UserEntry(teacherId), roomId);
                    callback.onStartClass(new Date().getTime());
                }
            }, episode.getStartTime() - now);
        }
        clock.postDelayed(new Runnable() {
            @Override
            public void run() {
                endClass();
            }
        }, Math.max(0, episode.getEndTime() - now));
        return roomId;
    }

    /**
     * The message is sent to the room and comes back like everyone's; returns its id.
     */
    @Implementation
    protected long sendChatMessage(String msg) {
        long id = nextMessageId++;
        callback.onChatMessagedRecieved(new Message(id, userId, 0, msg));
        return id;
    }

    /**
     * 1 when the user joins the mic queue, -1 while it is closed.
     */
    @Implementation
    protected int applyMic() {
        if (micQueueClosed) {
            return -1;
        }
        callback.onMicrophoneApplied(userId, roomId);
        return 1;
    }

    @Implementation
    protected int revokeMic(int userId) {
        callback.onMicrophoneCanceled(userId, roomId);
        return 0;
    }

    // ---------------------------------------------------------------------
    // the teacher's side
    // ---------------------------------------------------------------------

    /**
     * The room entered last and not disposed, or null.
     */
    public static ShadowLive current() {
        return current;
    }

    public void pageTo(int pageIndex) {
        callback.onPageTo(pageIndex);
    }

    /**
     * Points are relative to the page, 0..1.
     */
    public void drawStroke(Point... points) {
        Stroke stroke = new Stroke();
        stroke.setPoints(points);
        callback.onSyncStroke(stroke);
    }

    public void eraseStrokes() {
        callback.onEraseStroke(0);
    }

    /**
     * A message of another user of the room; messageType 1 pins it on top.
     */
    public void receiveMessage(int fromUserId, int messageType, String content) {
        callback.onChatMessagedRecieved(new Message(nextMessageId++, fromUserId, messageType, content));
    }

    public void approveMic(int micUserId) {
        callback.onMicrophoneApproved(micUserId, roomId);
    }

    public void closeMicQueue() {
        micQueueClosed = true;
        callback.onMicrophoneQueueClosed(roomId);
    }

    public void openMicQueue() {
        micQueueClosed = false;
        callback.onMicrophoneQueueOpened(roomId);
    }

    public void endClass() {
        clock.removeCallbacksAndMessages(null);
        callback.onEndClass();
    }

    @Resetter
    public static void reset() {
        current = null;
    }
}
