/*
 * Runs the verification-code step that subclasses share. It shows the number the code went to,
 * checks that a code was typed, and offers a new code after a countdown. onCreate wires the title
 * bar's right button and the resend link, starts the countdown, and then calls the subclass's
 * initView. The countdown is secondsToResend plus resendTick, a runnable that reposts itself on
 * resendView each second until the count reaches zero and then enables the link. Subclasses supply
 * the request type, the continue action and the after-success step.
 */
package com.vallenix.android.uni.activity.register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.RsaUtils;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.register.PhoneVerificationApi;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.ui.bar.BackAndFinishBar;
import com.vallenix.android.uni.ui.input.RichInputCell;

/**
 * Screen where the user types the code sent by SMS to the "phone_number" extra. The title bar's
 * right button hands number and code to onGoonClick; a new code can be asked for once a minute.
 */
public abstract class MobileVerifyActivity extends BaseActivity {
    /**
     * Seconds the resend link stays disabled after each code is sent.
     */
    private static final int RESEND_INTERVAL_SECONDS = 60;

    @ViewId(R.id.title_bar)
    protected BackAndFinishBar titleBar;
    @ViewId(R.id.text_phone_number)
    private TextView phoneNumberView;
    @ViewId(R.id.input_vericode)
    private RichInputCell vericodeInput;
    @ViewId(R.id.text_resend)
    private TextView resendView;

    /**
     * True when the code is for retrieving a password, false when for registering.
     */
    protected boolean isRetrieve;
    private String phoneNumber;
    private int secondsToResend;

    private final Runnable resendTick = new Runnable() {
        @Override
        public void run() {
            // Each run shows the count and then lowers it, so starting from 60 the text shows 60
            // down to 1, and the 61st run, about a minute later, enables the link.
            if (secondsToResend > 0) {
                resendView.setText(secondsToResend + "秒后可重新获取");
                secondsToResend--;
                resendView.postDelayed(this, 1000);
            } else {
                resendView.setText("重新获取验证码");
                resendView.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneNumber = getIntent().getStringExtra("phone_number");
        phoneNumberView.setText("验证码已发送至 " + StringUtils.addDividerToPhoneNumber(phoneNumber));
        titleBar.setDelegate(new BackAndFinishBar.BackAndFinishBarDelegate() {
            @Override
            public void onRightClick() {
                String vericode = vericodeInput.getInputText();
                // A blank code only shows a toast; onGoonClick receives only non-blank codes.
                if (StringUtils.isBlank(vericode)) {
                    UIUtils.toast(R.string.tip_veri_code_empty);
                } else {
                    onGoonClick(phoneNumber, vericode);
                }
            }
        });
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendVericode();
            }
        });
        // The countdown starts on opening because the caller has just sent a code.
        startResendCountDown();
        // initView runs after the base wiring, so subclasses can change views that are already set
        // up.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any tick still queued, so no tick reposts itself after the activity is gone.
        resendView.removeCallbacks(resendTick);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_verify;
    }

    protected void clearVeriInput() {
        vericodeInput.renderInput("", true);
    }

    private void startResendCountDown() {
        secondsToResend = RESEND_INTERVAL_SECONDS;
        resendView.setEnabled(false);
        // Removes a tick that is still queued before restarting; otherwise two chains would run
        // and the count would fall twice a second.
        resendView.removeCallbacks(resendTick);
        // The first tick runs at once, so 60 shows right away, with no one-second gap.
        resendTick.run();
    }

    /**
     * Same request as the one that sent the first code: RSA of "number:millis" and getType().
     */
    private void resendVericode() {
        String info;
        try {
            // The number and the current time in milliseconds are encrypted together into the
            // request info.
            info = RsaUtils.encrypt(phoneNumber + ":" + System.currentTimeMillis());
        } catch (Exception e) {
            // If encryption fails, the error is logged and no request is sent, so the link stays
            // enabled.
            L.e(this, e);
            return;
        }
        new PhoneVerificationApi(info, getType()) {
            @Override
            protected void onSuccess(String verificationCode) {
                super.onSuccess(verificationCode);
                UIUtils.toast("验证码已发送");
                // The countdown restarts only on success; after a conflict, an unknown number or
                // too many requests, the link stays enabled.
                startResendCountDown();
            }

            @Override
            protected void onPhoneConflict() {
                UIUtils.toast(R.string.tip_mobile_conflict);
            }

            @Override
            protected void onPhoneNotExist() {
                UIUtils.toast(R.string.tip_account_not_exist);
            }

            @Override
            protected void onTooManyRequests() {
                UIUtils.toast(R.string.tip_mobile_verify_code_too_frequently);
            }
        }.call(getActivity());
    }

    protected abstract void initView();

    protected abstract PhoneVerificationApi.Type getType();

    protected abstract void onGoonClick(String phoneNumber, String vericode);

    protected abstract void afterSuccess();

    /**
     * Shown while the code is checked and the account is set up.
     */
    public static class IdentifyDialog extends ProgressDialogFragment {
        @Override
        protected String getMessage() {
            return "正在验证";
        }
    }
}
