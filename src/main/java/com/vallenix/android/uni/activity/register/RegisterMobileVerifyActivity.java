/*
 * Verification and registration run as a callback chain. onGoonClick opens IdentifyDialog and
 * checks the code; success calls doRegister, and registration success saves the user and encrypted
 * password and logs the elapsed time. Outside the Vallenix config the follow-up requests run on an
 * AsyncTask, each one blocking with syncCall, while keypoint trees are sent with an asynchronous
 * call. Every branch ends by dismissing IdentifyDialog and calling either afterSuccess, which goes
 * home, or afterFailed, which opens phase selection. The profile values sent in the follow-up step
 * come from intent extras passed on by the previous screen.
 */
package com.vallenix.android.uni.activity.register;

import android.os.AsyncTask;
import android.os.Bundle;

import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.util.GL;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.RsaUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.api.chuzhong.SetChuzhongCourseSetKeypointTreesApi;
import com.vallenix.android.uni.api.gaozhong.SetCourseSetKeypointTreesApi;
import com.vallenix.android.uni.api.profile.UpdateQuizApi;
import com.vallenix.android.uni.api.profile.UpdateSettingsApi;
import com.vallenix.android.uni.api.register.PhoneVerificationApi;
import com.vallenix.android.uni.api.register.PhoneVerificationCheckApi;
import com.vallenix.android.uni.api.register.RegisterMobileApi;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.chuzhong.ChuzhongKeypointTreeInfo;
import com.vallenix.android.uni.data.gaozhong.KeypointTreeInfo;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.synchronize.HomeSynchronizer;
import com.vallenix.android.uni.util.ActivityUtils;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Last step of phone registration. It checks the code, registers with the encrypted password and
 * saves the login. Outside the Vallenix config it then uploads profile settings and either the quiz
 * or the keypoint trees before going home. IdentifyDialog opens when the user continues and is
 * closed on the failure paths.
 */
