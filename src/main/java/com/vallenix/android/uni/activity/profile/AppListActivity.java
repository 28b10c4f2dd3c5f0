/*
 * Lists recommended apps for the current course set. A loader fetches the recommendations, keeps
 * them in the apps field and hands them to an adapter that renders each one as an AppListItem.
 * Tapping an item first tries to open the app directly. If that fails, a confirmation dialog is
 * shown carrying the app serialized as JSON. The dialog's button broadcast is caught here, the
 * JSON is parsed back, and the app's URL is opened in a browser.
 */
package com.vallenix.android.uni.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.intent.DialogButtonClickIntent;
import com.vallenix.android.common.delegate.context.FbContextDelegate;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.common.fragment.dialog.FbAlertDialogFragment;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;
import com.vallenix.android.common.loader.FbLoaderCallback;
import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.common.util.L;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.profile.ListAppRecommendationsApi;
import com.vallenix.android.uni.data.course.CourseSet;
import com.vallenix.android.uni.data.profile.AppRecommendation;
import com.vallenix.android.uni.ui.profile.AppListItem;
import com.vallenix.android.uni.util.ActivityUtils;

import java.util.List;

/**
 * App 推荐列表。
 */
public class AppListActivity extends BaseActivity {
    @ViewId(R.id.list_view)
    private ListView listView;

    /**
     * Holds the latest loaded list: the loader writes it through saveData, reads it back through
     * getData, and onLoaded passes it to the adapter.
     */
    private List<AppRecommendation> apps;
    protected InnerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new InnerAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppRecommendation app = (AppRecommendation) parent.getItemAtPosition(position);
                // toRecommendedApp returns false when it couldn't open the app itself, and that
                // triggers the download confirmation.
                if (!ActivityUtils.toRecommendedApp(AppListActivity.this, app)) {
                    Bundle args = new Bundle();
                    args.putString("message", getString(R.string.download_app_confirm, app.getName()));
                    // The app goes into the dialog arguments as JSON text so that onBroadcast can
                    // rebuild it from the same "app" key once the dialog's button is clicked.
                    args.putString("app", app.writeJson());
                    mContextDelegate.showDialog(DownloadAppDialog.class, args);
                }
            }
        });

        // savedInstanceState is passed as the loader args and is null on first creation.
        initLoader(savedInstanceState);
    }

    private void initLoader(Bundle args) {
        // Loader id 1. initLoader reuses an existing loader with this id instead of starting a new
        // one, so a re-created activity reconnects to it.
        mContextDelegate.getLoaderManager().initLoader(1, args, new FbLoaderCallback<List<AppRecommendation>>(){
            @Override
            protected FbContextDelegate getContextDelegate() {
                return mContextDelegate;
            }

            @Override
            protected Class<? extends FbDialogFragment> getDialogClass() {
                return null;
            }

            @Override
            protected List<AppRecommendation> innerLoadData() throws Exception {
                CourseSet courseSet = AppConfig.getInstance().getCourseSet();
                // This is a synchronous API call keyed by the configured course set's id; any
                // exception it throws propagates out of innerLoadData.
                return new ListAppRecommendationsApi(courseSet.getId()).syncCall(getActivity());
            }

            @Override
            protected void saveData(List<AppRecommendation> data) {
                apps = data;
            }

            @Override
            protected List<AppRecommendation> getData() {
                return apps;
            }

            @Override
            protected void onLoaded() {
                // The adapter receives the same list reference held in apps, and
                // notifyDataSetChanged redraws the rows.
                adapter.setItems(apps);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        // Subscribes to dialog button click broadcasts in addition to the base configuration, so
        // onBroadcast below receives them.
        return super.onCreateBroadcastConfig()
                .addConfig("DIALOG_BUTTON_CLICKED", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        if (intent.getAction().equals("DIALOG_BUTTON_CLICKED")) {
            DialogButtonClickIntent buttonIntent = new DialogButtonClickIntent(intent);
            // Only clicks from this activity's DownloadAppDialog are handled here; every other
            // broadcast falls back to the base class.
            if (buttonIntent.match(this, DownloadAppDialog.class)) {
                String appJson = buttonIntent.getArguments().getString("app");
                try {
                    AppRecommendation app = JsonMapper.parseJsonObject(appJson, AppRecommendation.class);
                    ActivityUtils.openBrowser(this, app.getUrl());
                }
                catch (JsonException e) {
                    // A JSON parse failure is only logged: no browser opens and the user sees no
                    // message.
                    L.e(this, e);
                }
            }
            else {
                super.onBroadcast(intent);
            }
        }
        else {
            super.onBroadcast(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_activity_app_list;
    }

    /**
     * An alert dialog whose text is the "message" argument built in the item click handler.
     */
    public static class DownloadAppDialog extends FbAlertDialogFragment {

        @Override
        protected String getMessage() {
            return getArguments().getString("message");
        }
    }

    /**
     * newView builds an AppListItem, bindView renders the recommendation at each position into it,
     * and getReuseId supplies the id used for view reuse.
     */
    private class InnerAdapter extends FbListAdapter<AppRecommendation> {
        public InnerAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getReuseId() {
            return R.id.view_app_list_item;
        }

        @Override
        protected View newView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            return new AppListItem(AppListActivity.this);
        }

        @Override
        protected void bindView(int position, View v) {
            AppListItem itemView = (AppListItem) v;
            itemView.render(getItem(position));
        }
    }
}
