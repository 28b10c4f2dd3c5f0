package com.vallenix.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.FbRuntime;
import com.vallenix.android.common.ui.EmptyView;
import com.vallenix.android.common.ui.FbToast;
import com.vallenix.android.common.ui.TransparentProgressView;

public class UIUtils {

    /**
     * Shown through the application context, so it also works where no activity is at hand.
     */
    public static void toast(String msg) {
        toast(FbApplication.getInstance(), msg);
    }

    public static void toast(int resId) {
        toast(FbApplication.getInstance(), resId);
    }

    /**
     * Callers on a background thread (callbacks of a syncCall) get their toast on the main thread.
     */
    public static void toast(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            FbToast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            FbRuntime.getInstance().postRunnable(new Runnable() {
                @Override
                public void run() {
                    toast(context, msg);
                }
            });
        }
    }

    public static void toast(Context context, int resId) {
        toast(context, context.getString(resId));
    }

    /**
     * Rounded to whole pixels.
     */
    public static int dip2pix(int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                FbApplication.getInstance().getResources().getDisplayMetrics()));
    }

    public static float sp2pix(int sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                FbApplication.getInstance().getResources().getDisplayMetrics());
    }

    public static void showEmptyView(ViewGroup container, CharSequence emptyTip) {
        showEmptyView(container, emptyTip, true);
    }

    /**
     * Adds an EmptyView filling the container, or reuses the one already there, and shows the tip
     * in it.
     */
    public static void showEmptyView(ViewGroup container, CharSequence emptyTip, boolean hasIcon) {
        EmptyView emptyView = findChild(container, EmptyView.class);
        if (emptyView == null) {
            emptyView = new EmptyView(container.getContext());
            container.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyView.renderTip(emptyTip, hasIcon);
    }

    public static void dismissEmptyView(ViewGroup container) {
        EmptyView emptyView = findChild(container, EmptyView.class);
        if (emptyView != null) {
            container.removeView(emptyView);
        }
    }

    /**
     * Adds a progress view in the middle of the container, unless one is already there. Centred
     * when the container is a RelativeLayout.
     */
    public static void showProgressView(ViewGroup container) {
        if (findChild(container, TransparentProgressView.class) == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(new TransparentProgressView(container.getContext()), params);
        }
    }

    public static void dismissProgressView(ViewGroup container) {
        TransparentProgressView progressView = findChild(container, TransparentProgressView.class);
        if (progressView != null) {
            container.removeView(progressView);
        }
    }

    public static boolean isProgressViewShowing(ViewGroup container) {
        return findChild(container, TransparentProgressView.class) != null;
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Puts the cursor after the text.
     */
    public static void setTextAndCursor(EditText editText, String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    public static void setTextSizeById(TextView textView, int dimenResId) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textView.getResources().getDimension(dimenResId));
    }

    /**
     * The x of the view's centre on the screen.
     */
    public static int getLocationCenterX(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0] + view.getWidth() / 2;
    }

    /**
     * Draws text centred on the background, in the area left after the paddings. The bitmap has
     * the background's own size, or is larger when the text and paddings need more room.
     */
    public static Bitmap createTextBitmap(Drawable background, String text, int textColor, int textSize,
            int paddingLeft, int paddingTop, int paddingBottom, int paddingRight) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;

        int width = Math.max(background.getIntrinsicWidth(),
                (int) Math.ceil(paint.measureText(text)) + paddingLeft + paddingRight);
        int height = Math.max(background.getIntrinsicHeight(),
                (int) Math.ceil(textHeight) + paddingTop + paddingBottom);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        background.setBounds(0, 0, width, height);
        background.draw(canvas);

        float x = paddingLeft + (width - paddingLeft - paddingRight) / 2f;
        float y = paddingTop + (height - paddingTop - paddingBottom - textHeight) / 2f - fm.ascent;
        canvas.drawText(text, x, y, paint);
        return bitmap;
    }

    /**
     * A blank, unselectable footer of the given height in pixels below the last row.
     */
    public static void addEmptyFooter(ListView listView, int height) {
        View footer = new View(listView.getContext());
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        listView.addFooterView(footer, null, false);
    }

    /**
     * Keeps the screen on while the activity's window is shown.
     */
    public static void setScreenOnFlag(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void clearScreenOnFlag(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Removes the fragment with this tag from the current activity, playing animResId on its
     * view as it leaves. Does nothing when no such fragment is added.
     */
    public static void removeFragmentWithAnimation(String tag, int animResId) {
        FragmentManager fragmentManager = FbRuntime.getInstance().getCurrentActivity().getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(0, animResId)
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
    }

    private static <T extends View> T findChild(ViewGroup container, Class<T> viewClass) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (viewClass.isInstance(child)) {
                return viewClass.cast(child);
            }
        }
        return null;
    }
}
