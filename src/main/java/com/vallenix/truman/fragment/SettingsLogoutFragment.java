/*
 * Shows the not-logged-in settings screen: a tip line, and a login button that opens the login
 * flow. It also records an analytics event each time the screen resumes. The tip is a string
 * resource id passed through newInstance. onCreate reads it back from the arguments, and
 * onViewCreated applies it to the tip view only when it is positive, so otherwise the layout's own
 * text stays.
 */
package com.vallenix.truman.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.util.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

public class SettingsLogoutFragment extends BaseFragment {
    @ViewId(R.id.settings_login)
    private View loginBtn;
    @ViewId(R.id.logout_fragment_tip)
    private TextView logoutTipView;

    private static final String KEY_TIP_ID = "tipId";
    private int tipId = 0;

    /**
     * The id goes into the Bundle as well as the field because a re-created fragment gets its
     * arguments back but not the field value.
     */
    public static SettingsLogoutFragment newInstance(int tipId) {
        SettingsLogoutFragment temp = new SettingsLogoutFragment();
        temp.setTipId(tipId);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TIP_ID, tipId);
        temp.setArguments(bundle);

        return temp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            tipId = getArguments().getInt(KEY_TIP_ID, 0);
        }
    }

    @Override
    protected View innerCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_not_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 0 is the default for "no override", so the layout text is kept.
        if (tipId > 0) {
            logoutTipView.setText(tipId);
        }
    }

    @Override
    protected void afterViewsInflate() {
        super.afterViewsInflate();

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toLogin(getActivity());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The event is sent on every resume, not just on first display.
        MobclickAgent.onEvent(getActivity(), "settings_logout");
    }

    public void setTipId(int tipId) {
        this.tipId = tipId;
    }

    /**
     * Unlike setTipId, this writes straight to the view, so it only works once the view has been
     * created and bound.
     */
    public void setTipText(int stringId) {
        logoutTipView.setText(stringId);
    }
}
