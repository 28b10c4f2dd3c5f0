/*
 * Shows the install guide; start sets RESULT_OK before closing, so the caller can tell a finished
 * guide from a back press, which leaves the default RESULT_CANCELED.
 */
package com.vallenix.android.uni.activity.guide;

import android.os.Bundle;
import android.view.View;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;

/**
 * The guide shown after installing; "start" closes it with RESULT_OK (request 6).
 */
public class InstallGuideActivity extends BaseActivity {
    @ViewId(R.id.btn_start)
    private View startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_install_guide;
    }
}
