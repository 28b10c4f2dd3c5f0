/*
 * Hosts the online payment web page and closes the screen once the page navigates to the payment
 * return URL, handing the outcome back to the previous screen as the result code PAY_SUCC or
 * PAY_ERROR.
 */
package com.vallenix.truman.activity;

import android.webkit.WebView;

import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.UrlUtils;
import com.vallenix.truman.activity.base.WebActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 在线支付。 监听订单结果并返回给上一界面
 *
 */
public class UnionpayActivity extends WebActivity {

	public static final int PAY_SUCC = 1;//支付成功
	public static final int PAY_ERROR = 2;//支付失败
	private static final String TAG = "UnionpayActivity";

	@Override
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		L.e(TAG, "override url: " + url);
		// A URL containing /pay/return ends the payment. Only a query with result=success counts
		// as paid. A missing result, any other value or an unparsable URL gives PAY_ERROR.
		if(url != null && url.indexOf("/pay/return") >= 0) { //匹配并处理返回URL
			boolean ok = false;
			try {
				List<NameValuePair> pairs =  UrlUtils.queryToPairs(new URL(url).getQuery());
				for(NameValuePair pair : pairs) {
					if(pair.getName().equals("result")) {
						ok = pair.getValue().equals("success");
						break;
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} 
			setResult(ok ? PAY_SUCC : PAY_ERROR);
			finish();
		} else {
			return super.shouldOverrideUrlLoading(view, url);
		}
		// Returning true tells the WebView the return URL was handled here, so the page is not
		// loaded.
		return true;
	}
}
