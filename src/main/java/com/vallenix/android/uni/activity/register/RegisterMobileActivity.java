/*
 * Registers by phone in steps: the title bar's right button validates phone and password, a
 * confirm dialog shows the number, and confirming starts CheckPhoneApi. When the number is free,
 * PhoneVerificationApi requests a code with an RSA-encrypted phone-and-time string, and success
 * opens RegisterMobileVerifyActivity with phone, code and password as extras. SendVeriCodeDialog
 * is the one loading dialog for both requests. It opens when the check starts and stays open
 * across the hand-off, closing when the check ends without a free number or when the code request
 * finishes.
 */
package com.vallenix.android.uni.activity.register;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.misc.FormValidator;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.RsaUtils;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.register.CheckPhoneApi;
import com.vallenix.android.uni.api.register.PhoneVerificationApi;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.ui.bar.BackAndFinishBar;
import com.vallenix.android.uni.ui.input.RichInputCell;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class RegisterMobileActivity extends BaseActivity {

    @ViewId(R.id.title_bar)
    private BackAndFinishBar titleBar;

    @ViewId(R.id.input_mobile)
    private RichInputCell mobileInput;

    @ViewId(R.id.input_password)
    private RichInputCell passwordInput;
    /**
     * Eye icon beside the password field; each click flips between masked and visible text.
     */
    @ViewId(R.id.pwd_show_status)
    ImageView pwdShowStatusView;
    /**
     * Taken from passwordInput in initView so the click handler can change its input type and
     * cursor.
     */
    EditText pwdInputView;
    /**
     * False means the password is masked, so the first click reveals it.
     */
    boolean showPwd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_mobile;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Logged after the base class handles the back press, so it is recorded even though the
        // screen is closing.
        getStatistics().logButtonClick("手机号注册页", "返回");
    }

    private void initView() {
        titleBar.setRightText("下一步");
        titleBar.setDelegate(new TitleBarDelegate());

        pwdInputView = passwordInput.getInputView();
        pwdShowStatusView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (showPwd) {
                    pwdShowStatusView.setImageResource(R.drawable.eye_close);
                    // TYPE_CLASS_TEXT with the password variation masks the characters, while the
                    // visible-password variation below shows them.
                    pwdInputView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    pwdShowStatusView.setImageResource(R.drawable.eye_open);
                    pwdInputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                showPwd = !showPwd;
                // Changing the input type can move the cursor, so it is set back to the end of the
                // text to keep typing appending.
                pwdInputView.setSelection(pwdInputView.getEditableText().toString().length());
            }
        });
    }

    /**
     * Full-screen translucent dialog for checking the number before any request. Modify only
     * closes it so the user can edit the field. Confirm closes it and then starts the availability
     * check. Being cancelable, back closes it with no request.
     */
    private void showConfirmDialog(final String phoneNumber) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_phone_confirm, null);
        TextView textPhoneNumber = (TextView) contentView.findViewById(R.id.dialog_text_phone_number);
        TextView btnModify = (TextView) contentView.findViewById(R.id.dialog_modify);
        TextView btnConfirm = (TextView) contentView.findViewById(R.id.dialog_confirm);

        // The divided form is only for display; the raw number is what checkPhone receives.
        textPhoneNumber.setText(StringUtils.addDividerToPhoneNumber(phoneNumber));
        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "registered_modify_phone");
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "registered_send_verify");
                dialog.dismiss();
                checkPhone(phoneNumber);
            }
        });

        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.show();
    }

    private void checkPhone(final String phoneNumber) {
        new CheckPhoneApi(phoneNumber) {
            // Set only when the server reports the number as free; onFinish reads it to decide
            // whether the loading dialog must stay open for the code request.
            private boolean available = false;

            @Override
            protected void onStart() {
                super.onStart();
                // The shared loading dialog opens here and is closed either in onFinish below or
                // by the code request's onFinish.
                mContextDelegate.showDialog(SendVeriCodeDialog.class);
            }

            @Override
            protected void onPhoneConflict() {
                UIUtils.toast(R.string.tip_mobile_conflict);
                MobclickAgent.onEvent(getActivity(), "registered_check_phone_exists");
            }

            @Override
            protected void onPhoneAvailable() {
                MobclickAgent.onEvent(getActivity(), "registered_check_phone_succ");
                available = true;
                try {
                    // For example, a phone of 13800000000 gives "13800000000:" followed by the
                    // current milliseconds, and that text is encrypted before sending.
                    String info = phoneNumber + ":" + Long.toString(System.currentTimeMillis());
                    doSendVeriCode(RsaUtils.encrypt(info));
                } catch (Exception e) {
                    L.e(getActivity(), e);
                }
            }

            @Override
            protected void onFailed(ApiException exception) {
                super.onFailed(exception);
                // The failure type sent with the analytics event is the simple class name of the
                // exception that reached this handler.
                String failType = exception.getClass().getSimpleName();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", failType);
                MobclickAgent.onEvent(getActivity(), "registered_check_phone_fail", map);
                getStatistics().logApiError("手机号注册页");
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // on success the loading dialog stays until the verification code request finishes
                if (!available) {
                    dismissLoading();
                }
            }
        }.call(getActivity());
    }

    /**
     * Requests a registration code for the encrypted info string. Each outcome shows its own toast
     * or navigation, and onFinish always closes the loading dialog that the phone check left open.
     */
    private void doSendVeriCode(final String info) {

        new PhoneVerificationApi(info, PhoneVerificationApi.Type.REGISTER) {
            @Override
            protected void onSuccess(String verificationCode) {
                MobclickAgent.onEvent(getActivity(), "registered_send_verify_succ");
                super.onSuccess(verificationCode);
                // Reusing this screen's intent carries every extra it arrived with on to the
                // verify screen, which reads nickName, schoolId, quizId and keyPointTrees from it
                // along with the three extras added here.
                Intent intent = getIntent();
                intent.setClass(getActivity(), RegisterMobileVerifyActivity.class);
                intent.putExtra("phone_number", mobileInput.getInputText());
                intent.putExtra("verification_code", verificationCode);
                // The password goes on as plain text; the verify screen encrypts it before
                // registering.
                intent.putExtra("password", passwordInput.getInputText());
                startActivity(intent);
            }

            @Override
            protected void onTooManyRequests() {
                MobclickAgent.onEvent(getActivity(), "registered_send_verify_tooManyRequest");
                UIUtils.toast(R.string.tip_mobile_verify_code_too_frequently);
            }

            @Override
            protected void onPhoneConflict() {
                MobclickAgent.onEvent(getActivity(), "registered_send_verify_phoneConflict");
                UIUtils.toast(R.string.tip_mobile_conflict);
            }

            @Override
            protected void onPhoneNotExist() {
                MobclickAgent.onEvent(getActivity(), "registered_send_verify_phoneNotExist");
                UIUtils.toast(R.string.tip_account_not_exist);
            }

            @Override
            protected void onFailed(ApiException exception) {
                super.onFailed(exception);
                MobclickAgent.onEvent(getActivity(), "registered_send_verify_fail");
                getStatistics().logApiError("手机号注册页");
            }

            @Override
            protected void onFinish() {
                super.onFinish();
                // Runs after success and failure alike, so the dialog opened in checkPhone is
                // always closed here once a code request was made.
                dismissLoading();
            }
        }.call(getActivity());
    }

    private void dismissLoading() {
        mContextDelegate.dismissDialog(SendVeriCodeDialog.class);
    }

    /**
     * Handles the right-hand "next" button: validation and the confirm dialog happen here before
     * any network request.
     */
    private class TitleBarDelegate extends BackAndFinishBar.BackAndFinishBarDelegate {

        @Override
        public void onRightClick() {
            MobclickAgent.onEvent(getActivity(), "registered_next_step");
            getStatistics().logButtonClick("手机号注册页", "下一步");
            String phoneNumber = mobileInput.getInputText();
            String pw = passwordInput.getInputText();

            // The phone is checked first and the password only when the phone passes, so at most
            // one illegal-input event is logged per click.
            if (!FormValidator.checkMobile(getActivity(), phoneNumber)) {
                MobclickAgent.onEvent(getActivity(), "registered_next_step_illegalPhone");
            } else if (!(FormValidator.checkPassword(getActivity(), pw, pw))) {
                MobclickAgent.onEvent(getActivity(), "registered_next_step_illegalPwd");
            } else {
                showConfirmDialog(phoneNumber);
            }
        }
    }


    /**
     * Passed by class to showDialog and dismissDialog; as a fragment it is public and static so
     * Android can recreate it through its no-argument constructor.
     */
    public static class SendVeriCodeDialog extends ProgressDialogFragment {

        @Override
        protected String getMessage() {
            return "正在发送";
        }
    }

}
