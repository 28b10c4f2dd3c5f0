/*
 * Shows one lecture's details under three tabs: a description rendered in a WebView, an episode
 * list and a teacher list. The Lecture comes from the arguments bundle in onCreate and feeds all
 * three panes. Each tab handler recolours the three tab labels, moves the divider and calls the
 * matching show method to switch pane visibility. afterViewsInflate wires the tab clicks, then
 * selects the description tab as the initial one. The description HTML is built and loaded only
 * the first time that tab is shown.
 */
package com.vallenix.truman.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.adapter.FbListAdapter;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.truman.data.Episode;
import com.vallenix.truman.data.Lecture;
import com.vallenix.truman.data.Teacher;
import com.vallenix.truman.ui.adapter.TeacherItemView;
import com.umeng.analytics.MobclickAgent;

public class LectureDetailFragment extends BaseFragment{

    private static final String KEY_LECTURE = "lecture";

    /**
     * Format string with one %s slot for the lecture description; the viewport meta makes the page
     * scale to the device width.
     */
    public static final String HTML_PAGE_WRAPPER = "<html><head>" +
                "<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                "</head>" +
                "<body>%s<body>" +
                "<html>";

    @ViewId(R.id.contentDesc)
    private WebView descContentView;

    @ViewId(R.id.contentEpisode)
    private ListView episodeContentView;

    @ViewId(R.id.tabDesc)
    private View tabDescView;

    @ViewId(R.id.tabDescText)
    private TextView tabDescText;

    @ViewId(R.id.tabDescDivider)
    private View tabDescDivider;

    @ViewId(R.id.tabEpisode)
    private View tabEpisodeView;

    @ViewId(R.id.tabEpisodeText)
    private TextView tabEpisodeText;

    @ViewId(R.id.tabEpisodeDivider)
    private View tabEpisodeDivider;

    @ViewId(R.id.tabTeacher)
    private View tabTeacherView;

    @ViewId(R.id.tabTeacherText)
    private TextView tabTeacherText;

    @ViewId(R.id.tabTeacherDivider)
    private View tabTeacherDivider;

    @ViewId(R.id.contentTeacher)
    private ListView teacherContentView;

    /**
     * Set on the first description load, so later switches to this tab only change visibility
     * instead of reloading the WebView.
     */
    private boolean isDescContentInit = false;

    private Lecture mLecture;
    private int tabNormalColor;
    private int tabFocusColor;

