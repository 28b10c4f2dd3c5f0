package com.vallenix.android.uni;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.vallenix.android.uni.activity.portal.LoginActivity;
import com.vallenix.android.uni.activity.portal.LoginRegisterActivity;
import com.vallenix.android.uni.activity.portal.WelcomeActivity;
import com.vallenix.android.uni.activity.profile.CourseSetSelectActivity;
import com.vallenix.android.uni.fragment.dialog.ChangeHostDialog;
import com.vallenix.android.uni.ui.input.RichInputCell;
import com.vallenix.truman.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The start, as the README's start command runs it: launcher, login chooser (pointing the app at
 * the server replacement through its change-host dialog), password login as a seeded user, and the
 * home screen with its three tabs. Prints every screen it reaches and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	private void show(Activity activity) {
		System.out.println("SCREEN " + AppDriver.describe(activity));
	}

	@Test
	public void launcherLoginAndHomeTabs() throws Exception {
		// the host settings point at the server replacement before the first request (the launcher
		// reports its activation); the change-host dialog below sets the same host as a user would
		driver.pointAppAtServer();
		Activity welcome = driver.launch(WelcomeActivity.class);
		show(welcome);

		Activity chooser = driver.next();
		assertTrue(chooser instanceof LoginRegisterActivity);
		show(chooser);
		chooser.findViewById(R.id.image_title).performLongClick();
		driver.idle();
		DialogFragment hostDialog = (DialogFragment) ((FragmentActivity) chooser).getSupportFragmentManager()
				.findFragmentByTag(ChangeHostDialog.class.getName());
		Dialog dialog = hostDialog.getDialog();
		((RichInputCell) dialog.findViewById(R.id.input)).getInputView().setText(driver.host());
		dialog.findViewById(R.id.text_confirm).performClick();

		chooser.findViewById(R.id.text_login).performClick();
		Activity login = driver.next();
		assertTrue(login instanceof LoginActivity);
		((RichInputCell) login.findViewById(R.id.input_account)).getInputView().setText("13800000001");
		((RichInputCell) login.findViewById(R.id.input_password)).getInputView().setText("abc123");
		show(login);
		login.findViewById(R.id.text_login).performClick();

		Activity home = driver.next();
		if (home instanceof CourseSetSelectActivity) {
			// a first login asks for the course set
			show(home);
			ListView list = (ListView) home.findViewById(R.id.list_view);
			list.performItemClick(list.getChildAt(0), 0, 0);
			home.findViewById(R.id.checked_right).performClick();
			home = driver.next();
		}
		assertTrue(AppDriver.describe(home), home instanceof HomeActivity);
		show(home);
		// Robolectric keeps a TabHost's tabs in its shadow and starts no tab content: each tab's
		// screen is started here from the tab's own intent, as the tab host would
		ShadowTabHost tabs = shadowOf(((HomeActivity) home).getTabHost());
		Activity tab = null;
		for (String tag : new String[] {HomeActivity.TAB_LECTURES, HomeActivity.TAB_MY_LECTURES, HomeActivity.TAB_SETTINGS}) {
			TabHost.TabSpec spec = tabs.getSpecByTag(tag);
			TextView label = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tab_item_text);
			Intent intent = shadowOf(spec).getContentAsIntent();
			tab = driver.launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			System.out.println("TAB " + label.getText() + " " + AppDriver.describe(tab));
		}
		AppDriver.shot(tab, "target/start.png");
	}
}
