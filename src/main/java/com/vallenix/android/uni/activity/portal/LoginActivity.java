/*
 * Login screen built on BaseLoginActivity that sets its title bar text. On Back it opens the
 * login/register entry screen with an animation before the default back handling.
 */
package com.vallenix.android.uni.activity.portal;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseLoginActivity;
import com.vallenix.android.uni.ui.bar.BackBar;
import com.vallenix.android.uni.util.ActivityUtils;

public class LoginActivity extends BaseLoginActivity {
    @ViewId(R.id.title_bar)
    private BackBar titleBar;

    @Override
    protected void initView() {
        super.initView();
        titleBar.setTitle(this.getString(R.string.login));
    }

    @Override
    public void onBackPressed() {
        ActivityUtils.toLoginRegisterWithAnim(this.getActivity());
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.portal_activity_login;
    }
}
