/*
 * Runs the purchase screen for one lecture. It reads the lecture from the launching intent, shows
 * its title, price and a selectable payment channel, and when the pay button is pressed it starts
 * the Alipay, WeChat or UnionPay flow. Each flow runs off the UI thread: it first asks the server
 * for an order id and the channel's payment data, then hands off to that channel's SDK or to
 * UnionpayActivity. Results arrive by three routes (the Alipay return value, a local "pay.weixin"
 * broadcast, or onActivityResult), and each route ends as messages to the one Handler, which shows
 * the success or error area. onCreate builds that handler before renderPayArea wires the pay
 * button, so a flow never starts without it.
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
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.ui.FbToast;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.api.PayAlipayApi;
import com.vallenix.truman.api.PayGenOrderId;
import com.vallenix.truman.api.PayStatusApi;
import com.vallenix.truman.api.PayUnionpayApi;
import com.vallenix.truman.api.PayWeixinApi;
import com.vallenix.truman.data.Lecture;
import com.vallenix.truman.data.PayAlipayInfo;
import com.vallenix.truman.data.PayOrder;
import com.vallenix.truman.data.PayWeixinInfo;
import com.vallenix.truman.data.alipay.PayAlipayResult;
import com.vallenix.truman.util.UiUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class PayActivity extends BaseActivity {

    private static final Object TAG = PayActivity.class.getName();

    /**
     * Values for the KEY_AREA extra, used by showArea to choose which of the three views is
     * visible at start; any other value falls back to the main area.
     */
    public static final int AREA_MAIN = 0x01;
    public static final int AREA_SUCC = 0x02;
    public static final int AREA_ERROR = 0x03;

    /**
     * Message.what codes for the handler. Some share numbers with the AREA constants and
     * REQUEST_CODE_UNIONPAY, but they are only compared with Message.what in initHandler, so the
     * two sets never meet.
     */
    private static final int PAY_SUCC = 0x03;
    private static final int PAY_ERROR = 0x04;
    private static final int GEN_ORDER_START = 0x01;
    private static final int GEN_ORDER_END = 0x02;
    private static final int PAY_UNIONPAY_REDIRECT = 0x06;

    /**
     * Extra keys read by readIntent; only KEY_LECTURE is required, and the others fall back to
     * defaults.
     */
    public static final String KEY_LECTURE = "lecture";
    public static final String KEY_AREA = "AREA";
    public static final String KEY_ORDER_ID = "orderId";
    public static final String KEY_FROM = "from";

    /**
     * Request code for UnionpayActivity; onActivityResult only takes over results carrying this
     * code.
     */
    public static final int REQUEST_CODE_UNIONPAY = 0x01;
    @ViewId(R.id.pay_channel_selector)
    private View channelSelector;
    @ViewId(R.id.pay_channel_group)
    private RadioGroup channelGroup;
    @ViewId(R.id.pay_channel_text)
    private TextView payChannelTextView;
    @ViewId(R.id.pay_channel_tip)
    private TextView payChannelTipView;
    @ViewId(R.id.pay_btn)
    private View payBtn;
    @ViewId(R.id.pay_channel_select_indicator)
    private ImageView payChannelSelectIndicator;

    /**
     * Holds a radio button view id. It is the key into payChannleDesc and the value pay() switches
     * on, and any id other than the WeChat or UnionPay one goes to Alipay.
     */
    private int currPayChannel = R.id.pay_channel_alipay;

    @ViewId(R.id.pay_main_content)
    private View mainContent;

    /**
     * Maps a channel's radio id to a pair of string resources {channel name, channel tip}, filled
     * in the constructor; renderPayChannel uses only entries with exactly these two elements.
     */
    private HashMap<Integer, Integer[]> payChannleDesc = new HashMap<Integer, Integer[]>();

    @ViewId(R.id.pay_title)
    private TextView payTitleView;

    @ViewId(R.id.pay_price)
    private TextView payPriceView;

    private Lecture lecture;

    private int currArea = AREA_MAIN;

    @ViewId(R.id.pay_succ_tip)
    private TextView succTipView;
    @ViewId(R.id.pay_succ_goto_lecture)
    private TextView gotoLectureView;
    @ViewId(R.id.pay_succ_close)
    private View succCloseView;
    @ViewId(R.id.pay_succ)
    private View succView;

    @ViewId(R.id.pay_error)
    private View errorView;
    @ViewId(R.id.pay_error_message)
    private TextView errorMessageView;
    @ViewId(R.id.pay_error_back)
    private View errorBackButton;
    @ViewId(R.id.pay_error_close)
    private View errorCloseView;

    private Handler handler;
    /**
     * Starts as the KEY_ORDER_ID extra (0 if absent), is overwritten by whichever background flow
     * generates an order, and is later read on the UI thread when PAY_SUCC opens the address
     * screen.
     */
    private int orderId;
    /**
     * Prefix for analytics event names. If the extra is missing, string concatenation turns null
     * into the text "null", giving for example "null_buy".
     */
    private String from;

    /**
     * Prepay id of the latest WeChat request, set by PayWeixinThread before the request is sent,
     * so the receiver can tell which broadcast belongs to this payment.
     */
    private String weixinPrepayId;
    private BroadcastReceiver payWeixinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("pay.weixin".equals(intent.getAction())) {
                // A missing error code reads as 0, which is not -2, so such a broadcast still
                // leads to a server status check.
                final int errCode = intent.getIntExtra("key.pay.weixin.errcode", 0);
                intent.getStringExtra("key.pay.weixin.errmsg");
                final String prepayId = intent.getStringExtra("key.pay.weixin.prepayId");
                // Broadcasts whose prepay id doesn't match are ignored. Before any WeChat request,
                // weixinPrepayId is null, so every broadcast is dropped.
                if ((weixinPrepayId != null) && weixinPrepayId.equals(prepayId)) {
                    // -2: the user cancelled the payment in WeChat
                    if (-2 != errCode) {
                        // Success is not taken from errCode; the server status check sends
                        // PAY_SUCC or PAY_ERROR.
                        payRefreshData();
                    }
                }
            }
        }
    };

    /**
     * Fills the channel description map when the instance is created, so renderPayChannel can look
     * up labels as soon as onCreate runs.
     */
    public PayActivity() {
        Integer[] descAlipay = new Integer[]{R.string.pay_channel_alipay, R.string.pay_channel_tip_alipay};
        payChannleDesc.put(R.id.pay_channel_alipay, descAlipay);
        Integer[] descWeixin = new Integer[]{R.string.pay_channel_weixin, R.string.pay_channel_tip_weixin};
        payChannleDesc.put(R.id.pay_channel_weixin, descWeixin);
        Integer[] descUnionpay = new Integer[]{R.string.pay_channel_unionpay, R.string.pay_channel_tip_unionpay};
        payChannleDesc.put(R.id.pay_channel_unionpay, descUnionpay);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When readIntent fails, the activity is already finishing, so no receiver, handler or
        // views are set up.
        if (readIntent()) {
            final IntentFilter intentFilter = new IntentFilter("pay.weixin");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(payWeixinReceiver, intentFilter);

            initHandler();
            renderPayArea();
            renderSuccArea();
            // An empty message makes renderErrorArea show the default error text.
            renderErrorArea("");
            showArea(currArea);
            // The channel list starts collapsed, with the right-pointing arrow.
            hideChannelGroup();
        }

    }

    /**
     * Copies the intent extras into fields and returns false, after a toast and finish(), when no
     * lecture was passed, because every render and pay step reads the lecture.
     */
    private boolean readIntent() {
        if (getIntent() != null) {
            lecture = getIntent().getParcelableExtra(KEY_LECTURE);
            currArea = getIntent().getIntExtra(KEY_AREA, AREA_MAIN);
            orderId = getIntent().getIntExtra(KEY_ORDER_ID, 0);
            from = getIntent().getStringExtra(KEY_FROM);
        }

        if (lecture == null) {
            FbToast.makeText(getActivity(), R.string.illegal_call, Toast.LENGTH_LONG).show();
            finish();
            return false;
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For UnionPay results, resultCode 1 sends PAY_SUCC and 2 sends PAY_ERROR; any other code,
        // for example 0, asks the server for the status instead. All other request codes go to the
        // superclass.
        boolean handled = false;
        switch (requestCode) {
            case REQUEST_CODE_UNIONPAY:
                handled = true;
                if (1 == resultCode) {
                    handler.sendEmptyMessage(PAY_SUCC);
                } else if (2 == resultCode) {
                    handler.sendEmptyMessage(PAY_ERROR);
                } else {
                    // 取消银联支付
                    payRefreshData();
                }
                break;
        }
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(payWeixinReceiver);
        super.onDestroy();
    }

    private void initHandler() {
        // Handler(Callback) binds to the looper of the thread that builds it, here the UI thread
        // in onCreate. Messages sent from AlipayThread, PayWeixinThread or UnionPayTask therefore
        // change dialogs and views on the UI thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean handled = true;
                switch (msg.what) {
                    case GEN_ORDER_START:
                        mContextDelegate.showDialog(GenOrderDialog.class);
                        break;
                    case GEN_ORDER_END:
                        mContextDelegate.dismissDialog(GenOrderDialog.class);
                        break;
                    case PAY_SUCC:
                        // Both dialogs are dismissed because success can follow either order
                        // generation (Alipay) or a status refresh (WeChat, UnionPay).
                        mContextDelegate.dismissDialog(GenOrderDialog.class);
                        mContextDelegate.dismissDialog(RefreshDataDaialog.class);
                        // A local "buy_succ" broadcast carries the lecture id, which other screens
                        // can use to learn of the purchase.
                        Intent intent = new Intent("buy_succ");
                        intent.putExtra("key.lecture.id", lecture.getId());
                        ((UniRuntime) UniRuntime.getInstance()).sendLocalBroadCast(intent);
                        // A lecture that needs a delivery address goes to the address screen with
                        // the order id generated by the flow, and this activity closes; otherwise
                        // the success area is shown.
                        if (lecture.isHasAddress()) {
                            ActivityUtils.toPayAddress(getActivity(), lecture, orderId);
                            PayActivity.this.finish();

                        } else {
                            showPaySucc();
                        }
                        break;
                    case PAY_ERROR:
                        mContextDelegate.dismissDialog(GenOrderDialog.class);
                        mContextDelegate.dismissDialog(RefreshDataDaialog.class);
                        showPayError();
                        break;
                    case PAY_UNIONPAY_REDIRECT:
                        Intent intentUnionpay = new Intent(PayActivity.this.getActivity(), UnionpayActivity.class);
                        // msg.obj is the redirect location passed in by UnionPayTask's listener;
                        // the payment result comes back in onActivityResult under
                        // REQUEST_CODE_UNIONPAY.
                        final String location = (String) msg.obj;
                        intentUnionpay.putExtra("url", location);
                        PayActivity.this.startActivityForResult(intentUnionpay, REQUEST_CODE_UNIONPAY);
                        break;
                    default:
                        // Unknown codes return false, so the Handler can handle them itself.
                        handled = false;
                        break;
                }
                return handled;
            }
        });
    }

    private void showArea(int area) {
        switch (area) {
            case AREA_MAIN:
                showMainArea();
                break;
            case AREA_SUCC:
                showPaySucc();
                break;
            case AREA_ERROR:
                showPayError();
                break;
            default:
                showMainArea();
        }
    }

    /**
     * The channel list's visibility is the toggle state; show and hide also switch the arrow, so
     * the arrow always matches the list.
     */
    private void toggleChannelGroup() {
        if (channelGroup.getVisibility() == View.VISIBLE) {
            hideChannelGroup();
        } else {
            showChannelGroup();
        }
    }

    private void showChannelGroup() {
        payChannelSelectIndicator.setImageResource(R.drawable.arrow_bottom);
        channelGroup.setVisibility(View.VISIBLE);
    }

    private void hideChannelGroup() {
        channelGroup.setVisibility(View.GONE);
        payChannelSelectIndicator.setImageResource(R.drawable.arrow_right);
    }

    private void renderPayArea() {
        payTitleView.setText(lecture.getTitle());
        payPriceView.setText(String.valueOf(UiUtils.formatPrice(lecture.getPrice())));

        renderPayChannel();
        channelSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChannelGroup();
            }
        });
        // Choosing a channel stores its id, updates the name and tip labels from payChannleDesc
        // and collapses the list.
        channelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                currPayChannel = checkedId;
                renderPayChannel();
                hideChannelGroup();
            }
        });
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    private void renderSuccArea() {
        // The success text is formatted with the lecture title.
        succTipView.setText(getString(R.string.pay_succ_tip, lecture.getTitle()));
        gotoLectureView.setText(getString(R.string.pay_goto_lecture));
        gotoLectureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toLectureEpisodeList(PayActivity.this.getActivity(), lecture);
            }
        });
        succCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Shows the given message, or the default error string when it is empty; both the back and
     * close buttons just finish the activity.
     */
    private void renderErrorArea(String errorMsg) {
        if (!StringUtils.isEmpty(errorMsg)) {
            errorMessageView.setText(errorMsg);
        } else {
            errorMessageView.setText(R.string.pay_erro_tip);
        }
        errorBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        errorCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * For example, with currPayChannel set to the WeChat radio id, the labels become
     * pay_channel_weixin and pay_channel_tip_weixin. An id missing from the map leaves the labels
     * unchanged.
     */
    private void renderPayChannel() {
        Integer[] desc = payChannleDesc.get(currPayChannel);
        if ((desc != null) && (desc.length == 2)) {
            payChannelTextView.setText(desc[0]);
            payChannelTipView.setText(desc[1]);
        }
    }

    private void close() {
        finish();
    }

    private void showMainArea() {
        mainContent.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        succView.setVisibility(View.GONE);
    }

    private void showPaySucc() {
        mainContent.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        succView.setVisibility(View.VISIBLE);
    }

    private void showPayError() {
        mainContent.setVisibility(View.GONE);
        succView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void pay() {
        // Counts the click under the "<from>_buy" event before the channel-specific flow records
        // its own events.
        MobclickAgent.onEvent(getActivity(), from + "_buy");
    	switch (currPayChannel) {
            case R.id.pay_channel_unionpay:
                payUnionpay();
                break;
            case R.id.pay_channel_weixin:
                payWeixin();
                break;
            default:
                payAlipay();
                break;
        }
    }

    /**
     * The thread starts first and the analytics events follow, so the events are counted on every
     * attempt, whatever its result.
     */
    private void payAlipay() {
        new AlipayThread().start();
        MobclickAgent.onEvent(getActivity(), "alipay");
        MobclickAgent.onEvent(getActivity(),from+"_alipay");
    }

    private void payWeixin() {
        new PayWeixinThread().start();
        MobclickAgent.onEvent(getActivity(), "weichat_pay");
        MobclickAgent.onEvent(getActivity(),from+"_weichat_pay");
    }

    private void payUnionpay() {
        new UnionPayTask().execute();
        MobclickAgent.onEvent(getActivity(), "card_pay");
        MobclickAgent.onEvent(getActivity(),from+"_card_pay");
    }

    /**
     * Shows the refresh dialog and asks the server whether the lecture is paid; the callback sends
     * PAY_SUCC or PAY_ERROR, which dismiss that dialog. Alipay records its own success event in
     * AlipayThread, so only the WeChat and UnionPay success events are recorded here.
     */
    private void payRefreshData() {
        mContextDelegate.showDialog(RefreshDataDaialog.class);
        new PayStatusApi(String.valueOf(lecture.getId())) {
            @Override
            protected void onSuccess(Boolean paySucc) {
                if (paySucc) {
                    if (currPayChannel == R.id.pay_channel_weixin) {
                        MobclickAgent.onEvent(getActivity(), "weichat_sucess");
                        MobclickAgent.onEvent(getActivity(),from+"_weichat_sucess");    
                    } else if (currPayChannel == R.id.pay_channel_unionpay) {
                        MobclickAgent.onEvent(getActivity(), "card_sucess");
                        MobclickAgent.onEvent(getActivity(),from+"_card_sucess");
                    }
                    handler.sendEmptyMessage(PAY_SUCC);
                } else {
                    handler.sendEmptyMessage(PAY_ERROR);
                }
            }
        }.call(getActivity());
    }

    /**
     * Runs the whole Alipay purchase on a background thread: it generates an order, fetches the
     * signed payment parameters, calls the blocking Alipay PayTask, and confirms with the server
     * before reporting success.
     */
    class AlipayThread extends Thread {

        @Override
        public void run() {
            super.run();
            try {

                // Shows the order-generation dialog through the handler, because this code runs
                // off the UI thread.
                handler.sendEmptyMessage(GEN_ORDER_START);

                final String lectrureId = String.valueOf(lecture.getId());
                final PayOrder genOrder = new PayGenOrderId(lecture.getId()).syncCall(getActivity());
                // Saved for the address screen that PAY_SUCC may open.
                orderId = genOrder.getId();

                L.d(TAG, "genOrder: " + genOrder.getId());
                final PayAlipayInfo payAlipayInfo = new PayAlipayApi(String.valueOf(lectrureId),
                        String.valueOf(genOrder.getId()),
                        1, "").syncCall(
                        getActivity());
                L.d(TAG, "getPaySecret success");

                // Closes the dialog before the Alipay UI takes over; if an exception comes before
                // this line, the later PAY_ERROR still dismisses it.
                handler.sendEmptyMessage(GEN_ORDER_END);

                final String orderInfo = genOrderInfo(payAlipayInfo);

                L.d(TAG, "orderInfo: " + orderInfo);

                PayTask alipay = new PayTask(getActivity());
                // pay() blocks until the user leaves the Alipay UI, which is why this flow runs on
                // its own thread.
                String result = alipay.pay(orderInfo);

                L.d(TAG, "alipay result: " + result);

                final PayAlipayResult payResult = new PayAlipayResult(result);
                final String resultStatus = payResult.getResultStatus();

                // Only status "9000" leads to the server confirmation. "6001" shows nothing, and
                // any other status shows the error area.
                if ("9000".equals(resultStatus)) {
                    final boolean paySucc =
                            new PayStatusApi(lectrureId).syncCall(getActivity());
                    if (paySucc) {
                        handler.sendEmptyMessage(PAY_SUCC);
                        MobclickAgent.onEvent(getActivity(), "alipay_success");
                        MobclickAgent.onEvent(getActivity(), from + "_alipay_success");
                    }
                } else {
                    // 如果点击的是"取消"，则resultStatus为6001,不显示失败页面
                    if (!"6001".equals(resultStatus)) {
                        handler.sendEmptyMessage(PAY_ERROR);
                    }
                }
                // A normal return skips the trailing PAY_ERROR, so only an ApiException or
                // RequestAbortedException reaches it.
                return;
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (RequestAbortedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(PAY_ERROR);
        }

        /**
         * Joins the non-null fields in a fixed order as name="value" pairs separated by &. For
         * example, a charset of utf-8 and a body of x give _input_charset="utf-8"&body="x". Only
         * the sign is URL-encoded as UTF-8, and if that encoding throws, the sign pair is left
         * out.
         */
        private String genOrderInfo(PayAlipayInfo order) {
            String orderInfo = "";
            if (order.get_input_charset() != null) {
                orderInfo += "_input_charset=\"" + order.get_input_charset() + "\"";
            }
            if (order.getBody() != null) {
                orderInfo += "&body=\"" + order.getBody() + "\"";
            }
            if (order.getIt_b_pay() != null) {
                orderInfo += "&it_b_pay=\"" + order.getIt_b_pay() + "\"";
            }
            if (order.getNotify_url() != null) {
                orderInfo += "&notify_url=\"" + order.getNotify_url() + "\"";
            }
            if (order.getOut_trade_no() != null) {
                orderInfo += "&out_trade_no=\"" + order.getOut_trade_no() + "\"";
            }
            if (order.getPartner() != null) {
                orderInfo += "&partner=\"" + order.getPartner() + "\"";
            }
            if (order.getPayment_type() != null) {
                orderInfo += "&payment_type=\"" + order.getPayment_type() + "\"";
            }
            if (order.getSeller_id() != null) {
                orderInfo += "&seller_id=\"" + order.getSeller_id() + "\"";
            }
            if (order.getService() != null) {
                orderInfo += "&service=\"" + order.getService() + "\"";
            }
            if (order.getSubject() != null) {
                orderInfo += "&subject=\"" + order.getSubject() + "\"";
            }
            if (order.getTotal_fee() != null) {
                orderInfo += "&total_fee=\"" + order.getTotal_fee() + "\"";
            }
            if (order.getSign() != null) {
                try {
                    final String tmpSign = URLEncoder.encode(order.getSign(), "UTF-8");
                    orderInfo += "&sign=\"" + tmpSign + "\"";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (order.getSign_type() != null) {
                orderInfo += "&sign_type=\"" + order.getSign_type() + "\"";
            }
            return orderInfo;
        }
    }

    /**
     * Runs the WeChat purchase on a background thread: it generates an order, fetches the prepay
     * parameters and sends a PayReq to WeChat. The outcome arrives later through the "pay.weixin"
     * local broadcast handled by payWeixinReceiver.
     */
    class PayWeixinThread extends Thread {

        @Override
        public void run() {
            super.run();

            try {
                handler.sendEmptyMessage(GEN_ORDER_START);

                final String lectrureId = String.valueOf(lecture.getId());
                final PayOrder genOrder = new PayGenOrderId(lecture.getId()).syncCall(getActivity());
                // Saved for the address screen that PAY_SUCC may open.
                orderId = genOrder.getId();
                final PayWeixinInfo payWeixinInfo = new PayWeixinApi(String.valueOf(lectrureId),
                        String.valueOf(genOrder.getId()),
                        1).syncCall(
                        getActivity());

                L.d(TAG, "Pay weixin order:" + payWeixinInfo.toString());

                handler.sendEmptyMessage(GEN_ORDER_END);

                final PayReq request = new PayReq();
                request.appId = payWeixinInfo.getAppid();
                request.partnerId = payWeixinInfo.getPartnerid();
                request.prepayId = payWeixinInfo.getPrepayid();
                // Stored before sendReq so that a result broadcast for this request can be matched
                // in payWeixinReceiver.
                weixinPrepayId = request.prepayId;
                request.packageValue = payWeixinInfo.getPackage();
                request.nonceStr = payWeixinInfo.getNoncestr();
                request.timeStamp = payWeixinInfo.getTimestamp();
                request.sign = payWeixinInfo.getSign();

                // The API object is created, registered with the app id and then used to send the
                // request; registerApp comes before sendReq.
                final IWXAPI weixinAppApi = WXAPIFactory.createWXAPI(getActivity(), null);
                weixinAppApi.registerApp("YOUR_WECHAT_APP_ID");
                weixinAppApi.sendReq(request);

                // Returning here means no error is shown while the user is in WeChat; only the two
                // caught exceptions fall through to PAY_ERROR.
                return;
            } catch (ApiException e) {
                e.printStackTrace();
            } catch (RequestAbortedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(PAY_ERROR);
        }
    }

    /**
     * Runs the UnionPay purchase in an AsyncTask: it generates an order and calls PayUnionpayApi,
     * whose listener passes the redirect location to the handler, which opens UnionpayActivity.
     * Either exception shows the error area.
     */
    class UnionPayTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                handler.sendEmptyMessage(GEN_ORDER_START);

                final String lectrureId = String.valueOf(lecture.getId());
                final PayOrder genOrder = new PayGenOrderId(lecture.getId())
                        .syncCall(getActivity());
                // Saved for the address screen that PAY_SUCC may open.
                orderId = genOrder.getId();

                new PayUnionpayApi(String.valueOf(lectrureId),
                        String.valueOf(genOrder.getId()), 1, "", new PayUnionpayApi.Listener() {
                    @Override
                    public void onRedirect(String location) {
                        // Closes the generation dialog before the UnionPay page opens.
                        handler.sendEmptyMessage(GEN_ORDER_END);
                        handler.sendMessage(handler.obtainMessage(PAY_UNIONPAY_REDIRECT, location));
                    }
                }).syncCall(
                        getActivity());

                // Also closes the dialog after the call returns, so it is dismissed even if no
                // redirect was reported.
                handler.sendEmptyMessage(GEN_ORDER_END);

            } catch (RequestAbortedException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(PAY_ERROR);
            } catch (ApiException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(PAY_ERROR);
            }

            return null;
        }
    }

    /**
     * Progress dialog shown and dismissed by class through mContextDelegate while an order and its
     * payment data are being fetched.
     */
    public static class GenOrderDialog extends FbProgressDialogFragment {

        @Override
        protected String getMessage() {
            return getString(R.string.pay_gen_order);
        }
    }

    /**
     * Progress dialog shown by payRefreshData while the server is asked for the payment status;
     * PAY_SUCC and PAY_ERROR dismiss it.
     */
    public static class RefreshDataDaialog extends FbProgressDialogFragment {
        @Override
        protected String getMessage() {
            return getString(R.string.reload_data);
        }
    }
}