    private TeacherAdapter teacherAdapter;
    public static LectureDetailFragment newInstance(Lecture lecture) {
        LectureDetailFragment fragment = new LectureDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_LECTURE, lecture);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mLecture = args.getParcelable(KEY_LECTURE);
        }
        // Colours read once here and reused by every tab handler: focus colour for the selected
        // label, normal colour for the other two.
        tabNormalColor = getResources().getColor(R.color.black_default);
        tabFocusColor = getResources().getColor(R.color.main_color);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        EpisodeAdapter adapter = new EpisodeAdapter(getActivity());
        // Fills the episode list from the Lecture read in onCreate.
        adapter.setItems(mLecture.getEpisodes());
        episodeContentView.setAdapter(adapter);
    }

    @Override
    protected void afterViewsInflate() {
        super.afterViewsInflate();
        initMyView();
        // Makes the description tab the initial selection, which also triggers the first HTML load
        // and its analytics event.
        tabDescClick(tabDescView);
    }

    @Override
    protected View innerCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lecture_detail, container, false);
    }

    private void initMyView() {
        tabDescView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabDescClick(view);
            }
        });
        tabEpisodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabEpisodeClick(view);
            }
        });
        tabTeacherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabTeacherClick(view);
            }
        });

        if (mLecture != null) {
            EpisodeAdapter episodeAdapter = new EpisodeAdapter(getActivity());
            episodeAdapter.setItems(mLecture.getEpisodes());
            episodeContentView.setAdapter(episodeAdapter);

            teacherAdapter = new TeacherAdapter(getActivity());
            teacherAdapter.setItems(mLecture.getTeachers());
            teacherContentView.setAdapter(teacherAdapter);
            // Logs an analytics event, then opens the tapped teacher's episode list using the
            // teacher's id.
            teacherContentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    MobclickAgent.onEvent(getActivity(), "teacher_history_class");

                    Teacher data = teacherAdapter.getItem(position);
                    ActivityUtils.toTeacherEpisodeList(getActivity(), data.getId());
                }
            });
        }
    }

    /**
     * Each tab handler follows the same pattern: focus colour and visible divider for its own tab,
     * normal colour and invisible divider for the other two, then switches the pane.
     */
    public void tabDescClick(View v) {
        MobclickAgent.onEvent(getActivity(), "lecture_detail_introduce");
        tabDescText.setTextColor(tabFocusColor);
        tabDescDivider.setVisibility(View.VISIBLE);
        tabEpisodeText.setTextColor(tabNormalColor);
        tabEpisodeDivider.setVisibility(View.INVISIBLE);
        tabTeacherText.setTextColor(tabNormalColor);
        tabTeacherDivider.setVisibility(View.INVISIBLE);
        showDescView();
    }

    public void tabEpisodeClick(View v) {
        MobclickAgent.onEvent(getActivity(), "lecture_detail_time");
        tabEpisodeText.setTextColor(tabFocusColor);
        tabEpisodeDivider.setVisibility(View.VISIBLE);
        tabDescText.setTextColor(tabNormalColor);
        tabDescDivider.setVisibility(View.INVISIBLE);
        tabTeacherText.setTextColor(tabNormalColor);
        tabTeacherDivider.setVisibility(View.INVISIBLE);
        showEpisodeView();
    }

    public void tabTeacherClick(View v) {
        MobclickAgent.onEvent(getActivity(), "lecture_detail_teacher");
        tabTeacherText.setTextColor(tabFocusColor);
        tabTeacherDivider.setVisibility(View.VISIBLE);
        tabDescText.setTextColor(tabNormalColor);
        tabDescDivider.setVisibility(View.INVISIBLE);
        tabEpisodeText.setTextColor(tabNormalColor);
        tabEpisodeDivider.setVisibility(View.INVISIBLE);
        showTeacherView();
    }

    private void showDescView() {
        descContentView.setVisibility(View.VISIBLE);
        episodeContentView.setVisibility(View.INVISIBLE);
        teacherContentView.setVisibility(View.INVISIBLE);

        // Requires a lecture; the load happens once per fragment instance because of
        // isDescContentInit.
        if(mLecture != null && !isDescContentInit) {
            isDescContentInit = true;
            descContentView.loadDataWithBaseURL(null, formatDescHtml(), "text/html", "UTF-8", null);
            MobclickAgent.onEvent(getActivity(), "lecture_detail_intro");
        }
    }

    private void showEpisodeView() {
        episodeContentView.setVisibility(View.VISIBLE);
        // Hides the other panes with GONE, so they take no layout space while the episodes show;
        // the other two tabs use INVISIBLE.
        descContentView.setVisibility(View.GONE);
        teacherContentView.setVisibility(View.GONE);
        MobclickAgent.onEvent(getActivity(), "lecture_detail_episodes");
    }

    private void showTeacherView() {
        teacherContentView.setVisibility(View.VISIBLE);
        descContentView.setVisibility(View.INVISIBLE);
        episodeContentView.setVisibility(View.INVISIBLE);
    }

    /**
     * Inserts the description into the wrapper, then rewrites pixel widths to 100% and deletes
     * pixel heights. For example, width="640px" height="480px" becomes width="100%" followed by an
     * empty slot where the height was. Widths given in other units, such as 50%, are left alone.
     */
    private String formatDescHtml() {
        return mLecture == null ? "" : String.format(HTML_PAGE_WRAPPER, mLecture.getDesc())
                .replaceAll("width=\"[0-9]+px\"", "width=\"100%\"").replaceAll("height=\"[0-9]+px\"", "");
    }

    protected class EpisodeAdapter extends FbListAdapter<Episode> {

        public EpisodeAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getReuseId() {
            return R.layout.adapter_lecture_episode;
        }

        @Override
        protected View newView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            return inflater.inflate(R.layout.adapter_lecture_episode, parent, false);
        }

        @Override
        protected void bindView(int position, View view) {
            Episode data = getItem(position);

            TextView timeView = (TextView)view.findViewById(R.id.episode_time);
            timeView.setText(data.formatTime());

            TextView titleView = (TextView)view.findViewById(R.id.episode_title);
            String title = "";
            // Prefixes the teacher's name only when a teacher with a non-empty name exists. For
            // example, a teacher named Li and an episode named Intro give "Li - Intro"; with no
            // teacher the row shows just "Intro".
            if (data.getTeacher() != null && !StringUtils.isEmpty(data.getTeacher().getName())) {
                title += data.getTeacher().getName() + " - ";
            }
            titleView.setText(title + data.getName());
        }
    }

    protected class TeacherAdapter extends FbListAdapter<Teacher> {

        public TeacherAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getReuseId() {
            return R.layout.adapter_lecture_teacher;
        }

        @Override
        protected View newView(LayoutInflater inflater, View convertView, ViewGroup parent) {
            // Rows are TeacherItemView instances built in code, so bindView can cast the recycled
            // view back to that type and render into it.
            TeacherItemView view = new TeacherItemView(context);
            return view;
        }

        @Override
        protected void bindView(int position, View view) {
            Teacher data = getItem(position);
            TeacherItemView v = (TeacherItemView)view;
            v.render(data);
        }
    }
}
