/*
 * Lists the user's daily alarms and lets them add, edit, toggle and delete them. reload pulls
 * alarms of type 1 from AlarmScheduler into the alarms field and the adapter. The adapter's rows
 * are AlarmSwitcher views that toggle an alarm on or off in place. Adding and editing open
 * AlarmTimePickerDialog, and a long press opens a delete confirmation. Both dialogs report back
 * through broadcasts, which onBroadcast handles by deleting where needed and reloading the list.
 */
package com.vallenix.android.uni.activity.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.intent.DialogButtonClickIntent;
import com.vallenix.android.common.broadcast.intent.DialogCancelIntent;
import com.vallenix.android.common.fragment.dialog.FbAlertDialogFragment;
import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.alarm.AlarmScheduler;
import com.vallenix.android.uni.data.alarm.AlarmInfo;
import com.vallenix.android.uni.ui.timepicker.AlarmTimePickerDialog;
import com.vallenix.android.uni.util.Statistics;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AlarmSettingActivity extends BaseActivity {

    @ViewId(R.id.list_view)
    private ListView listView;

    @ViewId(R.id.checked_right)
    private View goAddAlarm;

    private List<AlarmInfo> alarms;

    private InnerAdapter adapter;

    /**
     * Delete confirmation with only a positive button; the alarm id travels in its arguments
     * bundle and comes back in the click broadcast.
     */
    public static class AlarmDeleteWarningDialog extends FbAlertDialogFragment {
        @Override
        protected String getPositiveButtonLabel() {
            return "删除";
        }
        @Override
        protected String getNegativeButtonLabel() {
            return null;
        }
    }

    /**
     * One list row: a switch plus time and frequency labels, all checked or unchecked together to
     * show whether the bound alarm is enabled.
     */
    private static class AlarmSwitcher extends FbLinearLayout {
        @ViewId(R.id.view_switcher)
        private CheckedTextView switcher;

        @ViewId(R.id.view_time)
        private CheckedTextView timeView;

        @ViewId(R.id.view_frequency)
        private CheckedTextView frequencyView;

        private AlarmInfo alarm;

        public AlarmSwitcher(Context context) {
            super(context);
        }

        @Override
        protected void init(Context context, LayoutInflater layoutInflater,
                            AttributeSet attrs) {
            layoutInflater.inflate(R.layout.view_alarm_switcher, this, true);
            Injector.inject(this, this);

            // The new state is computed and sent to the scheduler first, then the local AlarmInfo
            // is flipped and the row redrawn, so the row matches what was scheduled.
            switcher.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	MobclickAgent.onEvent(getContext(), "open_remind_bell");
                	boolean enable = !alarm.isEnable();
                    String name = enable ? "开启闹钟" : "关闭闹钟";
                    Statistics.getInstance().logAlarmSettingClick(name);
                    Statistics.getInstance().logAlarmEnableClick(
                            String.format("%02d:%02d", alarm.getHour(), alarm.getMinute()));

                    AlarmScheduler.getInstance().onEnable(alarm.getId(), enable);
                    alarm.toggle();
                    render();
                }
            });
        }

        @Override
        public int getId() {
            return alarm.getId();
        }
        
        public void setAlarm(AlarmInfo alarm) {
            this.alarm = alarm;
        }

        /**
         * Must run after setAlarm. For example, an enabled ringing alarm at 6:30 shows "06:30"
         * with every part checked, and the frequency text ends in the ring label rather than the
         * vibrate label.
         */
        public void render() {
            timeView.setText(String.format("%02d:%02d",
                    alarm.getHour(), alarm.getMinute()));
            timeView.setChecked(alarm.isEnable());

            frequencyView.setChecked(alarm.isEnable());
            frequencyView.setText("每日 " + (alarm.isRing() ? "闹铃" : "震动"));

            switcher.setChecked(alarm.isEnable());
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Marks the alarm screen as visited before building the list.
		getCommonLogic().setAlarmVisited();
		init();
	}

    private void init() {

        goAddAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	MobclickAgent.onEvent(getBaseContext(), "add_daliy_remind");
                // A new alarm starts from the current hour and minute, enabled and set to ring.
                int[] now = AlarmInfo.getCurrTime();
                // id -1: a new alarm is being created
                Bundle arguments = AlarmTimePickerDialog.newBundle(-1,
                        true, now[0], now[1], true);
                mContextDelegate.showDialog(AlarmTimePickerDialog.class, arguments);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions include header rows, so with one header a tap at position 3 maps to
                // alarms index 2. Taps on headers or footers fall outside 0..size-1 and are
                // ignored.
                int actualPos = position - listView.getHeaderViewsCount();
                int dataSize = adapter.getItemCount();
                if (actualPos >= 0 && actualPos < dataSize) {
                    AlarmInfo alarm = alarms.get(actualPos);
                    // Prefills the picker with the tapped alarm's id, state, time and ring mode,
                    // so it edits that alarm rather than creating one.
                    Bundle arguments = AlarmTimePickerDialog.newBundle(alarm.getId(),
                            alarm.isEnable(),
                            alarm.getHour(),
                            alarm.getMinute(),
                            alarm.isRing());
                    mContextDelegate.showDialog(AlarmTimePickerDialog.class, arguments);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                int actualPos = position - listView.getHeaderViewsCount();
                int dataSize = adapter.getItemCount();
                // Returning true consumes the long press so no click follows; positions outside
                // the data return false and leave the event unhandled.
                if (actualPos >= 0 && actualPos < dataSize) {
                    getStatistics().logAlarmSettingClick("删除闹钟");
                    Bundle arguments = new Bundle();
                    arguments.putInt("alarm_id", alarms.get(actualPos).getId());
                    mContextDelegate.showDialog(AlarmDeleteWarningDialog.class, arguments);
                } else {
                    return false;
                }
                return true;
            }
        });

        adapter = new InnerAdapter(getActivity());
        listView.setAdapter(adapter);

        reload();
    }

    private void reload() {
        // Replaces both the field and the adapter items, so the list indices used by the click
        // handlers match what is shown.
        alarms = AlarmScheduler.getInstance().getAlarmsByType(1);
        adapter.setItems(alarms);
        adapter.notifyDataSetChanged();
    }

    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        // Subscribes to dialog click and cancel broadcasts so onBroadcast can react to the picker
        // and the delete dialog.
        return super.onCreateBroadcastConfig()
                .addConfig("DIALOG_CANCELED", this)
                .addConfig("DIALOG_BUTTON_CLICKED", this);
    }

    @Override
    public void onBroadcast(final Intent intent) {
        if (intent.getAction().equals("DIALOG_BUTTON_CLICKED")) {
            DialogButtonClickIntent broadcastIntent = new DialogButtonClickIntent(intent);
            // A picker button click only triggers a reload here; the list is fetched again from
            // the scheduler rather than updated locally.
            if (broadcastIntent.match(this, AlarmTimePickerDialog.class)) {
            	MobclickAgent.onEvent(getBaseContext(), "clear_daliy_remind_time");
                reload();
            } else if (broadcastIntent.match(this, AlarmDeleteWarningDialog.class)) {
                // The id put into the dialog's arguments on long press is read back here to delete
                // that alarm.
                Bundle arguments = broadcastIntent.getArguments();
                int alarmId = arguments.getInt("alarm_id");
                AlarmScheduler.getInstance().onDelete(alarmId);
                reload();
            }
        } else if ("DIALOG_CANCELED".equals(intent.getAction())) {
            DialogCancelIntent broadcastIntent = new DialogCancelIntent(intent);
            if (broadcastIntent.match(this, AlarmTimePickerDialog.class)) {
            	MobclickAgent.onEvent(getBaseContext(), "cancle_daliy_remind_time");
            }
        }
        // Always forwarded to the base class after local handling.
        super.onBroadcast(intent);
    }

    private class InnerAdapter extends FbListAdapter<AlarmInfo> {

        public InnerAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getReuseId() {
            return R.id.view_alarm_switcher;
        }

        @Override
        protected View newView(LayoutInflater layoutInflater,
                               View convertView,
                               ViewGroup parent) {
            // Each call builds a fresh AlarmSwitcher, and bindView fills it in.
            return new AlarmSwitcher(context);
        }

        @Override
        protected void bindView(int position, View view) {
            AlarmSwitcher switcher = (AlarmSwitcher) view;
            // The row is pointed at the item at this position and redrawn, which also makes its
            // getId return that alarm's id.
            AlarmInfo alarm = getItem(position);
            switcher.setAlarm(alarm);
            switcher.render();
        }
    }

    @Override
    protected int getWindowBgResId() {
        return R.color.profile_bg_window;
    }

	@Override
	protected int getLayoutId() {
		return R.layout.activity_alarm_setting;
	}
}
