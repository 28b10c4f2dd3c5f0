/*
 * Keeps the per-second elapsed-time display of an exercise and measures answer cost time between
 * submissions. TimeRefresher posts a runnable each second on a Handler that renders the shown
 * seconds through the registered QuestionTimeDelegate and then increments them. Pause and resume
 * toggle the QuestionBar and shift the lastSaveAnswerTime base so paused spans are not counted.
 * The shown seconds and pause stamp can be saved as JSON and restored before startTimer.
 */
package com.vallenix.android.uni.activity.question;

import android.os.Handler;

import com.vallenix.android.common.util.UnitUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.ui.bar.QuestionBar;

public class QuestionTimeHelper {
    /**
     * Shared state: currentShowTime is guarded by synchronizing on this object, and pauseTimeStamp
     * is 0 when not paused.
     */
    private final SaveData data = new SaveData();
    private QuestionBar questionBar;
    private TimeRefresher timeRefresher = new TimeRefresher();
    /**
     * Millisecond base of the cost-time measurement; 0 means timing has not started, which makes
     * getTimeNotRecord return 0 and startTimer do nothing unless recovering.
     */
    private long lastSaveAnswerTime;
    private QuestionTimeDelegate delegate;

    /**
     * delegate(me) registers this instance on the helper; it must happen before startTimer, since
     * both the start path and the per-second runnable call renderTime on it.
     */
    public static abstract class QuestionTimeDelegate {
        public void delegate(QuestionTimeHelper me) {
            me.delegate = this;
        }

        public abstract void renderTime(int time);
    }

    public QuestionTimeHelper(QuestionBar questionBar) {
        this.questionBar = questionBar;
    }

    // starts only if timing already began before, unless forced
    public void startTimer(Exercise exercise, boolean recovering) {
        if (lastSaveAnswerTime != 0 || recovering) {
            int startShowTime = 0;
            if (exercise != null) {
                startShowTime = exercise.getTotalTime();
            }
            timeRefresher.startTimer(startShowTime);
        }
    }

    public void stopTimer() {
        timeRefresher.stopTimer();
    }

    public void addTime(long miliSeconds) {
        timeRefresher.addTime(miliSeconds);
    }

    public void pauseTimer() {
        timeRefresher.pauseTimer();
    }

    public void resumeTimer() {
        timeRefresher.resumeTimer();
    }

    /**
     * Example: base at 10000 ms, paused at 13000, called at 20000: returns the seconds of 3000 ms,
     * and both pause stamp and base become 20000, so a second call in the same pause gives 0 and
     * resume adds only the pause time after this call.
     */
    public int getTimeNotRecord() {
        int costTime = 0;
        // do not submit cost time before start exercise
        if (lastSaveAnswerTime == 0) {
            return costTime;
        }

        long currentTime = System.currentTimeMillis();
        if (data.pauseTimeStamp != 0) {// in pause mode
            // if switch to pause mode after last answer submission, add some delta.
            // it looks suitable only calculating to pause stamp.
            costTime = UnitUtils.getSeconds(data.pauseTimeStamp - lastSaveAnswerTime);
            // update time stamp for multiple paper submission
            data.pauseTimeStamp = currentTime;
        } else {
            // not in pause mode
            costTime = UnitUtils.getSeconds(currentTime - lastSaveAnswerTime);
        }
        lastSaveAnswerTime = currentTime;

        return costTime;
    }

    static private class SaveData {
        private int currentShowTime;
        private long pauseTimeStamp;
    }

    public String saveTo() {
        return JsonMapper.writeValue(data);
    }

    public void restoreFrom(String info) {
        SaveData temp = JsonMapper.readValue(info, SaveData.class);
        data.currentShowTime = temp.currentShowTime;
        data.pauseTimeStamp = temp.pauseTimeStamp;
    }

     private class TimeRefresher {
        private boolean started;
        private long timeAdded;
        /**
         * Built with the no-argument constructor, so it posts to the looper of the thread that
         * creates the helper.
         */
        private Handler timerHandler = new Handler();
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // getAndAdd returns the value before incrementing, so the stored seconds stay one
                // ahead of what was last rendered.
                delegate.renderTime(getAndAdd(1));
                timerHandler.postDelayed(runnable, 1000);
            }
        };

        public int getAndAdd(int toAdd) {
            synchronized (data) {
                int timer = data.currentShowTime;
                data.currentShowTime += toAdd;
                return timer;
            }
        }

        public void startTimer(int startTime) {
            synchronized (data) {
                if (!started) {
                    started = true;

                    if (data.pauseTimeStamp != 0) {
                        // Restored in paused state: re-render the last shown second (stored value
                        // minus one) and pause again, which moves the pause stamp to now so time
                        // before the restore is not counted.
                        delegate.renderTime(data.currentShowTime - 1);
                        lastSaveAnswerTime = System.currentTimeMillis();
                        pauseTimer();
                    } else {
                        // include the time added before the timer started
                        data.currentShowTime = startTime + (int) (timeAdded / 1000);
                        // Example: startTime 30 and timeAdded 5000 give 35 shown seconds and a
                        // base 5000 ms in the past, so the first tick renders 35.
                        lastSaveAnswerTime = System.currentTimeMillis() - timeAdded;
                        timeAdded = 0;
                        timerHandler.post(runnable);
                    }
                }
            }
        }

        public void stopTimer() {
            timerHandler.removeCallbacks(runnable);
            started = false;
        }

        public void addTime(long miliSeconds) {
            synchronized (data) {
                if (!started) {
                    // Before start, the value replaces any earlier pending amount rather than
                    // adding to it.
                    timeAdded = miliSeconds;
                } else {
                    // Shown time gets whole seconds (2500 ms adds 2) while the cost base moves by
                    // the full milliseconds.
                    getAndAdd((int) (miliSeconds / 1000));
                    // increase cost time
                    lastSaveAnswerTime -= miliSeconds;
                }
            }
        }

        public void pauseTimer() {
            data.pauseTimeStamp = System.currentTimeMillis();
            timerHandler.removeCallbacks(runnable);
            questionBar.toggleTime(true);
        }

        public void resumeTimer() {
            questionBar.toggleTime(false);
            // Moving the base forward by the pause length keeps paused time out of
            // getTimeNotRecord; the stamp is cleared only after it is read here.
            lastSaveAnswerTime += System.currentTimeMillis() - data.pauseTimeStamp;
            timerHandler.post(runnable);
            data.pauseTimeStamp = 0;
        }
    }
}
