/*
 * Changes the user's password. It checks the current password first, but only when the account has
 * one. That is known from the stored password, or asked of the server through CheckPasswordApi
 * when none is stored, and it decides whether the current-password field is shown. On submit the
 * inputs are checked with FormValidator, encrypted with RsaUtils and sent through EditPasswordApi.
 * On success the stored password is cleared, the login screen opens and this activity finishes.
 */
package com.vallenix.android.uni.activity.profile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.misc.FormValidator;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.RsaUtils;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.profile.CheckPasswordApi;
import com.vallenix.android.uni.api.profile.EditPasswordApi;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.ui.input.RichInputCell;
import com.vallenix.android.uni.util.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

public class EditPasswordActivity extends BaseActivity {

    @ViewId(R.id.input_password)
    private RichInputCell passwordInput;

    @ViewId(R.id.input_password_new)
    private RichInputCell passwordNewInput;

    @ViewId(R.id.input_password_confirm)
    private RichInputCell passwordConfirmInput;

    @ViewId(R.id.text_submit)
    private View submitView;

    /**
     * Set when the instance is created, from whether a password is stored. If false, init asks the
     * server and may set it to true.
     */
    private boolean hasPassword = !StringUtils.isEmpty(getDataSource().getPrefStore().getUserPassword());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        if (hasPassword) {
            renderPasswordInput();
        } else {
            // The server answer replaces hasPassword and shows or hides the current-password field
            // again; until then the field keeps its layout state.
            new CheckPasswordApi() {
                @Override
                protected void afterCheckPassword(boolean hasPassword) {
                    EditPasswordActivity.this.hasPassword = hasPassword;
                    renderPasswordInput();
                }
            }.call(getActivity());
        }

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The analytics events are logged before validation, so they count every tap,
                // including ones that fail validation.
                MobclickAgent.onEvent(getBaseContext(), "submit_modify_password");
                getStatistics().logPersonalButtonClick("密码修改提交");
                doSubmit();
            }
        });
    }

    private void renderPasswordInput() {
        passwordInput.setVisibility(hasPassword ? View.VISIBLE : View.GONE);
        if (hasPassword) {
            passwordInput.requestFocus();
        }
    }

    private void doSubmit() {
        // pw stays null when there is no current password, so pwEn is also null in the request.
        String pw = null;
        if (hasPassword) {
            pw = passwordInput.getInputText();
            String msg = FormValidator.getCheckPasswordTip(pw, "请输入当前密码", "当前密码错误");
            // A non-empty message means validation failed; the toast shows it and nothing is sent.
            if (!TextUtils.isEmpty(msg)) {
                UIUtils.toast(getActivity(), msg);
                return;
            }
        }

        String pwNew = passwordNewInput.getInputText();
        String pwConfirm = passwordConfirmInput.getInputText();
        // Checks the new password and its confirmation together, including that the two match.
        String msg = FormValidator.getCheckPasswordTip(getActivity(), pwNew, pwConfirm, "请输入新密码", "请重复密码", "新密码与重复密码不一致");
        if (!TextUtils.isEmpty(msg)) {
            UIUtils.toast(getActivity(), msg);
            return;
        }

        String pwEn = null;
        String pwNewEn = null;
        try {
            if (pw != null) {
                pwEn = RsaUtils.encrypt(pw);
            }
            pwNewEn = RsaUtils.encrypt(pwNew);
        } catch (Exception e) {
            L.e(this, e);
            return;
        }

        new EditPasswordApi(pwEn, pwNewEn) {
            @Override
            protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
                // Shows this progress dialog while the request runs.
                return EditPasswordDialog.class;
            }

            @Override
            protected void onSuccess(Void aVoid) {
                super.onSuccess(aVoid);
                UIUtils.toast(getActivity(), "修改密码成功");
                // After a change the saved password is cleared and the user must log in again.
                getUserLogic().clearUserPassword();
                ActivityUtils.toLogin(getActivity(), true);
                EditPasswordActivity.this.finish();
            }

            @Override
            protected void onOldPasswordError() {
                UIUtils.toast(getActivity(), "当前密码错误");
            }

            @Override
            protected void onEditPasswordError() {
                UIUtils.toast(getActivity(), "修改密码失败");
            }
        }.call(getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_activity_edit_password;
    }

    public static class EditPasswordDialog extends ProgressDialogFragment {

        @Override
        protected String getMessage() {
            // Progress text shown while the password change request runs.
            return "正在修改密码";
        }
    }
}
