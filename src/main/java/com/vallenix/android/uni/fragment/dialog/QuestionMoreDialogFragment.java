/*
 * Shows a popup of per-question actions: collect or uncollect, share, font size and day/night
 * theme. The static factory methods build the argument bundle that decides which actions appear
 * and whether they can be clicked. afterViewsInflate reads those arguments, wires the listeners
 * and points the top line at the tapped x position. Collect, font and theme changes are not
 * applied by listeners in this dialog; they go out as local broadcasts for other components to
 * handle. The dialog re-renders its collect state when an "update.collect" broadcast arrives.
 * Sharing fetches share info asynchronously through one lazily built ShareAgent, then opens
 * ShareDialogFragment and closes this dialog.
 */
package com.vallenix.android.uni.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.BroadcastIntent;
import com.vallenix.android.common.font.FontPlugin;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;
import com.vallenix.android.common.theme.ThemePlugin;
import com.vallenix.android.common.ubb.UbbSelectorPair;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.api.addon.GetShareInfoApi;
import com.vallenix.android.uni.broadcast.intent.DoCollectIntent;
import com.vallenix.android.uni.data.ShareInfo;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.logic.QuestionLogic;
import com.vallenix.android.uni.ubb.UbbSelectorPairObserver;
import com.vallenix.android.uni.ui.DialogTopLine;
import com.vallenix.android.uni.ui.bar.FontBar;
import com.vallenix.android.uni.util.ShareAgent;
import com.vallenix.android.uni.util.Statistics;
import com.vallenix.android.uni.util.StatisticsNew;
import com.vallenix.android.uni.util.WeChatUtils;
import com.umeng.analytics.MobclickAgent;

public class QuestionMoreDialogFragment extends FbDialogFragment {
    /**
     * Argument keys read in afterViewsInflate. When absent, ARG_HAS_SHARE defaults to true, the
     * other booleans to false and ARG_FROM to 0.
     */
    public static final String ARG_HAS_COLLECT = "has_collect";
    public static final String ARG_HAS_SHARE = "element.share";
    public static final String ARG_ACTION_ENABLE = "action_enable";
    public static final String ARG_FROM = "from";

    @ViewId(R.id.wrapper_content)
    private ViewGroup wrapperContent;

    @ViewId(R.id.container_collect)
    private ViewGroup containerCollect;

    @ViewId(R.id.btn_collect)
    private CheckedTextView btnCollect;

    @ViewId(R.id.text_collect)
    private TextView textCollect;

    @ViewId(R.id.wrapper_collect)
    private ViewGroup wrapperCollect;

    @ViewId(R.id.container_share)
    private ViewGroup containerShare;

    @ViewId(R.id.wrapper_share)
    private ViewGroup wrapperShare;

    @ViewId(R.id.btn_share)
    private TextView btnShare;

    @ViewId(R.id.text_share)
    private TextView textShare;

    @ViewId(R.id.dialog_top_line)
    private DialogTopLine dialogTopLine;

    @ViewId(R.id.font_bar)
    private FontBar fontBar;

    @ViewId(R.id.checked_text_theme)
    private CheckedTextView checkedTheme;

    /**
     * Both ids are -1 when the arguments lack them; isCollect then reports "not collected" without
     * querying QuestionLogic.
     */
    private int courseId;
    private int questionId;
    /**
     * Source code that getQuestionFromPrefix turns into the prefix of every analytics event name
     * sent from this dialog.
     */
    private int from;

    /**
     * Created on first use by getShareAgent and reused, so the share delegate reads the info
     * fetched by the same instance.
     */
    private ShareAgent shareAgent;

