/*
 * Entry screen with three choices: log in, register by mobile, or log in through a partner site.
 * Each button logs the click to MobclickAgent and to the app statistics, then opens the matching
 * activity. On builds that are not online, a long press on the title image opens a dialog for
 * switching the server host.
 */
package com.vallenix.android.uni.activity.portal;

import android.os.Bundle;
import android.view.View;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.activity.register.RegisterMobileActivity;
import com.vallenix.android.uni.fragment.dialog.ChangeHostDialog;
import com.vallenix.android.uni.util.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

public class LoginRegisterActivity extends BaseActivity {
    @ViewId(R.id.text_login)
    private View btnLogin;
    @ViewId(R.id.text_register)
    private View btnRegister;
    @ViewId(R.id.login_sso)
    private View loginSso;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 仅在非正式服暴露切换HOST功能
        if (AppConfig.getInstance().isNotOnline()) {
            findViewById(R.id.image_title).setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    mContextDelegate.showDialog(ChangeHostDialog.class);
                    // Returning true consumes the long press, so it does not also count as a
                    // normal click.
                    return true;
                }
            });
        }
        initView();
    }

    private void initView() {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login and register handlers log to both analytics sinks before navigating;
                // the partner-site handler logs in the reverse order.
                MobclickAgent.onEvent(LoginRegisterActivity.this.getActivity(), "login");
                getStatistics().logButtonClick("引导页", "登录");
                ActivityUtils.toLogin(getActivity());
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(LoginRegisterActivity.this.getActivity(), "registered");
                getStatistics().logButtonClick("引导页", "免费注册账号");
                ActivityUtils.toActivity(getActivity(), RegisterMobileActivity.class);
            }
        });
        loginSso.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getStatistics().logButtonClick("引导页", "合作网站登录");
                MobclickAgent.onEvent(LoginRegisterActivity.this.getActivity(), "third_login");
                ActivityUtils.toActivity(LoginRegisterActivity.this, LoginSsoListActivity.class);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.portal_activity_login_register;
    }

    @Override
    protected int getWindowBgResId() {
        // Returns 0 as this screen's window background resource id, the same value HomeActivity
        // returns.
        return 0;
    }

}
