/*
 * Drives the daily reminder screens through AppDriver under Robolectric and checks what they leave
 * in the shadowed AlarmManager and NotificationManager. Each test gets its own driver, which is
 * stopped afterwards. The helpers chain together: pick calls dialog to reach the time picker
 * fragment, then findPicker to find its TimePicker, then fills in the time and confirms. Firing a
 * reminder means sending the PendingIntent of the next scheduled alarm by hand and idling so the
 * broadcast is delivered.
 */
package com.vallenix.android.uni.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.vallenix.android.uni.AppDriver;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.alarm.AlarmAlertActivity;
import com.vallenix.android.uni.activity.alarm.AlarmSettingActivity;
import com.vallenix.android.uni.activity.profile.ProfileActivity;
import com.vallenix.android.uni.alarm.AlarmScheduler;
import com.vallenix.android.uni.ui.timepicker.AlarmTimePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The daily practice reminder: set up from the mine tab, fired by the system alarm through the
 * manifest's receiver, shown as a notification and a full-screen alert, snoozed.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/**
	 * The shadow exposes the alarms the app handed to the system AlarmManager, so the tests can
	 * read and fire them.
	 */
	private static ShadowAlarmManager alarmManager() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Idling first commits any pending fragment transaction that shows the dialog. The lookup
	 * expects the fragment to be tagged with the full class name; if no such fragment is found,
	 * getDialog is called on null and throws.
	 */
	private AlertDialog dialog(FragmentActivity activity, Class<?> clazz) {
		driver.idle();
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(clazz.getName())).getDialog();
	}

	/**
	 * This is a depth-first, pre-order search that returns the first TimePicker found, or null.
	 * The instanceof test in the loop condition makes a plain View end the loop at once.
	 */
	private static TimePicker findPicker(View view) {
		if (view instanceof TimePicker) {
			return (TimePicker) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TimePicker found = findPicker(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The ring flag chooses the reminder kind: true shows "每日 闹铃" and false shows "每日 震动". For
	 * example, 7:05 with false is listed as "07:05", "每日 震动".
	 */
	private void pick(AlarmSettingActivity screen, int hour, int minute, boolean ring) {
		AlertDialog picker = dialog(screen, AlarmTimePickerDialog.class);
		TimePicker timePicker = findPicker(picker.getWindow().getDecorView());
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		((CheckBox) ((ViewGroup) timePicker.getParent()).getChildAt(1)).setChecked(ring);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the list pick up the saved reminder before the caller reads it.
		driver.idle();
	}

	@Test
	public void addEditSwitchOffAndDeleteReminders() throws Exception {
		driver.loginToHome("13800000001", "abc123");
		ProfileActivity profile = driver.launch(ProfileActivity.class);
		profile.findViewById(R.id.cell_alarm).performClick();
		// next returns the activity that the tap on the alarm cell started.
		AlarmSettingActivity screen = (AlarmSettingActivity) driver.next();
		// the default reminder, not switched on
		assertEquals(Arrays.asList("添加", "22:30", "每日 闹铃", "开启"), AppDriver.texts(screen));
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		assertFalse(((CheckedTextView) list.getChildAt(0).findViewById(R.id.view_switcher)).isChecked());

		// This button opens the time picker for a new reminder.
		screen.findViewById(R.id.checked_right).performClick();
		pick(screen, 7, 5, false);
		// The new reminder is appended after the default one and starts switched on, and from then
		// on the scheduler reports the reminder as open.
		assertEquals(Arrays.asList("添加", "22:30", "每日 闹铃", "开启", "07:05", "每日 震动", "开启"), AppDriver.texts(screen));
		assertTrue(((CheckedTextView) list.getChildAt(1).findViewById(R.id.view_switcher)).isChecked());
		assertTrue(AlarmScheduler.getInstance().isQuestionAlarmOpen());

		// Tapping an existing row edits it in place, so only its texts at indices 4 and 5 change.
		list.performItemClick(list.getChildAt(1), 1, 0);
		pick(screen, 8, 15, true);
		assertEquals(Arrays.asList("08:15", "每日 闹铃"), AppDriver.texts(screen).subList(4, 6));

		// Switching off the only reminder that was on leaves the scheduler closed and no system
		// alarm pending.
		list.getChildAt(1).findViewById(R.id.view_switcher).performClick();
		assertFalse(((CheckedTextView) list.getChildAt(1).findViewById(R.id.view_switcher)).isChecked());
		assertFalse(AlarmScheduler.getInstance().isQuestionAlarmOpen());
		assertTrue(alarmManager().getScheduledAlarms().isEmpty());

		// A long press asks for confirmation through a delete warning dialog; confirming removes
		// the default row, leaving the single 08:15 reminder.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		dialog(screen, AlarmSettingActivity.AlarmDeleteWarningDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.idle();
		assertEquals(Arrays.asList("添加", "08:15", "每日 闹铃", "开启"), AppDriver.texts(screen));
		assertEquals(1, AlarmScheduler.getInstance().getAlarms().size());
	}

	@Test
	public void firedReminderNotifiesShowsAlertAndSnoozes() throws Exception {
		// The activity is built with its own controller so the test can pause and stop it later,
		// as if the user left the app.
		ActivityController<AlarmSettingActivity> controller = Robolectric.buildActivity(AlarmSettingActivity.class).setup();
		AlarmSettingActivity screen = controller.get();
		// The time is three minutes ahead so the alarm lies in the future. For example, at
		// 10:58:40 the picker gets 11:01, and the seconds are dropped.
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MINUTE, 3);
		screen.findViewById(R.id.checked_right).performClick();
		pick(screen, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), true);
		// the user leaves the app
		controller.pause().stop();

		// The alarm is scheduled as RTC, a wall-clock alarm.
		ShadowAlarmManager.ScheduledAlarm alarm = alarmManager().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		// the system sends the broadcast; the manifest's receiver hands it to the scheduler
		alarm.operation.send();
		// Idling lets the broadcast reach the receiver, which posts the notification.
		driver.idle();
		Notification notification = notifications().getAllNotifications().get(0);
		assertEquals("做题提醒", shadowOf(notification).getContentTitle().toString());

		// Because the settings screen is stopped, the fired reminder also starts
		// AlarmAlertActivity.
		Activity alert = driver.next();
		assertTrue(alert instanceof AlarmAlertActivity);
		// Only the presence of this second text is checked, not its wording.
		String soup = AppDriver.texts(alert).get(1);
		assertFalse(soup.isEmpty());
		assertEquals(Arrays.asList("5分钟后做题", "开始做题"), AppDriver.texts(alert).subList(2, 4));

		// Snoozing finishes the alert and replaces the notification with one that names the time
		// five minutes from now.
		alert.findViewById(R.id.btn_snooze).performClick();
		assertTrue(alert.isFinishing());
		Notification snooze = notifications().getAllNotifications().get(0);
		Calendar later = Calendar.getInstance();
		later.add(Calendar.MINUTE, 5);
		assertEquals(String.format("%02d:%02d提醒答题", later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE)),
				shadowOf(snooze).getContentText().toString());
		// The window is wider than four minutes and at most five minutes plus two seconds. For
		// example, a trigger set at now + 300000 ms and read 10 ms later gives 299990, which is
		// inside it.
		long inFive = alarmManager().getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
		assertTrue(inFive > 4 * 60 * 1000L && inFive <= 5 * 60 * 1000L + 2000L);
	}

	@Test
	public void reminderWhileTheAppIsOpenOnlyNotifies() throws Exception {
		// Here the settings screen stays resumed, so the fired reminder only posts a notification
		// and starts no activity.
		AlarmSettingActivity screen = driver.launch(AlarmSettingActivity.class);
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MINUTE, 3);
		screen.findViewById(R.id.checked_right).performClick();
		pick(screen, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), false);

		alarmManager().getNextScheduledAlarm().operation.send();
		driver.idle();
		assertEquals(1, notifications().getAllNotifications().size());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