public class RegisterMobileVerifyActivity extends MobileVerifyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after the base onCreate, so this subclass's value replaces whatever the base setup
        // left in the inherited flag.
        isRetrieve = false;
    }

    @Override
    protected void initView() {
        // The right button reads "next" when the multi-quiz config is on and "finish" otherwise.
        if (AppConfig.getInstance().isMultiQuiz()) {
            titleBar.setRightText(getResources().getString(R.string.next));
        } else {
            titleBar.setRightText(getResources().getString(R.string.finish));
        }
    }

    @Override
    protected void onGoonClick(final String phoneNumber, final String vericode) {
        // The dialog opens before the first request and stays up through verification,
        // registration and the follow-up updates; each ending branch below closes it.
        mContextDelegate.showDialog(IdentifyDialog.class);
        doCheckVericode(phoneNumber, vericode);
    }

    @Override
    protected PhoneVerificationApi.Type getType() {
        return PhoneVerificationApi.Type.REGISTER;
    }

    private void doCheckVericode(final String phoneNumber, final String vericode) {
        new PhoneVerificationCheckApi(phoneNumber, vericode) {

            @Override
            protected void onSuccess(Void v) {
                MobclickAgent.onEvent(getActivity(), "registered_verify_check_succ");
                super.onSuccess(v);
                // Registration starts only after the server accepts the code, and the same code is
                // sent again with it.
                doRegister(phoneNumber, vericode);
            }

            @Override
            protected void onFailed(ApiException exception) {
                MobclickAgent.onEvent(getActivity(), "registered_verify_check_fail");
                super.onFailed(exception);
                getStatistics().logApiError("填写验证码页");
                mContextDelegate.dismissDialog(IdentifyDialog.class);
            }

            @Override
            protected void onVerificationOutdate() {
                MobclickAgent.onEvent(getActivity(), "registered_verify_check_expire");
                mContextDelegate.dismissDialog(IdentifyDialog.class);
                UIUtils.toast(R.string.tip_veri_code_outdate);
                // After an expired or wrong code the field is emptied so the user has to type a
                // fresh code.
                clearVeriInput();
            }

            @Override
            protected void onVerificationError() {
                MobclickAgent.onEvent(getActivity(), "registered_verify_check_incorrect_code");
                mContextDelegate.dismissDialog(IdentifyDialog.class);
                UIUtils.toast(R.string.tip_veri_code_error);
                clearVeriInput();
            }
        }.call(getActivity());
    }

    private void doRegister(final String phoneNumber, final String vericode) {
        // The plain password comes from the "password" extra set by the phone step. It is
        // encrypted before the request and stored only in encrypted form.
        String pw = getIntent().getStringExtra("password");
        String pwEn;
        try {
            pwEn = RsaUtils.encrypt(pw);
        } catch (Exception e) {
            L.e(this, e);
            // An encryption error is logged and ends the chain here, before any registration
            // request is sent.
            return;
        }
        new RegisterMobileApi(phoneNumber, pwEn, vericode) {
            @Override
            protected void onMobileConflict() {
                mContextDelegate.dismissDialog(IdentifyDialog.class);
                UIUtils.toast(R.string.tip_mobile_conflict);
            }

            @Override
            protected void onVerificationOutdate() {
                mContextDelegate.dismissDialog(IdentifyDialog.class);
                UIUtils.toast(R.string.tip_veri_code_outdate);
            }

            @Override
            protected void onVerificationError() {
                mContextDelegate.dismissDialog(IdentifyDialog.class);
                UIUtils.toast(getActivity(), R.string.tip_veri_code_error);
            }

            @Override
            protected void onSuccess(User user) {
                super.onSuccess(user);
                UserLogic userLogic = UserLogic.getInstance();
                userLogic.saveLoginUser(phoneNumber, user, false);
                // The encrypted password from above is what gets saved, not the plain extra.
                getUserLogic().saveUserPassword(pwEn);
                getStatistics().logRegister(false);
                logDuration();

                // Outside the Vallenix config the dialog stays open while the background updates run.
                // Those updates then decide between success and failure.
                if (!AppConfig.getInstance().isVallenix()) {
                    RegisterMobileVerifyActivity.this.updateUserInfoAndKeypointTrees();
                } else {
                    mContextDelegate.dismissDialog(IdentifyDialog.class);
                    UIUtils.toast("验证通过");
                    afterSuccess();
                }
            }

            @Override
            protected void onFailed(ApiException exception) {
                super.onFailed(exception);
                getStatistics().logApiError("填写验证码页");
                mContextDelegate.dismissDialog(IdentifyDialog.class);
            }

        }.call(getActivity());
    }

    /**
     * Duration is the current time minus the start stored in preferences, in milliseconds. For
     * example, a start of 1000 and a current time of 61000 logs a duration of 60000.
     */
    private void logDuration() {
        long startTime = getDataSource().getPrefStore().getRegisterStartTimestamp();
        long cur = System.currentTimeMillis();
        long diff = cur - startTime;
        Map<String, Object> addition = new HashMap<String, Object>();
        addition.put("duration", diff);
        GL.i("android register success", addition);
    }

    private void updateUserInfoAndKeypointTrees() {
        // Runs the syncCall requests off the main thread. Any exception is logged; an error status
        // already took the failure path in its handler, an abort (screen destroyed) takes none, and
        // any other exception takes it here.
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask runs these in order,
            // so the main thread sees the value set in the background.
            private boolean failed;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (!AppConfig.getInstance().isVallenix()) {
                        String nickName = getIntent().getStringExtra("nickName");
                        // With no "schoolId" extra the value is -1, and doUpdateSetting passes it
                        // on only for the matching school level.
                        int schoolId = getIntent().getIntExtra("schoolId", -1);
                        doUpdateSetting(nickName, schoolId);
                        // A "quizId" extra selects the quiz update, and without it the keypoint
                        // trees are sent instead; both come after the settings update.
                        if (getIntent().hasExtra("quizId")) {
                            doUpdateQuiz(getIntent().getIntExtra("quizId", -1));
                        } else {
                            updateCourseSetKeypointTrees();
                        }
                    } else {
                        afterSuccess();
                    }
                } catch (Exception e) {
                    L.e(getActivity(), e);
                    failed = !(e instanceof HttpStatusException || e instanceof RequestAbortedException);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Only set for exceptions other than an HTTP status error or an abort, so the
                // failure path is not run twice.
                if (failed) {
                    mContextDelegate.dismissDialog(IdentifyDialog.class);
                    UIUtils.toast("请重新完善信息");
                    afterFailed();
                }
            }
        }.execute();
    }

    private void doUpdateSetting(final String nick, final int schoolId) throws Exception {
        // The school id goes to one level only. For example, in the gaozhong config a schoolId of
        // 12 gives gaozhongId 12 and chuzhongId 0, and in a config matching none of the three both
        // are 0.
        int gaozhongId = (AppConfig.getInstance().isGaozhong() || AppConfig.getInstance().isGaokao()) ? schoolId : 0;
        int chuzhongId = AppConfig.getInstance().isChuzhong() ? schoolId : 0;
        new UpdateSettingsApi(nick, gaozhongId, chuzhongId) {

            // A forbidden or conflicting nickname does nothing here: no toast and no failure path
            // from this handler.
            @Override
            protected void onNickForbidden() {

            }

            @Override
            protected void onNickConflicted() {

            }

            @Override
            protected boolean onHttpStatusException(HttpStatusException exception) {
                mContextDelegate.dismissDialog(IdentifyDialog.class);
                UIUtils.toast("请重新完善信息");
                afterFailed();
                return super.onHttpStatusException(exception);
            }
        }.syncCall(getActivity());

    }


    /**
     * Parses the "keyPointTrees" JSON extra into the list type of the current level, checking
     * chuzhong before gaozhong. Each request ends the flow in its own callbacks, so the background
     * task adds no success step for it. When the trees are already set this counts as success,
     * closing the dialog and going home without the "passed" toast.
     */
    private void updateCourseSetKeypointTrees() {
        if (AppConfig.getInstance().isChuzhong()) {
            List<ChuzhongKeypointTreeInfo> keypointTrees = JsonMapper.jsonToList(getIntent().getStringExtra("keyPointTrees"), new TypeToken<List<ChuzhongKeypointTreeInfo>>() {
            });
            new SetChuzhongCourseSetKeypointTreesApi(keypointTrees) {
                @Override
                protected void onSuccess(Void v) {
                    super.onSuccess(v);
                    mContextDelegate.dismissDialog(IdentifyDialog.class);
                    UIUtils.toast("验证通过");
                    afterSuccess();

                }

                @Override
                protected void onFailed(ApiException exception) {
                    super.onFailed(exception);
                    mContextDelegate.dismissDialog(IdentifyDialog.class);
                    UIUtils.toast("请重新完善信息");
                    afterFailed();
                }

                @Override
                protected void onAlreadySet() {
                    mContextDelegate.dismissDialog(IdentifyDialog.class);
                    afterSuccess();
                }
            }.call(getActivity());

        } else if (AppConfig.getInstance().isGaozhong()) {
            List<KeypointTreeInfo> keypointTrees = JsonMapper.jsonToList(getIntent().getStringExtra("keyPointTrees"), new TypeToken<List<KeypointTreeInfo>>() {
            });
            new SetCourseSetKeypointTreesApi(keypointTrees) {
                @Override
                protected void onSuccess(Void v) {
                    super.onSuccess(v);
                    mContextDelegate.dismissDialog(IdentifyDialog.class);
                    UIUtils.toast("验证通过");
                    afterSuccess();

                }

                @Override
                protected void onFailed(ApiException exception) {
                    super.onFailed(exception);
                    mContextDelegate.dismissDialog(IdentifyDialog.class);
                    UIUtils.toast("请重新完善信息");
                    afterFailed();
                }

                @Override
                protected void onAlreadySet() {
                    mContextDelegate.dismissDialog(IdentifyDialog.class);
                    afterSuccess();
                }
            }.call(getActivity());
        }
    }


    /**
     * The success steps after syncCall run only when it returns normally. If it throws, they are
     * skipped and the exception reaches doInBackground.
     */
    private void doUpdateQuiz(int quizId) throws Exception {
        new UpdateQuizApi(quizId) {
            @Override
            protected boolean onHttpStatusException(HttpStatusException exception) {
                mContextDelegate.dismissDialog(IdentifyDialog.class);
                UIUtils.toast("请重新完善信息");
                afterFailed();
                return super.onHttpStatusException(exception);
            }
        }.syncCall(getActivity());
        mContextDelegate.dismissDialog(IdentifyDialog.class);
        UIUtils.toast("验证通过");
        afterSuccess();
    }


    @Override
    protected void afterSuccess() {
        // Shared by the Vallenix path after registration and by every successful follow-up update;
        // it logs completion and then lets HomeSynchronizer check the course set before going
        // home.
        MobclickAgent.onEvent(getActivity(), "registered_done");
        HomeSynchronizer.checkCourseSetThenGotoHome(getActivity());
    }

    /**
     * Outside the Vallenix config, the current course set's phase is marked active before the phase
     * selection screen opens.
     */
    protected void afterFailed() {
        if (!AppConfig.getInstance().isVallenix()) {
            DataSource.getInstance().getPrefStore().setPhaseToActive(AppConfig.getInstance().getCourseSetId(), true);
        }
        ActivityUtils.toLearningPhaseSelectActivity(getActivity(), true, false);
    }
}
