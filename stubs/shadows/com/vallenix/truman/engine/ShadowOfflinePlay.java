package com.vallenix.truman.engine;

import android.os.Handler;
import android.os.Looper;

import com.vallenix.truman.data.KeynoteInfo;
import com.vallenix.truman.data.MediaInfo;
import com.vallenix.truman.data.Message;
import com.vallenix.truman.data.Point;
import com.vallenix.truman.data.RoomInfo;
import com.vallenix.truman.data.Stroke;
import com.vallenix.truman.data.Ticket;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for the native replay engine, which cannot be had. It plays no sound; it keeps
 * the play position on a main-looper clock and replays the commands of the episode's chunks
 * through the Callback, asking the StorageCallback for them the way the engine does:
 * "offline_media:<episodeId>" gives the media meta, a JSON object with durationMs,
 * cmdChunkCount, rtpChunkCount, startTimeMs and the room's teacherId and teacherName;
 * "offline_cmd:<episodeId>:<n>" and "offline_rtp:<episodeId>:<n>" give the path of chunk n,
 * "" while it is still being downloaded (the position then stands still) or "overlap" when it
 * cannot be had (it is then skipped). Chunk n of a type covers
 * [n * durationMs / count, (n + 1) * durationMs / count).
 * A cmd chunk is UTF-8 text, one command a line, times in ms from the start of the media:
 * <ms> page <keynoteId> <pageIndex> <strokeId>
 * <ms> stroke <strokeId> <x>,<y> <x>,<y> ...      (x, y relative to the page, 0..1)
 * <ms> erase
 * <ms> chat <messageId> <userId> <messageType> <content>
 * The content of an rtp chunk (the sound) is not read.
 */
@Implements(value = OfflinePlay.class, isInAndroidSdk = false)
public class ShadowOfflinePlay {
    private static final long TICK_MS = 200;
    private static final String OVERLAP = "overlap";
    private static long nextHandle = 1;

