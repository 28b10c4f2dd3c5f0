/*
 * Drives the lecture, membership and delivery flows screen by screen under Robolectric through an
 * AppDriver, and checks both what the screens show and what the server records. Each test logs in,
 * opens a starting screen, taps through it, and uses driver.next() to take the activity a tap
 * started and driver.idle() to let pending work run before it reads the server's orders. Each
 * payment answer is fed in by hand: the static PayTask.paidForTests flag for Alipay, a PayResp
 * bundle launched into WXPayEntryActivity for WeChat, and the loaded page's link for UnionPay. The
 * static flag is shared across tests, so tearDown resets it after each.
 */
package com.vallenix.android.uni.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.vallenix.android.uni.AppDriver;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.pay.PaySuccessActivity;
import com.vallenix.android.uni.activity.pay.ProductActivity;
import com.vallenix.android.uni.activity.portal.UniHomeActivity;
import com.vallenix.android.uni.alipay.AlipayHelper;
import com.vallenix.android.uni.activity.profile.LogisticsDetailActivity;
import com.vallenix.android.uni.activity.profile.LogisticsListActivity;
import com.vallenix.android.uni.activity.profile.ProfileActivity;
import com.vallenix.android.uni.data.pay.AlipayOrder;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.wxapi.WXPayEntryActivity;
import com.vallenix.stubserver.TrumanRoutes;
import com.vallenix.stubserver.UniRoutes;
import com.vallenix.truman.activity.AddressActivity;
import com.vallenix.truman.activity.LectureDetailActivity;
import com.vallenix.truman.activity.LectureEpisodeListActivity;
import com.vallenix.truman.activity.PayActivity;
import com.vallenix.truman.activity.UnionpayActivity;
import com.vallenix.truman.api.LectureDetailApi;
import com.vallenix.truman.data.Lecture;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Paying for a lecture (J1) on each channel, enrolling in a free one (J2), renewing the membership
 * (J3), the gift address (K1) and delivery tracking (K2), against the server replacement and the
 * pay stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

	/**
	 * Made fresh in setUp and stopped in tearDown; every helper and test reaches the app and the
	 * server's data through it.
	 */
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// setUp only points the app at the server; each test then logs in as the user it needs.
		driver.pointAppAtServer();
	}

	@After
	public void tearDown() {
		// paidForTests is static, so a test that sets it would otherwise leave Alipay answering
		// paid for the tests that follow.
		PayTask.paidForTests = false;
		driver.stop();
	}

	/**
	 * Starts the detail screen directly with the extras it reads: lecture_id picks the lecture and
	 * from is set to test.
	 */
	private Activity lectureDetail(int lectureId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LectureDetailActivity.class);
		intent.putExtra("lecture_id", lectureId);
		intent.putExtra("from", "test");
		return driver.launch(LectureDetailActivity.class, intent);
	}

	/**
	 * Taps buy on the detail screen and fails the test unless the next activity is the pay screen.
	 */
	private Activity payScreen(int lectureId) {
		Activity detail = lectureDetail(lectureId);
		detail.findViewById(R.id.lecture_detail_buy).performClick();
		Activity pay = driver.next();
		assertTrue(pay instanceof PayActivity);
		return pay;
	}

	@Test
	public void payForLectureWithAlipayThatSaysNotPaid() throws Exception {
		driver.loginAs("13800000002", "lisi2016");
		Activity pay = payScreen(101);
		// The pay screen shows the title, the price and the default channel, Alipay, in view
		// order.
		assertEquals(Arrays.asList("公共基础知识精讲班", "价格：", "199", "支付宝", "使用支付宝付款", "确认支付"), AppDriver.texts(pay));
		pay.findViewById(R.id.pay_btn).performClick();
		// Lets the order request and the Alipay call finish before the server's orders are read.
		driver.idle();
		JsonObject order = lastOrder();
		assertEquals(1002, order.get("userId").getAsInt());
		assertEquals(101, order.get("lectureId").getAsInt());
		// The newest order belongs to user 1002 and lecture 101 and is still unpaid, because
		// paidForTests is false here.
		assertFalse(order.get("paid").getAsBoolean());
		assertEquals(Arrays.asList("支付失败，请重试", "返回", "关闭"), AppDriver.texts(pay));
	}

	@Test
	public void alipaysWordAloneIsNotTakenForPaid() throws Exception {
		// Alipay is made to answer paid, but nothing on the server marks this order paid.
		PayTask.paidForTests = true;
		driver.loginAs("13800000002", "lisi2016");
		Activity pay = payScreen(101);
		pay.findViewById(R.id.pay_btn).performClick();
		driver.idle();
		// the server has no payment for the order: neither success nor failure is shown
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_main_content).getVisibility());
		assertEquals(View.GONE, pay.findViewById(R.id.pay_succ).getVisibility());
		assertEquals(View.GONE, pay.findViewById(R.id.pay_error).getVisibility());
		// No activity was started either, so the app did not move on from the pay screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void payWithUnionPayPageThatSaysNotPaid() throws Exception {
		driver.loginAs("13800000002", "lisi2016");
		Activity pay = payScreen(101);
		pay.findViewById(R.id.pay_channel_selector).performClick();
		((RadioButton) pay.findViewById(R.id.pay_channel_unionpay)).setChecked(true);
		pay.findViewById(R.id.pay_btn).performClick();
		Activity unionpay = driver.next();
		assertTrue(unionpay instanceof UnionpayActivity);
		WebView webView = (WebView) unionpay.findViewById(R.id.web_view);
		String url = shadowOf(webView).getLastLoadedUrl();
		// UnionPay runs inside the app's own WebView screen, and the URL it loaded must lie on the
		// driver's host.
		assertTrue(url, url.startsWith("http://" + driver.host() + "/"));
		// The shadow WebView only records the URL, so the page is fetched over HTTP to read what
		// it would show.
		String page = get(url);
		assertTrue(page, page.contains("未支付"));

		// the user follows the page's link back to the app
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(link.find());
		// The page's WebViewClient must claim that link (return true), and handling it finishes
		// the UnionPay screen.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1)));
		assertTrue(unionpay.isFinishing());
		// Robolectric does not deliver activity results by itself, so the UnionPay screen's result
		// code is handed to the pay screen against the intent it started for a result.
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent,
				shadowOf(unionpay).getResultCode(), null);
		driver.idle();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_error).getVisibility());
	}

	@Test
	public void giftAddressLoadsSavedOneChecksFieldsAndAsksBeforeLeaving() throws Exception {
		driver.loginAs("13800000001", "abc123");
		// The lecture is fetched from the server synchronously and passed with the order id as
		// extras, as the pay flow would pass them.
		Lecture lecture = new LectureDetailApi(101).syncCall(null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class);
		intent.putExtra("orderId", 5001);
		intent.putExtra("lecture", lecture);
		Activity address = driver.launch(AddressActivity.class, intent);
		// The form opens filled in with the address already saved on the server.
		assertEquals(Arrays.asList("返回", "账号：13800000001", "小明", "13800000001", "北京市", "北京城区", "海淀区", "中关村大街1号",
				"100080", "保存"), AppDriver.texts(address));

		// each checked field in turn: the form is not sent and the field gets the focus
		EditText name = (EditText) address.findViewById(R.id.address_item_name);
		EditText phone = (EditText) address.findViewById(R.id.address_item_phone);
		EditText postcode = (EditText) address.findViewById(R.id.address_item_zipcode);
		// Each pass breaks one field (name emptied, phone cut to ten digits, postcode to five),
		// taps save, expects that field focused and the incomplete-address toast, then restores
		// the text so the next pass tests only its own field.
		for (EditText field : new EditText[] {name, phone, postcode}) {
			String text = field.getText().toString();
			field.setText(field == postcode ? "10008" : field == phone ? "1380000000" : "");
			address.findViewById(R.id.address_submit).performClick();
			assertTrue(field.isFocused());
			assertEquals("请填写完整的地址", ShadowToast.getTextOfLatestToast());
			field.setText(text);
		}

		// back asks first; "cancel" stays, "ok" gives the address up for the pay-success page
		address.onBackPressed();
		driver.idle();
		// The cancel dialog is a DialogFragment found by its class name as tag.
		AlertDialog dialog = (AlertDialog) ((DialogFragment) ((FragmentActivity) address).getSupportFragmentManager()
				.findFragmentByTag(AddressActivity.CancelDialog.class.getName())).getDialog();
		assertEquals("确定放弃填写地址吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		driver.idle();
		// The negative button keeps the address screen open.
		assertFalse(address.isFinishing());
		address.onBackPressed();
		driver.idle();
		// The dialog is looked up again after the second back press.
		dialog = (AlertDialog) ((DialogFragment) ((FragmentActivity) address).getSupportFragmentManager()
				.findFragmentByTag(AddressActivity.CancelDialog.class.getName())).getDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity done = driver.next();
		// Confirming gives the address up: the address screen finishes and the next screen shows
		// its success view.
		assertTrue(address.isFinishing());
		assertEquals(View.VISIBLE, done.findViewById(R.id.pay_succ).getVisibility());
	}

	@Test
	public void trackDeliveriesFromProfile() throws Exception {
		driver.loginAs("13800000001", "abc123");
		Activity profile = driver.launch(ProfileActivity.class);
		// The logistics cell opens the list with the user's one shipped order.
		profile.findViewById(R.id.cell_logistics).performClick();
		Activity list = driver.next();
		assertTrue(list instanceof LogisticsListActivity);
		assertEquals(Arrays.asList("返回", "小明", "13800000001", "已发货", "公共基础知识精讲班", "北京市北京城区海淀区中关村大街1号",
				"订单号：5001", "查看物流"), AppDriver.texts(list));

		// the detail comes from the item's tracking address, newest step first
		list.findViewById(R.id.logistics_show).performClick();
		Activity detail = driver.next();
		assertTrue(detail instanceof LogisticsDetailActivity);
		// Carrier and waybill come first, then each tracking step's text followed by its time, the
		// later step first.
		assertEquals(Arrays.asList("返回", "物流公司：顺丰速运", "运单号：SF1000000001", "快件已签收", "2016-03-02 15:40:00",
				"快件已从北京发出", "2016-03-01 09:12:00"), AppDriver.texts(detail));
	}

	@Test
	public void payWithWeChatThenGiftAddressAndSuccessPage() throws Exception {
		// Registers a package named com.tencent.mm so that the app finds WeChat installed.
		installWeChat();
		driver.loginAs("13800000002", "lisi2016");
		Activity detail = lectureDetail(101);
		detail.findViewById(R.id.lecture_detail_buy).performClick();
		Activity pay = driver.next();
		pay.findViewById(R.id.pay_channel_selector).performClick();
		((RadioButton) pay.findViewById(R.id.pay_channel_weixin)).setChecked(true);
		// Checking the WeChat radio button also changes the channel label.
		assertEquals("微信支付", ((TextView) pay.findViewById(R.id.pay_channel_text)).getText().toString());
		pay.findViewById(R.id.pay_btn).performClick();
		// The pay request leaves the app as an intent that Robolectric only records;
		// sentToOtherApp waits for it.
		Intent toWeChat = sentToOtherApp(driver);
		assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
		JsonObject order = lastOrder();
		// The order exists before WeChat answers, and it is unpaid.
		assertFalse(order.get("paid").getAsBoolean());

		// WeChat takes the payment, its server tells ours, and WeChat answers the app
		TrumanRoutes.markOrderPaid(driver.server, order.get("id").getAsInt());
		// The answer carries errCode 0 and the prepay id the request held, read back from the
		// intent's _wxapi_payreq_prepayid extra.
		answerFromWeChat(0, toWeChat.getStringExtra("_wxapi_payreq_prepayid"));

		Activity address = driver.next();
		assertTrue(address instanceof AddressActivity);
		assertTrue(pay.isFinishing());
		// After the answer is checked, the address screen opens, the pay screen finishes and the
		// detail's buy button reads as bought.
		assertEquals("已购买", ((TextView) detail.findViewById(R.id.lecture_detail_buy)).getText().toString());

		// the gift address: a bad phone number is refused, then province, city and county are picked
		((EditText) address.findViewById(R.id.address_item_name)).setText("李四");
		((EditText) address.findViewById(R.id.address_item_phone)).setText("12345");
		((EditText) address.findViewById(R.id.address_item_zipcode)).setText("518000");
		((EditText) address.findViewById(R.id.address_item_street)).setText("科技园路1号");
		address.findViewById(R.id.address_submit).performClick();
		// A five-digit phone number is refused with the incomplete-address toast.
		assertEquals("请填写完整的地址", ShadowToast.getTextOfLatestToast());
		((EditText) address.findViewById(R.id.address_item_phone)).setText("13800000002");
		select(address, R.id.addressProvince, "广东省");
		// a new province brings its cities, a new city its counties
		assertEquals("广州市", ((Spinner) address.findViewById(R.id.addressCity)).getSelectedItem());
		assertEquals("荔湾区", ((Spinner) address.findViewById(R.id.addressCountry)).getSelectedItem());
		select(address, R.id.addressCity, "深圳市");
		assertEquals("罗湖区", ((Spinner) address.findViewById(R.id.addressCountry)).getSelectedItem());
		select(address, R.id.addressCountry, "南山区");
		address.findViewById(R.id.address_submit).performClick();
		driver.idle();
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The submitted address is stored on the newest order, county field included.
		JsonObject saved = lastOrder().getAsJsonObject("address");
		assertEquals("深圳市", saved.get("city").getAsString());
		assertEquals("南山区", saved.get("county").getAsString());

		// the success page leads to the lecture's episodes
		Activity done = driver.next();
		// The success page is the pay screen again, now showing its success view with the
		// lecture's title.
		assertTrue(done instanceof PayActivity);
		assertEquals(View.VISIBLE, done.findViewById(R.id.pay_succ).getVisibility());
		assertEquals("你已成功购买公共基础知识精讲班", ((TextView) done.findViewById(R.id.pay_succ_tip)).getText().toString());
		done.findViewById(R.id.pay_succ_goto_lecture).performClick();
		assertTrue(driver.next() instanceof LectureEpisodeListActivity);
	}

	@Test
	public void weChatAnswersAreCheckedWithTheServer() throws Exception {
		installWeChat();
		driver.loginAs("13800000002", "lisi2016");
		Activity pay = payScreen(101);
		((RadioButton) pay.findViewById(R.id.pay_channel_weixin)).setChecked(true);
		pay.findViewById(R.id.pay_btn).performClick();
		String prepayId = sentToOtherApp(driver).getStringExtra("_wxapi_payreq_prepayid");
		// an answer for another order, and the user's cancel, change nothing
		answerFromWeChat(0, "wx1x1");
		answerFromWeChat(-2, prepayId);
		// Neither answer moved the screen off its main content.
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay_main_content).getVisibility());
		// a failure, like a success, is taken to the server, which has no payment
		answerFromWeChat(-1, prepayId);
		assertEquals(Arrays.asList("支付失败，请重试", "返回", "关闭"), AppDriver.texts(pay));
	}

	/**
	 * Builds the PayResp that WeChat would return, packs it into a Bundle with toBundle, and
	 * launches WXPayEntryActivity with those extras, as WeChat's callback would start it.
	 */
	private void answerFromWeChat(int errCode, String prepayId) {
		PayResp resp = new PayResp();
		resp.errCode = errCode;
		resp.prepayId = prepayId;
		Bundle answer = new Bundle();
		resp.toBundle(answer);
		driver.launch(WXPayEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(answer));
	}

	@Test
	public void enrolInFreeLecture() throws Exception {
		driver.loginAs("13800000002", "lisi2016");
		Activity detail = lectureDetail(102);
		// Lecture 102 is free, so no pay channel is involved.
		detail.findViewById(R.id.lecture_detail_buy).performClick();
		// no pay screen: the order is taken free and the success page shows
		Activity done = driver.next();
		assertTrue(done instanceof PayActivity);
		assertEquals(View.VISIBLE, done.findViewById(R.id.pay_succ).getVisibility());
		assertEquals("已购买", ((TextView) detail.findViewById(R.id.lecture_detail_buy)).getText().toString());
		// The order the server records for the free lecture is already paid.
		assertTrue(lastOrder().get("paid").getAsBoolean());
	}

	@Test
	public void renewMembershipFromTheRechargeLink() throws Exception {
		driver.loginToHome("13800000001", "abc123");
		driver.launch(UniHomeActivity.class);
		// the account expires on the server while the app runs; the home sync five minutes on tells the home
		driver.server.userById(1001).addProperty("expireTime", 1L);
		UniHomeActivity home = driver.launchHomeForNextSync();
		assertTrue(home.findViewById(R.id.text_recharge).isShown());
		home.findViewById(R.id.text_recharge).performClick();
		Activity products = driver.next();
		assertTrue(products instanceof ProductActivity);
		assertEquals(Arrays.asList("返回", "续费", "单价：￥30.00/月", "题库会员 ￥30.00 1个月", "题库会员 ￥80.00 3个月",
				"题库会员 ￥288.00 12个月"), AppDriver.texts(products));
		// Position 2 in this list is the third row, the 12-month offer; each click below passes 2
		// as both position and id.
		ListView list = (ListView) products.findViewById(R.id.list_view);

		// without the Alipay client its installer is offered, but the app does not carry it
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals("未安装支付宝，无法支付", ShadowToast.getTextOfLatestToast());

		// with the client: the order for 12 months is made and Alipay answers not paid
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.alipay.android.app";
		// Only the package name is set; it is enough for the app to find the Alipay client.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
		list.performItemClick(list.getChildAt(2), 2, 2);
		driver.idle();
		JsonArray orders = driver.server.list("productOrders");
		// The server's product order records the 12 months chosen.
		assertEquals(12, orders.get(0).getAsJsonObject().get("months").getAsInt());
		assertEquals("支付失败，请重试", ShadowToast.getTextOfLatestToast());
		// The account stays expired while no payment is known.
		assertTrue(UserLogic.getInstance().isUserExpired());

		// the payment reaches the server, Alipay says paid: the account runs again
		UniRoutes.markProductOrderPaid(driver.server, orders.get(0).getAsJsonObject().get("id").getAsInt());
		PayTask.paidForTests = true;
		list.performItemClick(list.getChildAt(2), 2, 2);
		Activity done = driver.next();
		assertTrue(done instanceof PaySuccessActivity);
		assertEquals(Arrays.asList("返回", "支付成功", "已购买题库会员，有效期12个月", "完成"), AppDriver.texts(done));
		assertFalse(UserLogic.getInstance().isUserExpired());
		// The home launched earlier hides its recharge link without being launched again.
		assertEquals(View.GONE, home.findViewById(R.id.text_recharge).getVisibility());
	}

	@Test
	public void alipayOrderStatesTheFeeWithAPointInACommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// Germany's locale writes decimals with a comma, so the order info must format the fee
		// independently of the default locale: 9.5 must appear as 9.50.
		Locale.setDefault(Locale.GERMANY);
		try {
			AlipayOrder order = JsonMapper.parseJsonObject("{\"totalFee\":9.5,\"sign\":\"s\"}", AlipayOrder.class);
			String info = new AlipayHelper(RuntimeEnvironment.getApplication()).getOrderInfo(order);
			assertTrue(info, info.contains("total_fee=\"9.50\""));
		} finally {
			// The default locale is global to the JVM, so it is restored even when the assertion
			// fails.
			Locale.setDefault(locale);
		}
	}

	/**
	 * Looks up the entry equal to name by position, selects it and idles so the selection
	 * listeners run; a name that is not offered fails the test rather than leaving the old
	 * selection in place.
	 */
	private void select(Activity activity, int spinnerId, String name) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (name.equals(spinner.getItemAtPosition(i))) {
				spinner.setSelection(i);
				driver.idle();
				return;
			}
		}
		throw new AssertionError(name + " not offered");
	}

	/**
	 * What the server replacement serves at the url (Robolectric's WebView loads nothing itself).
	 */
	static String get(String url) throws Exception {
		// Fails unless the server answers 200, before any body is read.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, connection.getResponseCode());
		try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
			// The \A delimiter makes Scanner return the whole UTF-8 body as one token; an empty
			// body would make next() throw.
			return in.useDelimiter("\\A").next();
		}
	}

	/**
	 * Waits for an intent the app sends to another app (WeChat), which Robolectric only records.
	 */
	static Intent sentToOtherApp(AppDriver driver) {
		for (int i = 0; i < 100; i++) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			driver.idle();
		}
		throw new AssertionError("nothing was sent");
	}

	/**
	 * Static so that any test can mark WeChat installed before it logs in.
	 */
	static void installWeChat() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Takes the last entry of the server's orders array as the order the test just made; with no
	 * orders, get(-1) throws.
	 */
	private JsonObject lastOrder() {
		JsonArray orders = driver.server.truman().getAsJsonArray("orders");
		return orders.get(orders.size() - 1).getAsJsonObject();
	}
}
