/*
 * Base for login screens. It pre-fills the account and, when an encrypted password is already
 * stored, puts fixed text in the password field; a tap then validates input, RSA-encrypts the
 * typed password unless the stored one is reused, and calls LoginApi. On success it saves the user
 * and password, then either runs the course-set check directly or fetches learning phases to
 * choose a config file before syncing home. savedEncryptedPassword links these steps: editing the
 * password field, a focus_password launch, or a restore without the flag clears it, so typed text
 * is encrypted instead. A progress dialog covers the request, and cancelling that dialog aborts
 * the request.
 */
package com.vallenix.android.uni.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.intent.DialogCancelIntent;
import com.vallenix.android.common.broadcast.intent.KillActivityIntent;
import com.vallenix.android.common.constant.FbHttpConst;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.misc.FormValidator;
import com.vallenix.android.common.util.ExceptionUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.RegUtils;
import com.vallenix.android.common.util.RsaUtils;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.register.RetrievePasswordActivity;
import com.vallenix.android.uni.api.portal.LoginApi;
import com.vallenix.android.uni.api.profile.GetLearningPhaseApi;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.Phase;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.fragment.dialog.AlertDialogFragment;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.synchronize.HomeSynchronizer;
import com.vallenix.android.uni.ui.input.RichInputCell;
import com.vallenix.android.uni.util.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseLoginActivity extends BaseActivity {
    @ViewId(R.id.input_account)
    private RichInputCell accountInputView;
    @ViewId(R.id.input_password)
    private RichInputCell passwordInputView;
    /**
     * When true, this forces the user to type the password again even if one is stored.
     */
    private boolean focusPassword;

    /**
     * A non-blank value means the password field holds the fixed text and this encrypted value is
     * sent as-is.
     */
    private String savedEncryptedPassword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtils.setTextAndCursor(accountInputView.getInputView(), getUserAccount());
        savedEncryptedPassword = getUserLogic().getUserPassword();
        if (StringUtils.isNotBlank(savedEncryptedPassword)) {
            // The fixed text only makes the field non-empty for doLogin's checks. The clearing
            // watcher is attached later in initView, so this setText does not wipe it.
            passwordInputView.getInputView().setText("yuantiku");
        }
        focusPassword = getIntent().getBooleanExtra("focus_password", false);
        // This runs before initView, so clearing the field here happens before the watcher exists.
        checkFocusPassword();
        initView();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The watcher is attached by now and would clear any restored text while a stored password
        // is set, so the value is nulled first and reinstated afterwards.
        String storedPassword = savedEncryptedPassword;
        savedEncryptedPassword = null;
        super.onRestoreInstanceState(savedInstanceState);
        UIUtils.setTextAndCursor(accountInputView.getInputView(), savedInstanceState.getString("account"));
        passwordInputView.getInputView().setText(savedInstanceState.getString("password"));
        // The stored value is kept only if the field held the fixed text when saved; otherwise the
        // restored text was typed by the user and must be encrypted.
        savedEncryptedPassword = savedInstanceState.getBoolean("password_placeholder") ? storedPassword : null;
        checkFocusPassword();
    }

    private void checkFocusPassword() {
        if (focusPassword) {
            // This uses the raw account from UserLogic, so unlike getUserAccount it is filled in
            // for SSO accounts too.
            accountInputView.getInputView().setText(getUserLogic().getUserAccount());
            passwordInputView.getInputView().requestFocus();
            // The value is nulled before the field is cleared, so the watcher does nothing and the
            // next password typed is encrypted fresh.
            savedEncryptedPassword = null;
            UIUtils.setTextAndCursor(passwordInputView.getInputView(), "");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("account", accountInputView.getInputText());
        outState.putString("password", passwordInputView.getInputText());
        // Only a flag is saved, not the encrypted value; onCreate reloads that value from
        // UserLogic before onRestoreInstanceState decides whether to keep it.
        outState.putBoolean("password_placeholder", StringUtils.isNotBlank(savedEncryptedPassword));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The message is shown once as a dialog, and the extra is removed so later resumes do not
        // show it again.
        if (getIntent() != null && getIntent().getStringExtra("message") != null) {
            Bundle args = new Bundle();
            args.putString("message", getIntent().getStringExtra("message"));
            mContextDelegate.showDialog(MessageDialog.class, args);
            getIntent().removeExtra("message");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to this activity sends a local broadcast asking the home activity class to
        // close.
        mContextDelegate.sendLocalBroadcast(new KillActivityIntent(
                ActivityUtils.getHomeActivityClass()));
    }

    protected void initView() {
        passwordInputView.getInputView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit while the fixed text is shown empties the whole field and drops the
                // stored password, so the user starts over. Typing "a" after the fixed text leaves
                // an empty field, not "a".
                if (StringUtils.isNotBlank(savedEncryptedPassword)) {
                    s.clear();
                    savedEncryptedPassword = null;
                }
            }
        });
        findViewById(R.id.text_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        findViewById(R.id.text_retrieve_password).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "forget_keyword");
                ActivityUtils.toActivity(getActivity(), RetrievePasswordActivity.class);
            }
        });
    }

    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        // Subscribing to DIALOG_CANCELED lets onBroadcast abort the request when the progress
        // dialog is dismissed by the user.
        return super.onCreateBroadcastConfig().addConfig("DIALOG_CANCELED", this);
    }

    private void doLogin() {
        String account = accountInputView.getInputText();
        String password = passwordInputView.getInputText();

        // Emptiness is checked first, each with its own toast, before any format validation.
        if (TextUtils.isEmpty(account)) {
            UIUtils.toast(R.string.tip_account_empty);
            return;
        } else if (TextUtils.isEmpty(password)) {
            UIUtils.toast(R.string.tip_password_empty);
            return;
        }

        final RegUtils.AccountType accountType = RegUtils.determineAccountType(account);

        // Each validator returns a non-empty tip when its input is invalid; either failure shows
        // the same combined toast.
        if (!TextUtils.isEmpty(FormValidator.getCheckPasswordTip(getActivity(), password))
                || !TextUtils.isEmpty(FormValidator.getCheckAccountTip(getActivity(), accountType, account))) {
            UIUtils.toast(R.string.tip_account_password_wrong);
            return;
        }

        // The stored ciphertext is reused when present; only freshly typed text is passed to
        // RsaUtils.encrypt.
        String encryptPw = savedEncryptedPassword;
        try {
            if (StringUtils.isBlank(encryptPw)) {
                encryptPw = RsaUtils.encrypt(password);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A final copy is needed because the anonymous LoginApi subclass captures it and saves it
        // on success.
        final String finalEncryptPw = encryptPw;

        new LoginApi(accountType, account, finalEncryptPw) {
            @Override
            protected void onStart() {
                super.onStart();
                // The dialog opens when the request starts and is closed by each failure path or
                // by the cancel broadcast.
                mContextDelegate.showDialog(LoginingDialog.class);
            }

            @Override
            protected void onSuccess(User user) {
                MobclickAgent.onEvent(getActivity(), "login_sucess");
                // The user and encrypted password are persisted before navigating, so the next
                // launch can pre-fill both.
                getUserLogic().saveLoginUser(account, user, false);
                getUserLogic().saveUserPassword(finalEncryptPw);
                // Builds where isVallenix() is true skip the learning-phase lookup.
                if (AppConfig.getInstance().isVallenix()) {
                    HomeSynchronizer.checkCourseSetThenGotoHome(getActivity());
                } else {
                    new GetLearningPhaseApi() {
                        @Override
                        protected void onSuccess(List<Phase> result) {
                            // Each phase's active flag is written to prefs. lastPhaseId takes the
                            // last phase marked isLast in list order, phaseNum counts active
                            // phases, and phaseId keeps the last active id seen; 0 means none.
                            int phaseNum = 0;
                            int phaseId = 0;
                            int lastPhaseId = 0;
                            for (Phase phase : result) {
                                DataSource.getInstance().getPrefStore().setPhaseToActive(phase.getId(), phase.isActive());
                                if (phase.isLast()) {
                                    lastPhaseId = phase.getId();
                                }
                                if (phase.isActive()) {
                                    phaseNum++;
                                    phaseId = phase.getId();
                                }
                            }
                            //优先取最新考试阶段
                            if (lastPhaseId != 0) {
                                // The prefix, config file name and config reload happen before the
                                // sync, so updateAndCheckAll runs against the chosen phase's
                                // config.
                                CourseSetUrl.resetPrefix();
                                DataSource.getInstance().getPrefStore().setConfigFileName(getConfigName(lastPhaseId));
                                AppConfig.getInstance().reloadConfig();
                                HomeSynchronizer.updateAndCheckAll(getActivity(), true);
                            } else if (phaseNum == 1) {
                                CourseSetUrl.resetPrefix();
                                DataSource.getInstance().getPrefStore().setConfigFileName(getConfigName(phaseId));
                                AppConfig.getInstance().reloadConfig();
                                HomeSynchronizer.updateAndCheckAll(getActivity(), true);
                            } else {
                                ActivityUtils.toLearningPhaseSelectActivity(getActivity(), true, false);
                            }
                        }

                        @Override
                        protected void onFailed(ApiException e) {
                            super.onFailed(e);
                            L.e(getActivity(), e);
                            // The login itself has already been saved at this point; only the
                            // phase lookup failed.
                            mContextDelegate.dismissDialog(LoginingDialog.class);
                            UIUtils.toast(R.string.tip_login_failed);
                        }
                    }.call(getActivity());
                }
            }

            @Override
            public void onFailed(ApiException e) {
                super.onFailed(e);
                L.e(getActivity(), e);
                mContextDelegate.dismissDialog(LoginingDialog.class);
                UIUtils.toast(R.string.tip_login_failed);
                MobclickAgent.onEvent(getActivity(), "login_fail");
            }

            @Override
            public boolean onHttpStatusException(HttpStatusException e) {
                // A 401 shows the wrong-credentials toast and returns true to mark it handled;
                // other statuses return false so the API's default handling applies.
                if (ExceptionUtils.getHttpStatusCode(e) == FbHttpConst.UNAUTHORIZED) {
                    mContextDelegate.dismissDialog(LoginingDialog.class);
                    UIUtils.toast(R.string.tip_account_password_wrong);
                    return true;
                } else {
                    return false;
                }
            }
        }.call(getActivity());
    }

    /**
     * Maps a learning phase id to the name of its config file.
     */
    public static String getConfigName(int phaseId) {
        return phaseId == 53 ? "configcz.json" : phaseId == 42 ? "configgz.json" : "configgk.json";
    }

    @Override
    public void onBroadcast(Intent intent) {
        // The request is cancelled only when the cancelled dialog is this activity's
        // LoginingDialog; cancelRequests covers the phase lookup as well as the login.
        if (intent.getAction().equals("DIALOG_CANCELED")) {
            DialogCancelIntent broadcast = new DialogCancelIntent(intent);
            if (broadcast.match(this, LoginingDialog.class)) {
                mContextDelegate.cancelRequests();
                mContextDelegate.dismissDialog(LoginingDialog.class);
            }
        } else {
            super.onBroadcast(intent);
        }
    }

    private String getUserAccount() {
        // SSO users get an empty account field, so they must type one in.
        return getUserLogic().isSsoAccount() ? "" : getUserLogic().getUserAccount();
    }

    public static class LoginingDialog extends ProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.progress_login);
        }
    }

    public static class MessageDialog extends AlertDialogFragment {
        @Override
        protected String getMessage() {
            // The text comes from the arguments that onResume builds from the "message" extra.
            return getArguments().getString("message");
        }

        @Override
        protected String getNegativeButtonLabel() {
            return null;
        }
    }

}
