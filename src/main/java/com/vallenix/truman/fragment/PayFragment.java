/*
 * Shows a dialog with a lecture's title and price and a button that starts a payment. onCreate
 * reads the Lecture parcel from the arguments, and innerCreateDialog then uses it to fill the
 * views. Each button click runs a new PayTask off the main thread. That task fills a PayReq with
 * fixed field values and sends it through an IWXAPI built from the hosting activity. The onReq and
 * onResp callbacks only write a log line.
 */
package com.vallenix.truman.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vallenix.android.common.fragment.dialog.FbDialogFragment;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.R;
import com.vallenix.truman.data.Lecture;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayFragment extends FbDialogFragment implements IWXAPIEventHandler {
    public static final String KEY_LECTURE = "lecture";
    private static final String TAG = "PayFragment";

    private TextView titleView;
    private TextView priceView;
    private Button payBtn;

    private Lecture lecture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Callers must pass the lecture under KEY_LECTURE: innerCreateDialog reads
            // lecture.getTitle() with no null check.
            lecture = getArguments().getParcelable(KEY_LECTURE);
        }
    }

    @Override
    protected Dialog innerCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getFbActivity());

        LayoutInflater inflater = LayoutInflater.from(getFbActivity());
        View view = inflater.inflate(R.layout.pay, null);
        titleView = (TextView) view.findViewById(R.id.pay_title);
        priceView = (TextView) view.findViewById(R.id.pay_price);
        payBtn = (Button) view.findViewById(R.id.pay_btn);

        titleView.setText(lecture.getTitle());
        // The price is shown in its raw String.valueOf form, with no currency formatting.
        priceView.setText(String.valueOf(lecture.getPrice()));

        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });

        dialog.setContentView(view);

        // The back button follows the fragment's own cancelable flag, but a touch outside the
        // dialog dismisses it in every case.
        dialog.setCancelable(isCancelable());
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    private void pay() {
        // A fresh task is made on each click because an AsyncTask instance may be executed only
        // once.
        PayTask payTask = new PayTask();
        payTask.execute();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        L.e(TAG, "onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        L.e(TAG, "onResp");
    }

    class PayTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void ... voids) {
            PayReq req = new PayReq();
            req.appId = "YOUR_PAY_APP_ID";
            req.partnerId = "YOUR_PARTNER_ID";
            req.prepayId = "YOUR_PREPAY_ID";
            req.packageValue = "Sign=WXPay";
            req.nonceStr = "YOUR_NONCE_STR";
            req.timeStamp = "1398746574";
            req.sign = "YOUR_SIGN";

            // The API object is created and registered under the app id inside the background
            // thread on every payment, and only then is the request sent.
            IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), null);
            api.registerApp("YOUR_WECHAT_APP_ID");
            api.sendReq(req);

            return null;
        }
    }
}
