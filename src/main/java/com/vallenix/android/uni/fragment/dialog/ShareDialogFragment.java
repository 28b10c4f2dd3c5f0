/*
 * Builds a translucent dialog from the share layout and, once its views are bound, optionally
 * resizes and repositions its window. It then fills the target list by asking the package manager
 * for activities that take a plain-text send. Each app target keeps its ResolveInfo in its view's
 * tag, which onClick reads back. Every click dismisses the dialog first and then calls the
 * delegate, which must be set beforehand.
 */
package com.vallenix.android.uni.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;

/**
 * Lets the user pick where to share: WeChat friends, WeChat timeline, Weibo, or any other installed
 * app that takes text. The pick goes to the delegate set by the caller. Arguments dialog_width,
 * dialog_height and dialog_margin_top, when given, fit the dialog over another one.
 */
public class ShareDialogFragment extends FbDialogFragment implements View.OnClickListener {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    @ViewId(R.id.share_wechat_session)
    private View wechatSessionView;
    @ViewId(R.id.share_wechat_timeline)
    private View wechatTimelineView;
    @ViewId(R.id.share_weibo)
    private View weiboView;
    @ViewId(R.id.container_share_others)
    private ViewGroup othersContainer;
    @ViewId(R.id.share_cancel)
    private View cancelView;

    private ShareDialogDelegate delegate;

    @Override
    protected Dialog innerCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getFbActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(LayoutInflater.from(getFbActivity()).inflate(R.layout.dialog_share, null));
        dialog.setCanceledOnTouchOutside(true);
        // Taps on the root container dismiss the dialog too, not only touches outside the window.
        dialog.findViewById(R.id.container_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialog;
    }

    @Override
    protected void afterViewsInflate(Dialog dialog) {
        super.afterViewsInflate(dialog);
        // The window is changed only when dialog_width is present; dialog_height and
        // dialog_margin_top are then read as well, and getInt gives 0 for any key that is missing.
        if (getArguments().containsKey("dialog_width")) {
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = getArguments().getInt("dialog_width");
            params.height = getArguments().getInt("dialog_height");
            // With top gravity, params.y is the distance from the top of the screen, so
            // dialog_margin_top sets where the panel starts.
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.y = getArguments().getInt("dialog_margin_top");
            dialog.getWindow().setAttributes(params);
        }
        wechatSessionView.setOnClickListener(this);
        wechatTimelineView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // Weibo stays hidden unless the query below finds its package.
        weiboView.setVisibility(View.GONE);

        PackageManager pm = getFbActivity().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Flags 0 return every matching activity. WeChat matches get no row, since WeChat is
        // reached only through the two fixed buttons. Every other match becomes a row tagged with
        // its ResolveInfo. If several Weibo activities match, the last one's info is kept in the
        // tag.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            String pkg = info.activityInfo.packageName;
            if (WEIBO_PACKAGE.equals(pkg)) {
                weiboView.setTag(info);
                weiboView.setVisibility(View.VISIBLE);
                weiboView.setOnClickListener(this);
            } else if (!WECHAT_PACKAGE.equals(pkg)) {
                TextView item = new TextView(getFbActivity());
                item.setGravity(Gravity.CENTER);
                // The minimum row height is 48 dip, converted to pixels for this screen.
                item.setMinHeight(UIUtils.dip2pix(48));
                item.setTextColor(getResources().getColor(R.color.text_share_dialog));
                item.setText(info.loadLabel(pm));
                item.setTag(info);
                item.setOnClickListener(this);
                othersContainer.addView(item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // delegate is used with no null check, so setDelegate must be called before any click
        // other than cancel.
        dismiss();
        if (v == wechatSessionView) {
            delegate.onWeChatSessionClick();
        } else if (v == wechatTimelineView) {
            delegate.onWeChatTimelineClick();
        } else if (v != cancelView) {
            ResolveInfo info = (ResolveInfo) v.getTag();
            if (v == weiboView) {
                delegate.onWeiboShareClick(info.activityInfo.packageName, info.activityInfo.name);
            } else {
                delegate.onOtherShareClick(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
    }

    /**
     * The delegate lives only in this field and is not put into the arguments.
     */
    public void setDelegate(ShareDialogDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Receives the target the user picked; the two app targets come as package and activity name.
     */
    public static abstract class ShareDialogDelegate {
        /**
         * The two WeChat callbacks get no target, because the dialog resolves none for WeChat.
         */
        public abstract void onWeChatSessionClick();

        public abstract void onWeChatTimelineClick();

        public abstract void onWeiboShareClick(String targetPkg, String targetActivity);

        public abstract void onOtherShareClick(String targetPkg, String targetActivity);
    }
}
