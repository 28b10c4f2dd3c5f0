/*
 * Shows one lecture's details and lets a logged-in user buy it. The lecture arrives either as a
 * parcelable in the intent or as an id. When a parcelable is given, the views render at once;
 * onStart then fetches fresh data through LectureDetailApi each time, and builds the views on the
 * first success if they are not built yet. Free purchases run in PayFreeTask on a background
 * thread and report back through mHandler on the main thread. Paid purchases open PayActivity, and
 * a local "buy_succ" broadcast carrying this lecture's id marks the lecture as paid.
 */
package com.vallenix.truman.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.api.LectureDetailApi;
import com.vallenix.truman.api.PayFreeApi;
import com.vallenix.truman.api.PayGenOrderId;
import com.vallenix.truman.data.Lecture;
import com.vallenix.truman.data.PayOrder;
import com.vallenix.truman.fragment.LectureDetailFragment;
import com.vallenix.truman.ui.adapter.LectureDetailView;
import com.vallenix.android.uni.ui.bar.BackBar;
import com.umeng.analytics.MobclickAgent;

public class LectureDetailActivity extends BaseActivity {

    /**
     * Intent extra key for the caller's origin; readIntent stores it in from, and the buy button
     * passes it on to PayActivity as "from".
     */
    public static final String KEY_FROM = "from";

    // handler
    private final static int BUY_SUCC = 1;
    private final static int BUY_FREE_SUCC = 2;
    private final static int BUY_FREE_ERROR = 3;
    private final static String TAG = "LectureDetailActivity";

    /**
     * Stays 0 when neither a parcelable nor a "lecture_id" extra is given; readIntent treats that
     * as having nothing to show.
     */
    private int mLectureId;
    private Lecture mLecture;

    private Handler mHandler;
    private PayFreeTask mPayFreeTask;
    private LectureDetailView lectureInfoView;
    /**
     * Set for the length of one LectureDetailApi request, so that repeated onStart calls do not
     * start overlapping requests.
     */
    private boolean isLoadingData = false;
    /**
     * Becomes true on the first initView call, whether the lecture came from the intent or from
     * the first successful fetch, so the views and fragment are only added once.
     */
    private boolean isInit = false;
    private String from;

    @ViewId(R.id.title_bar)
    private BackBar titleBar;

    @ViewId(R.id.lecture_info_container)
    private ViewGroup lectureInfoContainer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();

        titleBar.setTitle(R.string.lecture_detail_title);
        // With only an id, the views wait for reloadData's first successful fetch instead.
        if(mLecture != null) {
            mLectureId = mLecture.getId();
            initView();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("buy_succ");
        // The receiver is unregistered in onDestroy, which pairs with this registration.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(paySuccReceiver, intentFilter);


    }

    private void initView() {
        isInit = true;
        lectureInfoView = new LectureDetailView(getActivity());
        lectureInfoContainer.addView(lectureInfoView);
        lectureInfoView.render(mLecture);
        LectureDetailFragment detailFragment = LectureDetailFragment.newInstance(mLecture);

        getSupportFragmentManager()
            .beginTransaction()
            .add(R.id.lecture_detail_container, detailFragment)
            .commit();

        // mHandler only exists after initView, so the handler messages depend on the views having
        // been built.
        initHandler();

        lectureInfoView.getBuyBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "lecture_buy");
                // Free and paid lectures both need a login first; otherwise the user is sent to
                // the login screen.
                if (UserLogic.getInstance().isUserLogin()){
                    if (mLecture.isFree()){
                        payFree();
                    } else {
                        Intent intent = new Intent(LectureDetailActivity.this, PayActivity.class);
                        intent.putExtra("lecture", mLecture);
                        intent.putExtra("from", from);
                        startActivity(intent);
                    }
                } else {
                    ActivityUtils.toLogin(getActivity());
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        reloadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onEvent(getActivity(), "lecture_detail");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lecture_detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPayFreeTask != null){
            mPayFreeTask.cancel(true);
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(paySuccReceiver);
    }

