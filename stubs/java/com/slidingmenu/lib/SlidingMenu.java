/*
 * Replacement for the SlidingMenu library (com.slidingmenu.lib.SlidingMenu), which is not served:
 * a small working FrameLayout with only the members the app calls. It holds the menu behind and
 * the content above; showing the menu slides the content to the right by the menu's width, and
 * the content slides back when it is shown again. With TOUCHMODE_FULLSCREEN a horizontal swipe
 * anywhere drags the content; a tap on the shifted content closes the menu. A disabled menu
 * neither opens nor follows swipes.
 */
package com.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** The menu lies on the left; the content slides to the right. The only side there is. */
    public static final int LEFT = 0;

    /** attachToActivity slides the activity's content area (below the action bar). */
    public static final int SLIDING_CONTENT = 1;

    /** A swipe anywhere on the content drags the menu open or closed. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private static final int TOUCHMODE_NONE = 0;
    private static final long SLIDE_DURATION = 250L;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout behindView;
    private final FrameLayout aboveView;
    private final int touchSlop;

    private int behindWidth;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_NONE;
    private boolean menuShowing;
    private OnOpenListener onOpenListener;
    private OnClosedListener onClosedListener;

    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        behindView = new FrameLayout(context);
        behindView.setVisibility(INVISIBLE);
        aboveView = new FrameLayout(context);
        addView(behindView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.LEFT));
        addView(aboveView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        behindView.removeAllViews();
        behindView.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    public void setBehindWidthRes(int resId) {
        behindWidth = getResources().getDimensionPixelSize(resId);
        behindView.getLayoutParams().width = behindWidth;
        behindView.requestLayout();
        if (menuShowing) {
            aboveView.setTranslationX(behindWidth);
        }
    }

    /**
     * Only LEFT is used; the menu always lies on the left, so there is nothing to change.
     */
    public void setMode(int mode) {
    }

    /**
     * How far the menu fades while it slides: at 0 it stays opaque, at 1 it starts fully
     * transparent when closed.
     */
    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
        updateFade();
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    /**
     * Moves the activity's content views into this view and puts this view in their place. The
     * two flags change nothing here: the content area below the action bar always slides.
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay,
            boolean secondFlag) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            aboveView.addView(child);
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnOpenListener(OnOpenListener onOpenListener) {
        this.onOpenListener = onOpenListener;
    }

    public void setOnClosedListener(OnClosedListener onClosedListener) {
        this.onClosedListener = onClosedListener;
    }

    public void showMenu(boolean animate) {
        if (isEnabled()) {
            slideTo(true, animate);
        }
    }

    public void showContent() {
        slideTo(false, true);
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu(true);
        }
    }

    /**
     * Slides the content to the open or closed place; the open or closed listener runs once the
     * slide has ended, and only when the state changed.
     */
    private void slideTo(final boolean open, boolean animate) {
        final boolean changed = open != menuShowing;
        menuShowing = open;
        behindView.setVisibility(VISIBLE);
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                if (!open) {
                    behindView.setVisibility(INVISIBLE);
                }
                if (changed && open && onOpenListener != null) {
                    onOpenListener.onOpen();
                } else if (changed && !open && onClosedListener != null) {
                    onClosedListener.onClosed();
                }
            }
        };
        aboveView.animate().cancel();
        float target = open ? behindWidth : 0;
        if (animate) {
            aboveView.animate().translationX(target).setDuration(SLIDE_DURATION)
                    .setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            updateFade();
                        }
                    }).withEndAction(end).start();
        } else {
            aboveView.setTranslationX(target);
            updateFade();
            end.run();
        }
    }

    private void updateFade() {
        float openFraction = behindWidth == 0 ? 1f : aboveView.getTranslationX() / behindWidth;
        behindView.setAlpha(1f - fadeDegree * (1f - openFraction));
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        return touchModeAbove == TOUCHMODE_FULLSCREEN && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(dy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                dragging = false;
                // A touch on the shifted content belongs to this view: a tap closes the menu.
                return menuShowing && downX >= aboveView.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(ev)) {
                    dragging = true;
                    behindView.setVisibility(VISIBLE);
                    lastX = ev.getX();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev)) {
                    dragging = true;
                    behindView.setVisibility(VISIBLE);
                }
                if (dragging) {
                    float x = aboveView.getTranslationX() + ev.getX() - lastX;
                    aboveView.setTranslationX(Math.max(0, Math.min(behindWidth, x)));
                    updateFade();
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    slideTo(aboveView.getTranslationX() > behindWidth / 2f, true);
                } else if (menuShowing && downX >= aboveView.getTranslationX()) {
                    showContent();
                }
                return true;
            default:
                return true;
        }
    }
}
