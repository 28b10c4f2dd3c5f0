/*
 * TextView that shows a non-negative integer and, when the value changes, counts up to it from
 * zero through Handler messages. A render can be deferred by storing targetNumber, which the
 * scroll delegate plays through startMagic once the view is fully visible. The number field holds
 * the value being shown or counted towards and is where the handler stops. -1 is shown as a
 * question mark with no animation.
 */
package com.vallenix.android.common.ui.magic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 只支持非负数, 初始化之后需要调用render.
 */
public class MagicIntView extends TextView implements IMagicView {
    public static int NUMBER_UNKNOWN = -1;
    public static String TEXT_UNKNOWN = "?";

    private AnimHandler handler;

    /**
     * Value from a deferred render; null means nothing is waiting for startMagic.
     */
    private Integer targetNumber;

    /**
     * Final value of the current display; it is null until the first render, so that render always
     * animates.
     */
    private Integer number;
    /**
     * Milliseconds between animation steps and the increment per step, both set by startAnim and
     * read by the handler.
     */
    private int delay;
    private int slot;

    public MagicIntView(Context context) {
        super(context);
        init();
    }

    public MagicIntView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MagicIntView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        handler = new AnimHandler();

        setText("0");
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void startMagic() {
        if (needMagic()) {
            // Skips the animation when the pending value is already displayed.
            if (!targetNumber.equals(number)) {
                render(targetNumber, true);
            }
            targetNumber = null;
        }
    }

    @Override
    public boolean needMagic() {
        return targetNumber != null;
    }

    @Override
    public int showMagicEarly() {
        // Zero pixels of allowance, so the delegate waits until the whole view is visible.
        return 0;
    }

    public void renderWithoutMagic(int number) {
        // Stops a running count so it cannot overwrite the value written here.
        handler.clear();
        if (number == NUMBER_UNKNOWN) {
            setText(TEXT_UNKNOWN);
            setNumber(NUMBER_UNKNOWN);
        } else {
            renderNumber(number);
            setNumber(number);
        }
    }

    public void render(int number) {
        render(number, true);
    }

    public void render(int number, boolean magicImmediately) {
        render(number, 1, magicImmediately);
    }

    private void render(int number, int slot, boolean magicImmediately) {
        if (!magicImmediately) {
            // Only the target is stored here; number is unchanged, so the old value stays on
            // screen until startMagic.
            targetNumber = number;
        } else {
            if (number == NUMBER_UNKNOWN) {
                handler.clear();
                setText(TEXT_UNKNOWN);
                setNumber(NUMBER_UNKNOWN);
            } else {
                // if number not change, we don't do anything.
                if (this.number == null || number != this.number) {
                    handler.clear();
                    // The count always starts at 0, whatever was shown before.
                    startAnim(0, number, slot);
                    // Set after scheduling; the first step is delayed, so the handler already sees
                    // the new value as its stop point.
                    setNumber(number);
                }
            }
        }
    }

    /**
     * The total time is held near 800 ms. For example, target 100 with slot 1 gives a delay of
     * round(800/100) = 8, raised to 25, and a step of round(25*100/800) = 3, so the view shows 0,
     * 3, 6 ... 99, 100. Target 10 gives an 80 ms delay and a step of 1.
     */
    private void startAnim(int start, int target, int slot) {
        // Starting from 0, this only happens for target 0, which is written directly.
        if (target <= start) {
            renderNumber(target);
        } else {
            int duration = 800; // 200 * 4
            float distance = target - start;
            int delay = Math.round((duration * slot) / distance);
            // The 25 ms floor keeps large targets from posting a message every few milliseconds;
            // the step size grows instead.
            if (delay < 25) {
                delay = 25;
            }
            int round = Math.round((delay * distance) / duration);
            if (round < 1) {
                round = 1;
            }

            this.delay = delay;
            this.slot = round;

            // The first message shows the start value after one delay.
            handler.sendAnimMessage(start);
        }
    }

    private void renderNumber(int number) {
        setText(String.valueOf(number));
    }

    private void setNumber(int number) {
        this.number = number;
    }

    private class AnimHandler extends Handler {
        public static final int MSG_ANIM = 0;

        public void clear() {
            removeMessages(MSG_ANIM);
        }

        public void sendAnimMessage(int current) {
            Message msg = obtainMessage(MSG_ANIM, Integer.valueOf(current));
            sendMessageDelayed(msg, delay);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ANIM: {
                    int current = (Integer) msg.obj;
                    // Shows this step, then stops once the final number has been displayed.
                    renderNumber(current);
                    if (current >= number) {
                        clear();
                        break;
                    }
                    // step forward, but never past the final number
                    current += slot;
                    if (current > number) {
                        current = number;
                    }
                    sendAnimMessage(current);
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

}
