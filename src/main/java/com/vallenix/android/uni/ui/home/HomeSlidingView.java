/*
 * Abstract side menu for the home screen. Subclasses supply the layout through getLayoutId, and it
 * must contain every @ViewId id plus container_user. init wires each entry's clicks to a
 * SlidingViewDelegate, hides the pay and setting entries depending on AppConfig, and draws the
 * setting and profile badges. The public render and toggle methods refresh single entries
 * afterwards. Listeners read the delegate field at click time, so setDelegate changes the target
 * for clicks already wired, and a delegate must be set before any click.
 */
package com.vallenix.android.uni.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbRelativeLayout;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.logic.CommonLogic;
import com.vallenix.android.uni.logic.SwitchLogic;

public abstract class HomeSlidingView extends FbRelativeLayout {

    @ViewId(R.id.text_rank)
    private TextView textRank;
    @ViewId(R.id.text_search)
    private TextView textSearch;
    @ViewId(R.id.text_scan)
    private TextView textScan;
    @ViewId(R.id.text_pay)
    private TextView textPay;
    @ViewId(R.id.setting)
    private TextView setting;

    @ViewId(R.id.view_new_setting)
    private View newSettingView;

    @ViewId(R.id.text_msg_unread_count)
    private TextView msgUnreadCountView;

    protected SlidingViewDelegate delegate;

    public HomeSlidingView(Context context, SlidingViewDelegate delegate) {
        super(context);
        setDelegate(delegate);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        // The layout comes from the subclass, and injection must follow it so that the annotated
        // ids resolve.
        inflater.inflate(getLayoutId(), this, true);
        Injector.inject(this, this);
        // Rank starts hidden; only toggleRank can show it, based on SwitchLogic.isTalentOn.
        textRank.setVisibility(View.GONE);
        textRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onRankClick();
            }
        });
        textSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onSearchClick();
            }
        });
        textScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onScanClick();
            }
        });
        // In a free configuration the pay entry is hidden and gets no click listener. Otherwise it
        // keeps its layout visibility and forwards clicks to onPayClick.
        if (AppConfig.getInstance().getConfig().isFree()) {
            textPay.setVisibility(GONE);
        } else {
            textPay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.onPayClick();
                }
            });
        }
        // The label depends on the app type. If none of the three types matches, the entry is
        // hidden, though its listener below is still attached.
        if (AppConfig.getInstance().isGaokao()) {
            setting.setText("高考设置");
        } else if (AppConfig.getInstance().isGaozhong()) {
            setting.setText("高中同步 设置");
        } else if (AppConfig.getInstance().isChuzhong()) {
            setting.setText("初中设置");
        } else {
            setting.setVisibility(GONE);
        }
        setting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onSettingClick();
            }
        });
        renderSettingTip();
        renderProfileTip();
        findViewById(R.id.container_user).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onUserCenterClick();
            }
        });
    }


    /**
     * Sets both the visible and the hidden state, so it can be called again whenever the talent
     * switch may have changed.
     */
    public void toggleRank() {
        if (SwitchLogic.isTalentOn()) {
            textRank.setVisibility(View.VISIBLE);
        } else {
            textRank.setVisibility(View.GONE);
        }
    }

    public void renderScan(boolean visible) {
        textScan.setVisibility(visible ? VISIBLE : GONE);
    }

    public void renderPay(boolean visible) {
        textPay.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Expiry disables the scan entry instead of hiding it; its visibility stays under renderScan.
     */
    public void renderExpired(boolean isUserExpired) {
        textScan.setEnabled(!isUserExpired);
    }

    /**
     * The new-setting dot shows until CommonLogic reports the setting page as visited.
     */
    public void renderSettingTip() {
        if (CommonLogic.getInstance().isSettingVisited()) {
            newSettingView.setVisibility(GONE);
        } else {
            newSettingView.setVisibility(VISIBLE);
        }
    }

    /**
     * The badge shows the count as text, for example "3", and is hidden for zero or negative
     * counts.
     */
    public void renderProfileTip() {
        int newTipSum = CommonLogic.getInstance().getProfileNewTipCount();

        if (newTipSum > 0) {
            msgUnreadCountView.setVisibility(VISIBLE);
            msgUnreadCountView.setText(String.valueOf(newTipSum));
        } else {
            msgUnreadCountView.setVisibility(GONE);
        }
    }

    public interface SlidingViewDelegate {
        void onSearchClick();

        void onScanClick();

        void onPayClick();

        void onRankClick();

        void onSettingClick();

        void onUserCenterClick();

    }

    public void setDelegate(SlidingViewDelegate delegate) {
        this.delegate = delegate;
    }

    protected abstract int getLayoutId();

}