    private void initHandler() {
            // Runs on the thread that called initView, so PayFreeTask's background posts and the
            // receiver's messages are handled on the UI thread.
            mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    boolean handle = false;
                    switch (msg.what){
                        case BUY_SUCC:{
                            buySucc();
                        }
                        break;
                        case BUY_FREE_SUCC:{
                            buySucc();
                            L.d(TAG, "orderId: " + msg.obj);
                            // msg.obj is the Integer boxed by PayFreeTask from the generated
                            // order's id.
                            int orderId = (Integer)msg.obj;
                            // After a free purchase, a lecture that needs an address goes to the
                            // address screen; any other lecture goes to the pay activity with the
                            // same order id.
                            if (mLecture.isHasAddress()) {
                                ActivityUtils.toPayAddress(getActivity(), mLecture, orderId);
                            } else {
                                ActivityUtils.toPayActivity(getActivity(), mLecture, orderId, 2);
                            }
                        }
                        break;
                        case BUY_FREE_ERROR:{
                            // This message only closes the progress dialog and leaves the
                            // lecture's paid state unchanged.
                            mContextDelegate.dismissDialog(PayDialog.class);
                        }
                        break;
                    }
                    // Returning false lets the Handler's own handleMessage run as well, and a
                    // plain Handler leaves that method empty.
                    return handle;
                }
            });
    }

    /**
     * Marks the lecture as paid only in the local copy and renders it again, so the view shows the
     * bought state.
     */
    public void buySucc(){
        mContextDelegate.dismissDialog(PayDialog.class);
        mLecture.setPaid(true);
        lectureInfoView.render(mLecture);
    }

    private BroadcastReceiver paySuccReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("buy_succ".equals(intent.getAction())){
                // A missing extra reads as 0 and is compared with the current lecture's id, so
                // broadcasts for other lectures are ignored.
                int actionId = intent.getIntExtra("key.lecture.id", 0);
                if (actionId == mLecture.getId()){
                    mHandler.sendEmptyMessage(BUY_SUCC);
                }
            }
        }
    };

    private void readIntent(){
        // get a mLecture
        mLecture = (Lecture) getIntent().getParcelableExtra("lecture");
        if (mLecture == null){
            mLectureId = getIntent().getIntExtra("lecture_id", 0);
        }
        // For example, an intent with no "lecture" parcelable and no "lecture_id" extra ends the
        // activity here.
        if (mLecture == null && mLectureId == 0){
            finish();
        }
        from = getIntent().getStringExtra(KEY_FROM);
    }

    private void reloadData(){
        if (!isLoadingData){
            isLoadingData = true;
            // The blocking dialog only appears before the first render; later reloads update the
            // views quietly.
            if (!isInit) {
                mContextDelegate.showDialog(LoadingDialog.class);
            }
            new LectureDetailApi(mLectureId){
                @Override
                protected void onSuccess(Lecture resultData) {
                    super.onSuccess(resultData);
                    // The fetched object replaces mLecture, so later buy clicks and broadcasts use
                    // the server's data.
                    mLecture = resultData;
                    if (!isInit){
                        initView();
                        mContextDelegate.dismissDialog(LoadingDialog.class);
                    } else {
                        lectureInfoView.render(resultData);
                    }
                }

                @Override
                protected void onFinish() {
                    super.onFinish();
                    isLoadingData = false;
                    // If the first fetch fails, isInit stays false and this closes the dialog. On
                    // success, initView has already set isInit, so this step is skipped.
                    if (!isInit) {
                        mContextDelegate.dismissDialog(LoadingDialog.class);
                    }
                }
            }.call(getActivity());
        }
    }

    private void payFree(){
        mContextDelegate.showDialog(PayDialog.class);
        // A click while a task is still running cancels the earlier task before a new one starts.
        if (mPayFreeTask != null){
            mPayFreeTask.cancel(true);
        }
        mPayFreeTask = new PayFreeTask();
        mPayFreeTask.execute();
    }

    public static class PayDialog extends FbProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.pay_progress);
        }
    }

    public static class LoadingDialog extends FbProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.loading);
        }
    }

    /**
     * An inner class, so it reads the activity's mLecture and mHandler directly.
     */
    public class PayFreeTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Two blocking calls in order: first create an order for the lecture, then record
                // the free payment. The order's id is passed on in BUY_FREE_SUCC.
                PayOrder order = new PayGenOrderId(mLecture.getId()).syncCall(getActivity());
                new PayFreeApi(mLecture.getId()).syncCall(getActivity());
                mHandler.sendMessage(mHandler.obtainMessage(BUY_FREE_SUCC, Integer.valueOf(order.getId())));
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (RequestAbortedException e) {
                e.printStackTrace();
            }
            mHandler.sendEmptyMessage(BUY_FREE_ERROR);
            return null;
        }
    }
}