    private final Handler clock = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            advance();
        }
    };
    private final Map<Integer, List<String>> cmdChunks = new HashMap<Integer, List<String>>();
    private Callback callback;
    private StorageCallback storageCallback;
    private boolean initialized = false;
    private boolean opened = false;
    private boolean playing = false;
    private boolean seekPending = false;
    private int episodeId;
    private long durationMs;
    private int cmdChunkCount;
    private int rtpChunkCount;
    private long positionMs;

    @Implementation
    protected static long create() {
        return nextHandle++;
    }

    /**
     * Fails (-1) unless Registry.registerOfflinePlay was called.
     */
    @Implementation
    protected int init() {
        if (ShadowRegistry.offlinePlayContext == null) {
            return -1;
        }
        initialized = true;
        return 0;
    }

    @Implementation
    protected void registerCallback(Callback callback) {
        this.callback = callback;
    }

    @Implementation
    protected void registerStorageCallback(StorageCallback storageCallback) {
        this.storageCallback = storageCallback;
    }

    /**
     * Reports the room and the media info. Returns 0, or -1 when not initialised, -2 without
     * media meta, -3 when the meta cannot be read.
     */
    @Implementation
    protected int openMedia(Ticket ticket) {
        if (!initialized || callback == null || storageCallback == null) {
            return -1;
        }
        episodeId = ticket.getEpisodeId();
        String meta = storageCallback.get("offline_media:" + episodeId);
        if (meta == null || meta.length() == 0) {
            return -2;
        }
        RoomInfo roomInfo = new RoomInfo();
        try {
            JSONObject json = new JSONObject(meta);
            durationMs = json.getLong("durationMs");
            cmdChunkCount = json.optInt("cmdChunkCount");
            rtpChunkCount = json.optInt("rtpChunkCount");
            roomInfo.setStartTime(json.optLong("startTimeMs"));
            roomInfo.setTeacherId(json.optInt("teacherId"));
            roomInfo.setTeacherName(json.optString("teacherName"));
        } catch (JSONException e) {
            return -3;
        }
        roomInfo.setRoomId(ticket.getRoomId());
        roomInfo.setLoginUserId(ticket.getUserId());
        positionMs = 0;
        cmdChunks.clear();
        opened = true;
        callback.onRoomInfo(roomInfo);
        callback.onMediaInfo(new MediaInfo(episodeId, (int) durationMs, 0, 0));
        return 0;
    }

    @Implementation
    protected int closeMedia() {
        if (!opened) {
            return -1;
        }
        pause();
        opened = false;
        callback.onEndClass();
        return 0;
    }

    /**
     * Each call reports the sync of the media, also when already playing.
     */
    @Implementation
    protected int play() {
        if (!opened) {
            return -1;
        }
        if (!playing) {
            playing = true;
            clock.postDelayed(tick, TICK_MS);
        }
        callback.onSyncMedia();
        return 0;
    }

    @Implementation
    protected int pause() {
        playing = false;
        clock.removeCallbacks(tick);
        return 0;
    }

    /**
     * Moves to the second given; the keynote page and strokes of that moment are drawn again,
     * once the cmd chunks up to the one of the position are there.
     */
    @Implementation
    protected int seek(int progress) {
        if (!opened) {
            return -1;
        }
        positionMs = Math.min(progress * 1000L, durationMs);
        callback.onEraseStroke(0);
        seekPending = true;
        drawSeek();
        if (playing) {
            callback.onSyncMedia();
        }
        return 0;
    }

    @Implementation
    protected int getPlayProgress() {
        return (int) (positionMs / 1000);
    }

    @Implementation
    protected void dispose() {
        pause();
        opened = false;
        initialized = false;
        callback = null;
        storageCallback = null;
    }

    /**
     * One clock step: when the chunks of the position are there, their commands up to the next
     * position are replayed; at the end of the media the media is reported closed.
     */
    private void advance() {
        if (!playing) {
            return;
        }
        drawSeek();
        if (seekPending || !chunkReady("rtp", rtpChunkCount) || !chunkReady("cmd", cmdChunkCount)) {
            clock.postDelayed(tick, TICK_MS);
            return;
        }
        long next = Math.min(positionMs + TICK_MS, durationMs);
        if (cmdChunkCount > 0) {
            int index = chunkIndex(cmdChunkCount);
            // The step stops at the chunk's end, so the next chunk's commands come in the next one.
            long chunkEnd = ((index + 1) * durationMs + cmdChunkCount - 1) / cmdChunkCount;
            next = Math.min(next, chunkEnd);
            List<String> commands = cmdChunk(index);
            if (commands != null) {
                for (String command : commands) {
                    replay(command, positionMs, next);
                }
            }
        }
        positionMs = next;
        if (positionMs >= durationMs) {
            playing = false;
            callback.onEndClass();
            return;
        }
        clock.postDelayed(tick, TICK_MS);
    }

    /**
     * Once the cmd chunks up to the one of the position are there (one that cannot be had is
     * skipped), reports the page last turned to before the position with the id of the last
     * stroke drawn before it; the page's strokes up to that one are then loaded by the app.
     */
    private void drawSeek() {
        boolean ready = seekPending;
        for (int i = 0; ready && i <= chunkIndex(cmdChunkCount); i++) {
            ready = cmdChunks.containsKey(i) || chunkPath("cmd", i).length() > 0;
        }
        if (!ready) {
            return;
        }
        seekPending = false;
        String[] page = null;
        long strokeId = 0;
        for (int i = 0; i <= chunkIndex(cmdChunkCount); i++) {
            List<String> commands = cmdChunk(i);
            for (int j = 0; commands != null && j < commands.size(); j++) {
                String[] parts = commands.get(j).split(" ");
                if (Long.parseLong(parts[0]) >= positionMs) {
                    break;
                }
                if (parts[1].equals("page")) {
                    page = parts;
                    strokeId = Long.parseLong(parts[4]);
                } else if (parts[1].equals("stroke")) {
                    strokeId = Long.parseLong(parts[2]);
                }
            }
        }
        if (page != null) {
            callback.onKeynoteInfo(new KeynoteInfo(Integer.parseInt(page[2]), Integer.parseInt(page[3]), strokeId));
        }
    }

    private int chunkIndex(int count) {
        return (int) Math.min(count - 1, positionMs * count / durationMs);
    }

    private String chunkPath(String type, int index) {
        return storageCallback.get("offline_" + type + ":" + episodeId + ":" + index);
    }

    private boolean chunkReady(String type, int count) {
        return count == 0 || chunkPath(type, chunkIndex(count)).length() > 0;
    }

    /**
     * The commands of cmd chunk index, or null when it is not there or cannot be had.
     */
    private List<String> cmdChunk(int index) {
        List<String> commands = cmdChunks.get(index);
        if (commands != null) {
            return commands;
        }
        String path = chunkPath("cmd", index);
        if (path.length() == 0 || OVERLAP.equals(path)) {
            return null;
        }
        commands = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    commands.add(line.trim());
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        cmdChunks.put(index, commands);
        return commands;
    }

    /**
     * Reports the command when its time is in [from, to).
     */
    private void replay(String command, long from, long to) {
        String[] parts = command.split(" ", 3);
        long time = Long.parseLong(parts[0]);
        if (time < from || time >= to) {
            return;
        }
        String name = parts[1];
        String args = parts.length > 2 ? parts[2] : "";
        if (name.equals("page")) {
            String[] values = args.split(" ");
            callback.onKeynoteInfo(new KeynoteInfo(Integer.parseInt(values[0]),
                    Integer.parseInt(values[1]), Long.parseLong(values[2])));
        } else if (name.equals("stroke")) {
            String[] values = args.substring(args.indexOf(' ') + 1).split(" ");
            Point[] points = new Point[values.length];
            for (int i = 0; i < values.length; i++) {
                String[] xy = values[i].split(",");
                points[i] = new Point(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            }
            Stroke stroke = new Stroke();
            stroke.setPoints(points);
            callback.onSyncStroke(stroke);
        } else if (name.equals("erase")) {
            callback.onEraseStroke(0);
        } else if (name.equals("chat")) {
            String[] values = args.split(" ", 4);
            callback.onChatMessagedRecieved(new Message(Long.parseLong(values[0]),
                    Integer.parseInt(values[1]), Integer.parseInt(values[2]),
                    values.length > 3 ? values[3] : ""));
        }
    }
}