    @Override
    public Dialog innerCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        dialog = new Dialog(getFbActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        final View view = LayoutInflater.from(getFbActivity()).inflate(R.layout.question_dialog_question_more, null);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // A tap on the root outside the content closes the dialog. It also clears the selector
        // pair's hide-popup flag and invalidates all observers so selection popups can show again.
        dialog.findViewById(R.id.container_root).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        UbbSelectorPair.getInstance(getActivity()).setHidePopupView(false);
                        UbbSelectorPairObserver.getInstanse().invalidateAllIfExist();
                    }
                }
        );
        return dialog;
    }

    @Override
    protected void afterViewsInflate(Dialog dialog) {
        super.afterViewsInflate(dialog);
        // The question id key is "questionId", not snake case like the other keys; it must match
        // what newBundle writes.
        courseId = getArguments().getInt("course_id", -1);
        questionId = getArguments().getInt("questionId", -1);
        final boolean actionEnable = getArguments().getBoolean(ARG_ACTION_ENABLE, false);
        final boolean hasCollect = getArguments().getBoolean(ARG_HAS_COLLECT, false);
        final boolean hasShare = getArguments().getBoolean(ARG_HAS_SHARE, true);
        from = getArguments().getInt(ARG_FROM, 0);

        if (hasCollect) {
            renderCollect();
            wrapperCollect.setEnabled(actionEnable);
            wrapperCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's checked state mirrors the stored collect state set by
                    // renderCollect; the listener does not toggle it.
                    if (btnCollect.isChecked()) {
                        MobclickAgent.onEvent(getActivity(), StatisticsNew.getQuestionFromPrefix(from) + "_collection");
                    } else {
                        MobclickAgent.onEvent(getActivity(), StatisticsNew.getQuestionFromPrefix(from) + "_cancel_collection");
                    }
                    getStatistics().logQuestionBarButtonClick("收藏");
                    // The current state is passed on, and doCollect requests its negation, so a
                    // checked button asks to uncollect. The button updates only when an
                    // "update.collect" broadcast triggers renderCollect.
                    doCollect(btnCollect.isChecked());
                }
            });
        } else {
            containerCollect.setVisibility(View.GONE);
        }

        if (hasShare) {
            wrapperShare.setEnabled(actionEnable);
            wrapperShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(getActivity(), StatisticsNew.getQuestionFromPrefix(from) + "_share");
					// Only question bundles set hasCollect to true, so this decides whether the
					// share click is logged as a question bar or solution bar button.
					if (hasCollect) {
                        getStatistics().logQuestionBarButtonClick("单题分享");
                    } else {
                        getStatistics().logSolutionBarButtonClick("单题分享");
                    }
                    doShare();
                }
            });
            containerShare.setVisibility(View.VISIBLE);
        } else {
            containerShare.setVisibility(View.GONE);
        }

        // If the x argument is missing it is 0, which points the line half a screen left of
        // center. With a 1080 px width, w is 540, so x = 900 gives an offset of 360 and x = 540
        // gives 0.
        int x = getArguments().getInt("position_x", 0);
        int w = DataSource.getInstance().getPrefStore().getScreenWidth() / 2;

        // Offset of the anchor position from the screen center
        dialogTopLine.renderCenter(x - w);

        // Width MATCH_PARENT and height WRAP_CONTENT, with the top margin the line itself reports.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.setMargins(0, dialogTopLine.marginTop(), 0, 0);
        dialogTopLine.setLayoutParams(params);

        // The analytics event fires on every callback. Selectors are hidden and the size broadcast
        // sent only when the chosen size differs from the current FontPlugin size.
        fontBar.setDelegate(new FontBar.FontDelegate() {
            @Override
            public void onSizeChanged(int size) {
                MobclickAgent.onEvent(getActivity(), StatisticsNew.getQuestionFromPrefix(from) + "_adjust_font");
                if (FontPlugin.getInstance().getSize() != size) {
                    UbbSelectorPair.getInstance(getActivity()).setHideAll(true);
                    UbbSelectorPairObserver.getInstanse().invalidateAllIfExist();
                    adjustFontSize(size);
                }
            }
        });
        // Starts the bar at the size already in use, so reselecting it triggers no broadcast.
        fontBar.setDefaultFontSize(FontPlugin.getInstance().getSize());

        // Checked means the day theme is active. The click toggles the box and changeTheme flips
        // the plugin the same way, keeping them in step.
        checkedTheme.setChecked(getThemePlugin().getCurrentTheme() == ThemePlugin.THEME.DAY);
        checkedTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), StatisticsNew.getQuestionFromPrefix(from) + "_switch");
                checkedTheme.toggle();
                changeTheme();
            }
        });
    }

    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        // Adds "update.collect" to the inherited broadcast subscriptions so onBroadcast receives
        // it.
        return super.onCreateBroadcastConfig().addConfig("update.collect", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        // Only the collect update is handled here; every other action is passed to the parent
        // handler.
        if (intent.getAction().equals("update.collect")) {
            renderCollect();
        } else {
            super.onBroadcast(intent);
        }
    }

    /**
     * Re-applies theme-dependent background, drawable and text color resources, so the popup
     * follows a day/night switch.
     */
    @Override
    public void applyTheme() {
        super.applyTheme();

        getThemePlugin().applyBackgroundColor(getActivity(), wrapperContent, R.color.bg_bar);

        getThemePlugin().applyBackgroundColor(getActivity(), btnCollect, R.drawable.selector_bar_item_collect);
        getThemePlugin().applyBackgroundColor(getActivity(), btnShare, R.drawable.selector_bar_item_share);

        getThemePlugin().applyTextColor(getActivity(), textCollect, R.color.selector_text_question_more_dialog);
        getThemePlugin().applyTextColor(getActivity(), textShare, R.color.selector_text_question_more_dialog);
    }

    /**
     * A questionId of -1 short-circuits to false; any other id asks QuestionLogic for the stored
     * collect state of that course and question.
     */
    private boolean isCollect() {
        return questionId != -1 ? QuestionLogic.getInstance().tryToGetCollect(courseId, questionId) : false;
    }

    private void renderCollect() {
        btnCollect.setChecked(isCollect());
        // Checked shows the "cancel collect" label, unchecked shows the "collect this question"
        // label.
        textCollect.setText(btnCollect.isChecked() ? "取消收藏" : "收藏本题");
    }

    private void doCollect(boolean collected) {
        // The intent carries the requested new state, the opposite of the state passed in.
        DoCollectIntent intent = new DoCollectIntent(!collected);
        mContextDelegate.sendLocalBroadcast(intent);
    }

    private void doShare() {
        // Resets the selector pair and redraws its observers before the share flow starts.
        UbbSelectorPair.getInstance(getActivity()).reset();
        UbbSelectorPairObserver.getInstanse().invalidateAllIfExist();
        // The cast requires the host activity to be an FbActivity.
        getShareAgent().getShareInfoAsync((FbActivity) getActivity());
    }

    private ShareAgent getShareAgent() {
        if (shareAgent == null) {
            // The share API is built from the courseId and questionId current at fetch time. A
            // null result leaves this dialog open with no share dialog. Otherwise the share dialog
            // is shown, given the delegate below, and this dialog is dismissed. No share image URL
            // is supplied.
            shareAgent = new ShareAgent() {
                @Override
                protected GetShareInfoApi buildGetShareInfoApi() {
                    return GetShareInfoApi.newGetQuestionShareInfoApi(courseId, questionId);
                }

                @Override
                protected void onGetShareInfo(ShareInfo shareInfo) {
                    if (shareInfo != null) {
                        ShareDialogFragment dialog = mContextDelegate.showDialog(ShareDialogFragment.class);
                        dialog.setDelegate(shareDialogDelegate);
                        QuestionMoreDialogFragment.this.dismiss();
                    }
                }

                @Override
                protected String getShareImageUrl(ShareInfo shareInfo) {
                    return null;
                }
            };
        }
        return shareAgent;
    }

    /**
     * Each callback reads the share info held by the shared agent, which is filled before the
     * share dialog exists. The WeChat calls pass null as their second argument. Weibo shares the
     * info's text, while other targets get the title joined directly to the jump URL with no
     * separator.
     */
    private ShareDialogFragment.ShareDialogDelegate shareDialogDelegate
            = new ShareDialogFragment.ShareDialogDelegate() {
        @Override
        public void onWeChatSessionClick() {
            ShareInfo shareInfo = getShareAgent().getShareInfo();
            WeChatUtils.shareWithWeChatSession(shareInfo.getJumpUrl(), null,
                    shareInfo.getTitle(), shareInfo.getDescription());
        }

        @Override
        public void onWeChatTimelineClick() {
            ShareInfo shareInfo = getShareAgent().getShareInfo();
            WeChatUtils.shareWithWeChatTimeline(shareInfo.getJumpUrl(), null,
                    shareInfo.getTitle(), shareInfo.getDescription());
        }

        @Override
        public void onWeiboShareClick(String targetPkg, String targetActivity) {
            ShareInfo shareInfo = getShareAgent().getShareInfo();
            ShareAgent.shareWithOther(UniRuntime.getInstance().getCurrentActivity(),
                    shareInfo.getText(), targetPkg, targetActivity);
        }

        @Override
        public void onOtherShareClick(String targetPkg, String targetActivity) {
            ShareInfo shareInfo = getShareAgent().getShareInfo();
            ShareAgent.shareWithOther(UniRuntime.getInstance().getCurrentActivity(),
                    shareInfo.getTitle() + shareInfo.getJumpUrl(), targetPkg, targetActivity);
        }
    };

    /**
     * The font plugin is updated before the broadcast is sent, so receivers that read FontPlugin
     * see the new size.
     */
    private void adjustFontSize(int size) {
        BroadcastIntent intent = new BroadcastIntent("update.text.size");
        FontPlugin.getInstance().changeSize(size);
        mContextDelegate.sendLocalBroadcast(intent);
    }

    /**
     * Flips between DAY and NIGHT, for example NIGHT becomes DAY, stores it in the theme plugin
     * and then broadcasts "update.theme".
     */
    private void changeTheme() {
        getStatistics().logDisplaySetting("昼夜模式");
        ThemePlugin.THEME currentTheme = getThemePlugin().getCurrentTheme();
        currentTheme = currentTheme == ThemePlugin.THEME.DAY ? ThemePlugin.THEME.NIGHT : ThemePlugin.THEME.DAY;
        getThemePlugin().changeTheme(currentTheme);
        mContextDelegate.sendLocalBroadcast("update.theme");
    }

    private Statistics getStatistics() {
        return Statistics.getInstance();
    }

    /**
     * Question variant: the collect action is shown, and share stays shown because ARG_HAS_SHARE
     * is left unset. The enable flag decides whether the collect and share wrappers accept clicks.
     */
    public static Bundle newQuestionBundle(int courseId, int questionId, int x, boolean enable, int from) {
        Bundle bundle = newBundle(courseId, questionId, x);
        bundle.putBoolean(ARG_ACTION_ENABLE, enable);
        bundle.putBoolean(ARG_HAS_COLLECT, true);
        bundle.putInt(ARG_FROM, from);
        return bundle;
    }

    /**
     * Starts from the solution bundle and then overrides its enabled flag with the parameter. Both
     * collect and share are hidden, leaving only the font and theme controls.
     */
    public static Bundle newMkdsQuestionBundle(int courseId, int questionId, int x, boolean enable, int from) {
        Bundle bundle = newSolutionBundle(courseId, questionId, x);
        bundle.putBoolean(ARG_ACTION_ENABLE, enable);
        bundle.putBoolean(ARG_HAS_COLLECT, false);
        bundle.putBoolean(ARG_HAS_SHARE, false);
        bundle.putInt(ARG_FROM, from);
        return bundle;
    }

    /**
     * Solution variant: actions are always enabled, collect is hidden and share is shown by
     * default.
     */
    public static Bundle newSolutionBundle(int courseId, int questionId, int x) {
        Bundle bundle = newBundle(courseId, questionId, x);
        bundle.putBoolean(ARG_ACTION_ENABLE, true);
        bundle.putBoolean(ARG_HAS_COLLECT, false);
        return bundle;
    }

    /**
     * Like the solution bundle but with share hidden too, so neither collect nor share appears.
     */
    public static Bundle newMkdsSolutionBundle(int courseId, int questionId, int x) {
        Bundle bundle = newSolutionBundle(courseId, questionId, x);
        bundle.putBoolean(ARG_HAS_SHARE, false);
        return bundle;
    }

    /**
     * Base keys shared by every factory. position_x is the tap position that afterViewsInflate
     * measures against half the screen width.
     */
    private static Bundle newBundle(int courseId, int questionId, int x) {
        Bundle bundle = new Bundle();
        bundle.putInt("course_id", courseId);
        bundle.putInt("questionId", questionId);
        bundle.putInt("position_x", x);
        return bundle;
    }
}
