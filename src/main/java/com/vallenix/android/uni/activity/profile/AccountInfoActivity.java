/*
 * Displays read-only account details for the logged-in user. The account name is always shown,
 * while the account type and expiry time are shown only when the app configuration is not the free
 * edition. All values are rendered once in onCreate, so the screen doesn't refresh if the user's
 * data changes while it is open.
 */
package com.vallenix.android.uni.activity.profile;

import android.os.Bundle;
import android.view.View;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.ui.SectionItemTextCell;
import com.vallenix.android.uni.util.AccountUtils;

/**
 * 账号信息
 */
public class AccountInfoActivity extends BaseActivity {

    @ViewId(R.id.cell_account)
    private SectionItemTextCell accountCell;
    @ViewId(R.id.cell_account_type)
    private SectionItemTextCell accountTypeCell;
    @ViewId(R.id.cell_expired_time)
    private SectionItemTextCell expiredTimeCell;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {

        accountCell.renderContent(getUserLogic().getUserAccount());

        User user = getUserLogic().getLoginUser();
        // In the free edition both paid-account rows are removed from the layout with GONE rather
        // than being left empty.
        if (AppConfig.getInstance().getConfig().isFree()) {
            accountTypeCell.setVisibility(View.GONE);
            expiredTimeCell.setVisibility(View.GONE);
        }
        else {
            accountTypeCell.renderContent(AccountUtils.getAccountType(user));
            expiredTimeCell.renderContent(AccountUtils.getAccountExpireTime(user));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_activity_account_info;
    }
}
