/*
 * Forwards engine events to an Android Handler as Messages, each tagged with one of the constants
 * below as its what value. Payloads travel either as msg.obj (data objects and boxed numbers) or
 * as arg1/arg2 (user id and room id). onRoomInfo records the current room id, and the
 * room-filtered methods compare against it through isCurrRoom, so those events are dropped until
 * room info has arrived. With a null handler, events are logged and discarded.
 */
package com.vallenix.truman.engine;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.vallenix.truman.data.KeynoteInfo;
import com.vallenix.truman.data.MediaInfo;
import com.vallenix.truman.data.RoomInfo;
import com.vallenix.truman.data.Stroke;
import com.vallenix.truman.data.UserEntry;

public class Callback {

    /**
     * Message.what codes; each event has its own value, so a receiver can switch on msg.what to
     * tell events apart.
     */
    public static final int CALLBACK_ON_CONNECTED = 1;
    public static final int CALLBACK_ON_START_CLASS = 5;
    public static final int CALLBACK_ON_END_CLASS = 6;
    public static final int CALLBACK_ON_ERROR = 999;
    public static final int CALLBACK_ON_ROOM_INFO = 10;
    public static final int CALLBACK_ON_USER_ENTER_ROOM = 11;
    public static final int CALLBACK_ON_USER_QUIT_ROOM = 12;
    public static final int CALLBACK_ON_MEDIA_INFO = 21;
    public static final int CALLBACK_ON_SYNC_MEDIA = 22;
    public static final int CALLBACK_ON_KEYNOTE_INFO = 25;
    public static final int CALLBACK_ON_PAGE_TO = 26;
    public static final int CALLBACK_ON_SYNC_STROKE = 27;
    public static final int CALLBACK_ON_ERASE_STROKE = 28;
    public static final int CALLBACK_ON_CHAT_MESSAGE = 29;

    public static final int CALLBACK_ON_MIC_APPLIED = 40;
    public static final int CALLBACK_ON_MIC_APPROVED = 41;
    public static final int CALLBACK_ON_MIC_CANCELED = 42;
    public static final int CALLBACK_ON_MIC_QUEUE_CLOSED = 43;
    public static final int CALLBACK_ON_MIC_QUEUE_OPEND = 44;
    public static final int CALLBACK_ON_MIC_CANCEL_ALL = 45;

    /**
     * May be null; every callback checks it before obtaining a Message.
     */
    private Handler handler;
    /**
     * Stays 0 until onRoomInfo runs with a non-null handler; isCurrRoom treats 0 as no room.
     */
    private int roomId;
    private static final String TAG = Callback.class.getSimpleName();

    public Callback(Handler handler){
        this.handler = handler;
    }

    public void onConnected(){
        Log.d(TAG, "onConnected");
        if (handler != null){
            Message message = handler.obtainMessage(CALLBACK_ON_CONNECTED);
            message.sendToTarget();
        }
    }

    void onPageTo(int keynoteId){
        Log.d(TAG, "OnPageTo" );
        if (handler != null){
            // The int is autoboxed into an Integer and sent as msg.obj, not arg1, so the receiver
            // must read and cast obj.
            Message message = handler.obtainMessage(CALLBACK_ON_PAGE_TO, keynoteId);
            message.sendToTarget();
        }
    }

    void onStartClass(long unixTimeStamp){
        Log.d(TAG, "onStartClass");
        if (handler != null){
            // The long timestamp becomes a Long in msg.obj; two int args could not hold it.
            Message message = handler.obtainMessage(CALLBACK_ON_START_CLASS, unixTimeStamp);
            message.sendToTarget();
        }
    }

    void onEndClass(){
        Log.d(TAG, "onEndClass");
        if (handler != null){
            Message message = handler.obtainMessage(CALLBACK_ON_END_CLASS);
            message.sendToTarget();
        }
    }

    void onError(int errCode){
        Log.d(TAG, "onError: " + errCode);
        if (handler != null){
            Message message = handler.obtainMessage(CALLBACK_ON_ERROR, errCode);
            message.sendToTarget();
        }
    }

    void onRoomInfo(RoomInfo roomInfo){
        Log.d(TAG, "onRoomInfo");
        if (handler != null){
            // Set only inside the handler check, so with a null handler the room id stays 0 and
            // room-filtered events keep returning early.
            roomId = roomInfo.getRoomId();
            Message message = handler.obtainMessage(CALLBACK_ON_ROOM_INFO, roomInfo);
            message.sendToTarget();
        }
    }

    void onKeynoteInfo(KeynoteInfo keynoteInfo){
        Log.d(TAG, "onKeynoteInfo");
        if (handler != null){
            Message message = handler.obtainMessage(CALLBACK_ON_KEYNOTE_INFO, keynoteInfo);
            message.sendToTarget();
        }
    }

