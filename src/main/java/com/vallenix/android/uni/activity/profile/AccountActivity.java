/*
 * Shows the account menu and routes taps on its two rows: one opens nickname editing and the other
 * opens the password editing screen, each after logging a Umeng analytics event. The activity
 * itself is the click listener for both rows, so onClick dispatches on the view id.
 */
package com.vallenix.android.uni.activity.profile;

import android.os.Bundle;
import android.view.View;

import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.util.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的账户
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.account_item_nick).setOnClickListener(this);
        findViewById(R.id.account_item_pwd).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    public void onClick(View v) {
        // Any other id is ignored; only the two rows registered in onCreate reach this method.
        switch (v.getId()) {
            case R.id.account_item_nick:
                MobclickAgent.onEvent(getBaseContext(), "modify_username");
                ActivityUtils.toNickEdit(getActivity());
                break;
            case R.id.account_item_pwd:
                MobclickAgent.onEvent(getBaseContext(), "modify_password");
                ActivityUtils.toActivity(getActivity(), EditPasswordActivity.class);
                break;
            default:
                break;
        }

    }
}
