/*
 * Keeps a running estimate of server time. start fetches it once, using the device clock if the
 * request fails, then a CountDownTimer adds 1000 ms each second and reports each value to the
 * callback. requestId tags each fetch so that only the latest start, and none issued before a
 * stop, goes on to tick. stop reports onStop and drops the callback.
 */
package com.vallenix.android.uni.synchronize;

import android.os.CountDownTimer;

import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.uni.api.ServerTimeApi;

public class ServerTimeSynchronizer {
    private CountDownTimer timer;
    private long serverTime = 0;
    private int requestId = 0;
    private IServerTimeSynchronizer callback;
    /**
     * Length of one ticking run in ms; the timer's onFinish does nothing, so ticks just stop when
     * it ends.
     */
    private static long MAX_LIVE_TIME = 50065408L;
    private static final String LOG_TAG = ServerTimeSynchronizer.class.getSimpleName();

    public ServerTimeSynchronizer(IServerTimeSynchronizer callback) {
        this.callback = callback;
    }

    public void start() {
        if (timer != null) {
            timer.cancel();
        }
        // Captured so the response can tell whether a newer start or a stop has bumped requestId
        // since this request was sent.
        final int id = ++requestId;
        new ServerTimeApi() {
            @Override
            protected void onSuccess(Long aLong) {
                super.onSuccess(aLong);
                serverTime = aLong;
            }

            @Override
            protected void onFailed(ApiException e) {
                super.onFailed(e);
                serverTime = System.currentTimeMillis();
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // A stale response starts no timer and reports nothing.
                if (id != requestId) {
                    return;
                }
                // Reports the fetched value at once; the timer's ticks follow each second.
                notifyTick();
                countDown();
            }
        }.call(null);
    }

    private void countDown() {
        timer = new CountDownTimer(MAX_LIVE_TIME, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Advances by a fixed step rather than reading the clock, so after a fetched time
                // T, the fifth tick reports T + 5000.
                serverTime = serverTime + 1000;
                notifyTick();
            }

            @Override
            public void onFinish() {

            }
        };

        timer.start();
    }

    private void notifyTick() {
        if (callback != null) {
            callback.onTick(serverTime);
        }
    }

    /**
     * onStop is delivered before the callback is cleared, and incrementing requestId makes any
     * fetch still in flight stale.
     */
    public void stop() {
        if (callback != null) {
            callback.onStop();
        }
        serverTime = 0;
        callback = null;
        requestId++;
        if (timer != null) {
            timer.cancel();
        }
    }

    public interface IServerTimeSynchronizer {
        void onTick(long serverTime);
        void onStop();
    }}
