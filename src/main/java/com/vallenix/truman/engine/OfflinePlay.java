/*
 * Java front for a native offline playback engine with open, play, pause, seek and progress calls;
 * the constructor keeps the handle from the static native create(), and the other methods are
 * native.
 */
package com.vallenix.truman.engine;

import com.vallenix.truman.data.Ticket;

public class OfflinePlay {
    private final long nativeOfflinePlay;

    public OfflinePlay() {
        nativeOfflinePlay = create();
    }

    private static native long create();

    public native int init();

    public native void registerCallback(Callback callback);
    /**
     * Takes the StorageCallback whose get(key) resolves media metadata and cmd or rtp chunk paths.
     */
    public native void registerStorageCallback(StorageCallback storageCallback);
    public native void setData(String val, String filePath);
    /**
     * Open an episode ticket for offline play.
     */
    public native int openMedia(Ticket ticket);

    /**
     * Close the opened episode.
     */
    public native int closeMedia();

    public native int play();
    public native int pause();
    public native int seek(int progress);
    public native int getPlayProgress();
    public native void dispose();
}
