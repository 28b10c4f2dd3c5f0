/*
 * Supports an in-app payment flow with three independent steps: detecting the package
 * com.alipay.android.app, copying a bundled APK from assets into the cache directory for
 * installation, and building the quoted key=value order string from an AlipayOrder. The Context is
 * the only state the methods share.
 */
package com.vallenix.android.uni.alipay;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vallenix.android.uni.data.pay.AlipayOrder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class AlipayHelper {

	private Context context;

	private static final String APK = "20121018133442msp.apk";

	public AlipayHelper(Context context) {
		this.context = context;
	}

	public boolean isAlipayInstalled() {
		boolean isAlipayInstalled = false;
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pkgList = pm.getInstalledPackages(0);
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if (pI.packageName.equalsIgnoreCase("com.alipay.android.app")) {
				isAlipayInstalled = true;
				break;
			}
		}
		return isAlipayInstalled;
	}

	public String prepareInstall() throws IOException {
		//copy file from assets to cache
		File cache = context.getCacheDir();
		// The name is fixed, so each call replaces the copy left by the previous one.
		String tempPath = cache.getAbsolutePath() + "/temp-alipay.apk";
		File old = new File(tempPath);
		if (old.exists()) {
			old.delete();
		}

		InputStream in = context.getAssets().open(APK);
		File out = new File(tempPath);
		out.createNewFile();
		FileOutputStream ins = new FileOutputStream(out);

		byte[] buff = new byte[1024];
		int len = 0;
		// Copies in 1024-byte chunks until read signals the end of the stream.
		while ((len = in.read(buff)) > 0) {
			ins.write(buff, 0, len);
		}
		ins.close();
		in.close();

		//grant permission
		String command = "chmod 644 " + tempPath;
		Runtime runtime = Runtime.getRuntime();
		runtime.exec(command);

		return tempPath;
	}

	/**
	 * Builds the order info string passed to Alipay.
	 */
	public String getOrderInfo(AlipayOrder order) {
		String orderInfo = "body=\"" + order.getBody() + "\"";
		orderInfo += "&";
		orderInfo += "notify_url=\"" + order.getNotifyUrl() + "\"";
		// 商户网站唯一订单号
		orderInfo += "&";
		orderInfo += "out_trade_no=\"" + order.getOutTradeNum() + "\"";

		// 签约合作者身份ID
		orderInfo += "&";
		orderInfo += "partner=\"" + order.getPartner() + "\"";

		// 卖家支付宝账号
		orderInfo += "&";
		orderInfo += "seller=\"" + order.getSeller() + "\"";

		// 商品名称
		orderInfo += "&";
		orderInfo += "subject=\"" + order.getSubject() + "\"";

		// 总金额
		orderInfo += "&";
		// Locale.US keeps '.' as the decimal separator and %.2f rounds to two places, so 12.5
		// becomes "12.50" and 3.456 becomes "3.46".
		orderInfo += "total_fee=\"" + String.format(Locale.US, "%.2f", order.getTotalFee()) + "\"";

		orderInfo += "&";
		// Only the sign value is URL-encoded; every other value is inserted as it is.
		orderInfo += "sign=\"" + URLEncoder.encode(order.getSign()) + "\"";

		orderInfo += "&";
		orderInfo += "sign_type=\"" + order.getSignType() + "\"";

		return orderInfo;
	}

}
