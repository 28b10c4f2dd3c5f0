/*
 * Thin Java front for a native live engine: the constructor keeps the handle returned by the
 * static native create(), and every other method is native.
 */
package com.vallenix.truman.engine;

import com.vallenix.truman.data.Ticket;

public class Live {

    private final long nativeLive;

    public Live() {
        nativeLive = create();
    }

    private static native long create();

    public native int init();
    public native void registerCallback(Callback callback);
    public native int getSpeechLevel();
    public native void dispose();

    public native int enterRoom(Ticket ticket);
    public native long sendChatMessage(String msg);

    public native int applyMic();

    public native int revokeMic(int userId);
}
