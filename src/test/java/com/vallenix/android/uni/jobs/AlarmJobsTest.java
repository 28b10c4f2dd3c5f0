package com.vallenix.android.uni.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;

import com.vallenix.android.uni.AppDriver;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.alarm.AlarmSettingActivity;
import com.vallenix.android.uni.ui.timepicker.AlarmTimePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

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

	private AlertDialog dialog(FragmentActivity activity, Class<?> clazz) {
		driver.idle();
		return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(clazz.getName())).getDialog();
	}

	private void pick(AlarmSettingActivity screen, int hour, int minute, boolean ring) {
		AlertDialog picker = dialog(screen, AlarmTimePickerDialog.class);
		TimePicker timePicker = findPicker(picker.getWindow().getDecorView());
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		((CheckBox) ((android.view.ViewGroup) timePicker.getParent()).getChildAt(1)).setChecked(ring);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.idle();
	}

	private static TimePicker findPicker(android.view.View view) {
		if (view instanceof TimePicker) {
			return (TimePicker) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TimePicker found = findPicker(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void addEditSwitchOffDelete() throws Exception {
		AlarmSettingActivity screen = driver.launch(AlarmSettingActivity.class);
		System.out.println("SCREEN " + AppDriver.describe(screen));
		screen.findViewById(R.id.checked_right).performClick();
		pick(screen, 7, 5, false);
		System.out.println("SCREEN " + AppDriver.describe(screen));
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		list.performItemClick(list.getChildAt(1), 1, 0);
		pick(screen, 8, 15, true);
		System.out.println("SCREEN " + AppDriver.describe(screen));
		list.getChildAt(1).findViewById(R.id.view_switcher).performClick();
		System.out.println("SCREEN " + AppDriver.describe(screen));
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		dialog(screen, AlarmSettingActivity.AlarmDeleteWarningDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.idle();
		System.out.println("SCREEN " + AppDriver.describe(screen));
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		System.out.println("ALARMS " + shadowOf(am).getScheduledAlarms().size() + " now=" + System.currentTimeMillis());
	}

	@Test
	public void fireNotifySnooze() throws Exception {
		org.robolectric.android.controller.ActivityController<AlarmSettingActivity> c = org.robolectric.Robolectric.buildActivity(AlarmSettingActivity.class).setup();
		AlarmSettingActivity screen = c.get();
		java.util.Calendar soon = java.util.Calendar.getInstance();
		soon.add(java.util.Calendar.MINUTE, 3);
		screen.findViewById(R.id.checked_right).performClick();
		pick(screen, soon.get(java.util.Calendar.HOUR_OF_DAY), soon.get(java.util.Calendar.MINUTE), true);
		c.pause().stop();
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		System.out.println("ALARM " + alarm.type + " " + (alarm.triggerAtTime - System.currentTimeMillis()) + " " + alarm.operation);
		alarm.operation.send();
		driver.idle();
		android.app.NotificationManager nm = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		System.out.println("NOTI " + shadowOf(nm).getAllNotifications());
		android.app.Activity alert = driver.next();
		System.out.println("SCREEN " + AppDriver.describe(alert));
		alert.findViewById(R.id.btn_snooze).performClick();
		driver.idle();
		System.out.println("NOTI " + shadowOf(nm).getAllNotifications());
		for (android.app.Notification n : shadowOf(nm).getAllNotifications()) System.out.println(shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
		alarm = shadowOf(am).getNextScheduledAlarm();
		System.out.println("ALARM " + alarm.type + " " + (alarm.triggerAtTime - System.currentTimeMillis()) + " " + alarm.operation);
	}
}