    void onSyncStroke(Stroke stroke){
        Log.d(TAG, "onSyncStroke");
        if (handler != null){
            Message message = handler.obtainMessage(CALLBACK_ON_SYNC_STROKE, stroke);
            message.sendToTarget();
        }
    }

    void onEraseStroke(int keyId){
        Log.d(TAG, "onEraseStroke");
        if (handler != null){
            Message message = handler.obtainMessage(CALLBACK_ON_ERASE_STROKE, keyId);
            message.sendToTarget();
        }
    }

    void onChatMessagedRecieved(com.vallenix.truman.data.Message msg){
        Log.d(TAG, "onChatMessagedRecieved");
        if (handler != null){
            Message message = handler.obtainMessage(CALLBACK_ON_CHAT_MESSAGE, msg);
            message.sendToTarget();
        }
    }

    void onUserEntered(UserEntry user, int roomId){
        Log.d(TAG, "onUserEntered");
        if (handler != null){
            // user must be non-null because getId is called on it; the id and room id go into arg1
            // and arg2, and this event has no room check.
            Message message = handler.obtainMessage(CALLBACK_ON_USER_ENTER_ROOM, user.getId(), roomId);
            message.sendToTarget();
        }
    }
    void onUserQuitted(int userId, int roomId){
        // Drops the event before logging when it belongs to another room or no room is known yet.
        if (!isCurrRoom(roomId)){
            return;
        }
        Log.d(TAG, "onUserQuitted");
        if (handler != null){
            Message message = handler.obtainMessage(CALLBACK_ON_USER_QUIT_ROOM, userId, roomId);
            message.sendToTarget();
        }
    }

    void onMediaInfo(MediaInfo mediaInfo){
        Log.d(TAG, "onMediaInfo");
        if (handler != null){
            Message message = handler.obtainMessage(CALLBACK_ON_MEDIA_INFO, mediaInfo);
            message.sendToTarget();
        }
    }

    void onSyncMedia(){
        Log.d(TAG, "onUserQuitted");
        if (handler != null){
            Message message = handler.obtainMessage(CALLBACK_ON_SYNC_MEDIA);
            message.sendToTarget();
        }
    }

    void onMicrophoneApplied(int userId, int roomId){
        if (!isCurrRoom(roomId)){
            return;
        }
        Log.d(TAG, "onMicrophoneApplied");
        if (handler != null){
            Message message = handler.obtainMessage(CALLBACK_ON_MIC_APPLIED, userId, roomId);
            message.sendToTarget();
        }
    }

    /**
     * Unlike the methods around it, this one forwards the event whatever room id it carries.
     */
    void onMicrophoneCanceled(int userId, int roomId){
        Log.d(TAG, "onMicrophoneCanceled");
        if (handler != null){
            Message message = handler.obtainMessage(CALLBACK_ON_MIC_CANCELED, userId, roomId);
            message.sendToTarget();
        }
    }

    void onMicrophoneApproved(int userId, int roomId){
        if (!isCurrRoom(roomId)){
            return;
        }
        Log.d(TAG, "onMicrophoneApproved");
        if (handler != null){
            Message message = handler.obtainMessage(CALLBACK_ON_MIC_APPROVED, userId, roomId);
            message.sendToTarget();
        }
    }
    void onMicrophoneQueueOpened(int roomId){
        if (!isCurrRoom(roomId)){
            return;
        }
        Log.d(TAG, "onMicrophoneQueueOpened");
        if (handler != null){
            // Only the what code is sent; the room id is not put in the Message.
            Message message = handler.obtainMessage(CALLBACK_ON_MIC_QUEUE_OPEND);
            message.sendToTarget();
        }
    }
    void onMicrophoneQueueClosed(int roomId){
        if (!isCurrRoom(roomId)){
            return;
        }
        Log.d(TAG, "onMicrophoneQueueClosed");
        if (handler != null){
            Message message = handler.obtainMessage(CALLBACK_ON_MIC_QUEUE_CLOSED);
            message.sendToTarget();
        }
    }

    void onMicrophoneCancelAll(int roomId){
        if (!isCurrRoom(roomId)){
            return;
        }
        Log.d(TAG, "onMicrophoneCancelAll");
        if (handler != null){
            Message message = handler.obtainMessage(CALLBACK_ON_MIC_CANCEL_ALL);
            message.sendToTarget();
        }
    }

    /**
     * Example: field 0 gives false for any input; field 7 with input 7 gives true, with input 8
     * gives false.
     */
    private boolean isCurrRoom(int roomId){
        if (this.roomId == 0 || this.roomId != roomId){
            return false;
        }
        return true;
    }

}
