package com.vallenix.android.uni.delegate.context;

import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.util.QuizUtils;

/**
 * Delegate of the ordinary screens: on resume it tells the days left to the exam, once for each
 * new value of the countdown.
 */
public class UniActivityDelegate extends BaseActivityDelegate {

    public UniActivityDelegate(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        int countDown = QuizUtils.getShowCountDown();
        if (countDown >= 0) {
            DataSource.getInstance().getPrefStore().setLastCountDown(countDown);
            int label = AppConfig.getInstance().isGaokao() ? R.string.count_down_app : R.string.count_down_exam;
            UIUtils.toast(getActivity(), getActivity().getString(label) + countDown + "天");
        }
    }
}
