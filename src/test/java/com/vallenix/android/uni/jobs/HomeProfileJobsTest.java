package com.vallenix.android.uni.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.vallenix.android.uni.AppDriver;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.profile.MessagesActivity;
import com.vallenix.android.uni.activity.profile.ProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeProfileJobsTest {

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		driver.loginAs("13800000001", "abc123");
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	private AlertDialog dialog(FragmentActivity activity, Class<?> clazz) {
		driver.idle();
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(clazz.getName())).getDialog();
	}

	private static void show(Activity a) {
		System.out.println("SCREEN " + AppDriver.describe(a));
	}

	@Test
	public void messages() throws Exception {
		ProfileActivity profile = driver.launch(ProfileActivity.class);
		show(profile);
		System.out.println("REMIND " + profile.findViewById(R.id.cell_message));
		profile.findViewById(R.id.cell_message).performClick();
		Activity messages = driver.next();
		show(messages);
		ListView list = (ListView) messages.findViewById(R.id.list_view);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = driver.next();
		show(detail);
		show(messages);
		messages.findViewById(R.id.checked_right).performClick();
		dialog((FragmentActivity) messages, MessagesActivity.RemoveAllWarningDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.idle();
		show(messages);
	}

	@Test
	public void home() throws Exception {
		com.vallenix.truman.activity.HomeActivity home = driver.launch(com.vallenix.truman.activity.HomeActivity.class);
		org.robolectric.shadows.ShadowTabHost tabs = shadowOf(home.getTabHost());
		Intent intent = shadowOf(tabs.getSpecByTag(com.vallenix.truman.activity.HomeActivity.TAB_LECTURES)).getContentAsIntent();
		Activity practice = driver.launch(com.vallenix.android.uni.activity.portal.UniHomeActivity.class, intent);
		driver.idle();
		show(practice);
		View dot = shadowOf(tabs.getSpecByTag(com.vallenix.truman.activity.HomeActivity.TAB_SETTINGS)).getIndicatorAsView().findViewById(R.id.profileRemind);
		System.out.println("DOT " + dot.getVisibility());
		home.getTabHost().setCurrentTabByTag(com.vallenix.truman.activity.HomeActivity.TAB_SETTINGS);
		System.out.println("DOT " + dot.getVisibility());
		Activity profile = driver.launch(ProfileActivity.class, shadowOf(tabs.getSpecByTag(com.vallenix.truman.activity.HomeActivity.TAB_SETTINGS)).getContentAsIntent());
		driver.idle();
		show(profile);
		System.out.println("FRAGS " + ((FragmentActivity) practice).getSupportFragmentManager().getFragments());
		for (Object f : ((FragmentActivity) practice).getSupportFragmentManager().getFragments()) System.out.println("SHOWING " + f + " " + ((DialogFragment) f).getDialog().isShowing());
		System.out.println("BANNER " + practice.findViewById(R.id.banner_container).getVisibility());
		android.view.ViewGroup cycle = (android.view.ViewGroup) practice.findViewById(R.id.banner_cycle_image);
		android.view.ViewGroup pager = (android.view.ViewGroup) cycle.getChildAt(0);
		System.out.println("PAGER " + pager.getChildCount());
		pager.getChildAt(1).performClick();
		Activity lecture = driver.next();
		show(lecture);
		pager.getChildAt(0).performClick();
		System.out.println("NEXT " + shadowOf(practice).getNextStartedActivity());
	}

	private static void type(Activity a, int id, String text) {
		((com.vallenix.android.uni.ui.input.RichInputCell) a.findViewById(id)).getInputView().setText(text);
	}

	@Test
	public void account() throws Exception {
		ProfileActivity profile = driver.launch(ProfileActivity.class);
		profile.findViewById(R.id.cell_account_info).performClick();
		Activity account = driver.next();
		show(account);
		account.findViewById(R.id.account_item_nick).performClick();
		Activity nick = driver.next();
		show(nick);
		type(nick, R.id.input_nick, "");
		nick.findViewById(R.id.text_submit).performClick();
		driver.idle();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " finishing=" + nick.isFinishing());
		type(nick, R.id.input_nick, "李四");
		nick.findViewById(R.id.text_submit).performClick();
		driver.idle();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " finishing=" + nick.isFinishing());
		type(nick, R.id.input_nick, "小红");
		nick.findViewById(R.id.text_submit).performClick();
		driver.idle();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " finishing=" + nick.isFinishing() + " " + shadowOf(nick).getResultCode());
		System.out.println("USER " + driver.server.userById(1001));
		account.findViewById(R.id.account_item_pwd).performClick();
		Activity pwd = driver.next();
		show(pwd);
		type(pwd, R.id.input_password, "wrong1");
		type(pwd, R.id.input_password_new, "newpass1");
		type(pwd, R.id.input_password_confirm, "newpass1");
		pwd.findViewById(R.id.text_submit).performClick();
		driver.idle();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " finishing=" + pwd.isFinishing());
		type(pwd, R.id.input_password, "abc123");
		pwd.findViewById(R.id.text_submit).performClick();
		Activity login = driver.next();
		show(login);
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " USER " + driver.server.userById(1001));
	}

	@Test
	public void about() throws Exception {
		ProfileActivity profile = driver.launch(ProfileActivity.class);
		profile.findViewById(R.id.cell_about).performClick();
		Activity about = driver.next();
		show(about);
		about.findViewById(R.id.cell_version).performClick();
		driver.idle();
		System.out.println("FRAGS " + ((FragmentActivity) about).getSupportFragmentManager().getFragments());
		about.findViewById(R.id.text_phone_number).performClick();
		System.out.println("NEXT " + shadowOf(about).getNextStartedActivity());
		about.findViewById(R.id.link_copyright).performClick();
		System.out.println("NEXT " + shadowOf(about).getNextStartedActivity());
		about.findViewById(R.id.cell_nps).performClick();
		Activity nps = driver.next();
		show(nps);
		about.findViewById(R.id.cell_feedback).performClick();
		Activity feedback = driver.next();
		show(feedback);
		feedback.findViewById(R.id.btn_feedback).performClick();
		driver.idle();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
		feedback.findViewById(R.id.btn_select_photo).performClick();
		Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
		System.out.println("PICK " + pick);
		java.io.File png = java.io.File.createTempFile("shot", ".png");
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 60, android.graphics.Bitmap.Config.ARGB_8888);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out); }
		shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
		driver.idle();
		driver.idle();
		((android.widget.EditText) feedback.findViewById(R.id.edit_feedback)).setText("题目解析有错字");
		((android.widget.EditText) feedback.findViewById(R.id.edit_contact)).setText("13800000001");
		feedback.findViewById(R.id.btn_feedback).performClick();
		driver.idle();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " finishing=" + feedback.isFinishing());
		System.out.println("FEEDBACKS " + driver.server.list("feedbacks"));
	}

	@Test
	public void appsAndLogout() throws Exception {
		Activity apps = driver.launch(com.vallenix.android.uni.activity.profile.AppListActivity.class);
		show(apps);
		ListView list = (ListView) apps.findViewById(R.id.list_view);
		list.performItemClick(list.getChildAt(0), 0, 0);
		driver.idle();
		System.out.println("FRAGS " + ((FragmentActivity) apps).getSupportFragmentManager().getFragments());
		ProfileActivity profile = driver.launch(ProfileActivity.class);
		profile.findViewById(R.id.btn_logout).performClick();
		Activity login = driver.next();
		show(login);
		System.out.println("LOGIN " + com.vallenix.android.uni.logic.UserLogic.getInstance().isUserLogin() + " finishing=" + profile.isFinishing());
	}
}
