/*
 * Drives the clear-exercise-data flow for an activity. check() runs a background task behind a
 * loading dialog and then decides what to show: a warning when no password is stored, a toast when
 * the exercise check answers HTTP 404, a failure toast on other errors, or otherwise the confirm
 * dialog. onConfirm takes an encrypted password and sends the clear request. It reopens the
 * confirm dialog on a wrong or missing password. The hasPassword flag is computed once from the
 * stored password when the helper is built.
 */
package com.vallenix.android.uni.activity.profile;

import android.os.AsyncTask;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.api.profile.CheckPasswordApi;
import com.vallenix.android.uni.api.sikao.CheckExercisesExistApi;
import com.vallenix.android.uni.api.sikao.ClearDataApi;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.fragment.dialog.AlertDialogFragment;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.logic.CacheLogic;
import com.vallenix.android.uni.ui.sikao.ClearDataConfirmDialog;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

public class ClearDataHelper {

    private FbActivity activity;
    private boolean hasPassword;

    public ClearDataHelper(FbActivity activity) {
        this.activity = activity;
        // An empty stored password makes hasPassword false. The value is not re-read later, so one
        // helper keeps it across calls to check().
        hasPassword = !StringUtils.isEmpty(DataSource.getInstance().getPrefStore().getUserPassword());
    }

    public void check() {
        new AsyncTask<Void, Void, Void>() {

            // failed leads to the failure toast. exists starts true, and only a 404 from the
            // exercise check turns it false.
            private boolean failed = false;
            private boolean exists = true;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the main thread before the background work, and dismissed first thing
                // in onPostExecute.
                activity.getContextDelegate().showDialog(LoadingDialog.class);
            }

            @Override
            protected Void doInBackground(Void... params) {

                if (!hasPassword) {
                    try {
                        new CheckPasswordApi() {
                            @Override
                            protected void afterCheckPassword(boolean hasPassword) {
                            }
                        }.syncCall(activity);
                    } catch (Exception e) {
                        // Example: a 404 HttpStatusException is tolerated, while a 500 status or
                        // any non-HTTP exception sets failed and ends the task early.
                        if (!(e instanceof HttpStatusException) ||
                                ((HttpStatusException) e).getStatusCode() != 404) {
                            failed = true;
                            return null;
                        }
                    }
                }

                // With a stored password, the task checks whether exercise records exist; a 404
                // here means there are none.
                if (hasPassword) {
                    try {
                        new CheckExercisesExistApi() {
                            @Override
                            protected void afterCheckExercises(boolean exercisesExist) {
                            }
                        }.syncCall(activity);
                    } catch (Exception e) {
                        if (!(e instanceof HttpStatusException) ||
                                ((HttpStatusException) e).getStatusCode() != 404) {
                            failed = true;
                            return null;
                        } else {
                            exists = false;
                        }
                    }
                    if (!exists) {
                    }
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                activity.getContextDelegate().dismissDialog(LoadingDialog.class);

                // Checks run in this order: failure first, then a missing password, then no
                // records, and only otherwise the confirm dialog.
                if (failed) {
                    UIUtils.toast("清空数据失败");
                } else {
                    if (!hasPassword) {
                        activity.getContextDelegate().showDialog(NoPasswordWarningDialog.class);
                    } else if (!exists) {
                        UIUtils.toast("还没有做题记录");
                    } else {
                        showConfirmDialog();
                    }
                }
            }
        }.execute();
    }

    private void showConfirmDialog() {
        activity.getContextDelegate().showDialog(ClearDataConfirmDialog.class);
    }

    public void onConfirm(String encryptPw) {

        ClearDataApi clearDataApi = new ClearDataApi(encryptPw) {
            @Override
            protected void onPostProcess(HttpResponse response, Void data) {
                super.onPostProcess(response, data);

                StatusLine status = response.getStatusLine();
                // Local cached data is cleared only when the server replied 200.
                if (status.getStatusCode() == 200) {
                    CacheLogic.getInstance().onUserClearData();
                }
            }

            @Override
            protected void onSuccess(Void data) {
                super.onSuccess(data);
                UIUtils.toast("数据已清空");
            }

            @Override
            protected void onFailed(ApiException ex) {
                super.onFailed(ex);
                UIUtils.toast("清空数据失败");
            }

            // A wrong password shows a toast and then reopens the confirm dialog so the password
            // can be entered again.
            @Override
            protected void onWrongPassword() {
                UIUtils.toast("密码错误");
                showConfirmDialog();
            }

            @Override
            protected void onNeedPassword() {
                // If the server asks for a password, the confirm dialog is shown again without any
                // toast.
                showConfirmDialog();
            }
        };
        clearDataApi.call(activity);
    }

    public static class NoPasswordWarningDialog extends AlertDialogFragment {

        @Override
        protected String getMessage() {
            // The message joins a fixed Chinese sentence with the trademark_name string.
            return "您尚未设置过" + getString(R.string.trademark_name) + "密码，无法执行清空做题记录的操作";
        }

        @Override
        protected String getPositiveButtonLabel() {
            return "修改密码";
        }

        @Override
        protected String getNegativeButtonLabel() {
            // The label is padded with a full-width space on each side.
            return "　取消　";
        }
    }

    /**
     * A progress dialog with no message text, shown by check() during the background requests.
     */
    public static class LoadingDialog extends ProgressDialogFragment {
        @Override
        protected String getMessage() {
            return null;
        }
    }
}
