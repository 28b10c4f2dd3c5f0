package com.vallenix.android.uni.activity.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.FbRuntime;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.data.VersionInfo;
import com.vallenix.android.common.util.FbActivityUtils;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.fragment.dialog.RateDialogFragment;
import com.vallenix.android.uni.fragment.dialog.UpdateDialogFragment;
import com.vallenix.android.uni.ui.SectionItemActionCell;
import com.vallenix.android.uni.ui.SectionItemTextCell;
import com.vallenix.android.uni.util.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity {

    /**
     * Shows the app name followed by the formatted version string; it is set once in initViews.
     */
    @ViewId(R.id.text_version)
    private TextView textVersion;
    /**
     * Tapping this label opens the dialer with the number from
     * R.string.about_content_phone_number.
     */
    @ViewId(R.id.text_phone_number)
    private TextView textPhoneNumber;

    // 各种链接
    @ViewId(R.id.official_account)
    private TextView officialAccountView;
    /**
     * Its label icon and action text reflect whether a newer version is known; see renderVersion.
     */
    @ViewId(R.id.cell_version)
    private SectionItemActionCell versionCell;
    @ViewId(R.id.cell_intro)
    private SectionItemTextCell introCell;
    @ViewId(R.id.cell_feedback)
    private SectionItemTextCell feedbackCell;
    @ViewId(R.id.cell_rate)
    private SectionItemTextCell rateCell;
    @ViewId(R.id.cell_nps)
    private SectionItemTextCell npsCell;
    @ViewId(R.id.link_copyright)
    private TextView copyrightLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs on every creation, including re-creation after a configuration change, so the
        // visited flag is set again each time.
        getCommonLogic().setAboutVisited();
        initViews();
    }

    private void initViews() {

        String version = AppConfig.getInstance().getVersionName();
        // The app name is joined directly to the formatted version text, with no separator added
        // here.
        String content = getString(R.string.app_name) +
                         getString(R.string.about_version, version);
        textVersion.setText(content);

        // This is read once and captured by the click listener below, so a click uses the same
        // snapshot. It may be null, and appHasNewVersion treats null as no update.
        final VersionInfo versionInfo  = getDataSource().getPrefStore().getVersionInfo();
        renderVersion(appHasNewVersion(versionInfo));

        versionCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getStatistics().logButtonClick("关于", "版本");
                // With a new version and a blank change log there is nothing for a dialog to show,
                // so the client update starts directly; otherwise UpdateDialogFragment is asked to
                // show its dialog.
                if (appHasNewVersion(versionInfo)) {
                    if (StringUtils.isBlank(versionInfo.getChangeLog())) {
                        FbRuntime.getInstance().updateClient();
                    }
                    else {
                        UpdateDialogFragment.showUpdateDialogIfNeed(mContextDelegate, true);
                    }
                }
                else {
                    UIUtils.toast(R.string.user_version_no_new_tip);
                }
            }
        });

        AppConfig appConfig = AppConfig.getInstance();
        // The intro entry exists only in the gaokao configuration; other configurations hide the
        // cell and never attach a listener.
        if (appConfig.isGaokao()) {
            introCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.toWebBrowse(getActivity(),
                            getString(R.string.user_center_intro), ApeUrl.getIntroUrl(), false);
                }
            });
        }
        else {
            introCell.setVisibility(View.GONE);
        }

        feedbackCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "problem_feedback");
                getStatistics().logButtonClick("关于", "问题反馈");
                ActivityUtils.startActivity(getActivity(), FeedbackActivity.class);
            }
        });

        // The rate entry is hidden in the vallenix build.
        if (AppConfig.getInstance().isVallenix()) {
            rateCell.setVisibility(View.GONE);
        }

        // The listener is attached even when the cell was hidden above; a GONE cell can't be
        // tapped, so it then has no effect.
        rateCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getStatistics().logButtonClick("关于", "评分");
                // When goRateIfVendorMatch returns false, it did not handle the rating itself, so
                // the in-app rate dialog is shown instead.
                if (!RateDialogFragment.goRateIfVendorMatch(getActivity())) {
                    mContextDelegate.showDialog(RateDialogFragment.class);
                }
            }
        });

        npsCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "satisfaction_survey");
                getStatistics().logButtonClick("关于", "满意度调查");
                ActivityUtils.startActivity(getActivity(), NpsActivity.class);
            }
        });

        // The number is resolved once when the views are built and captured by the listener.
        final String number = getString(R.string.about_content_phone_number);
        textPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FbActivityUtils.toDial(AboutActivity.this, number);
            }
        });

        copyrightLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toWebBrowse(getActivity(),
                        getString(R.string.about_copyright_link), ApeUrl.getCopyrightUrl(), false);
            }
        });

        // Both account names come from string resources and are inserted into a fixed Chinese
        // template, Weibo first and then WeChat.
        officialAccountView.setText(String.format("官方微博：@%s 官方微信：%s",
                getString(R.string.official_account_weibo),
                getString(R.string.official_account_weichat)));
    }

    /**
     * A missing VersionInfo counts as no new version.
     */
    private boolean appHasNewVersion(VersionInfo versionInfo) {
        return versionInfo != null && versionInfo.hasNewVersion();
    }

    /**
     * With a new version, the label gets the update icon on its right with 4dp padding. Otherwise
     * all compound drawables are cleared so no icon remains. The action text and highlight flag
     * follow the same boolean.
     */
    private void renderVersion(boolean hasNewVersion) {
        if (hasNewVersion) {
            versionCell.getLabelView().setCompoundDrawablePadding(UIUtils.dip2pix(4));
            versionCell.getLabelView().setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.icon_update_new, 0);
        }
        else {
            versionCell.getLabelView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        String actionText = hasNewVersion
                ? getString(R.string.user_version_new_tip) : getString(R.string.user_version_no_new_tip);
        versionCell.renderAction(actionText, hasNewVersion);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_activity_about;
    }

    @Override
    protected int getWindowBgResId() {
        return R.color.profile_bg_window;
    }
}
