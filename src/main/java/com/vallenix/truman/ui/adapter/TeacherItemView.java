/*
 * A row view for one teacher in a course, showing avatar, name, brief and detailed introduction,
 * and a score as both a rating bar and text. init inflates the layout and injects the @ViewId
 * fields, and render then fills them from a Teacher. render can be called again when the view is
 * reused.
 */
package com.vallenix.truman.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.ui.RatingBar;
import com.vallenix.truman.constant.ImageUrl;
import com.vallenix.truman.data.Teacher;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * 课程中老师item
 */
public class TeacherItemView extends FbLinearLayout {
    private static final String TAG = "TeacherItemView";
    /**
     * Filled by Injector.inject in init, so these fields are null until it runs.
     */
    @ViewId(R.id.teacher_avatar)
    private ImageView avatarView;
    @ViewId(R.id.teacher_name)
    private TextView nameView;
    @ViewId(R.id.teacher_brief)
    private TextView brifIntroView;
    @ViewId(R.id.teacher_desc)
    private TextView detailIntroView;


    @ViewId(R.id.teacher_score_bar)
    private RatingBar scoreBar;
    @ViewId(R.id.teacher_score)
    private TextView scoreTextView;

    public TeacherItemView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        inflater.inflate(R.layout.adapter_lecture_teacher, this, true);
        Injector.inject(this, this);
    }

    public void render (Teacher teacher) {
        // UrlImageViewHelper loads the avatar from the URL that ImageUrl.getNormalImageUrl builds,
        // so the image may appear after render returns.
        UrlImageViewHelper.setUrlDrawable(avatarView, ImageUrl.getNormalImageUrl(teacher.getAvatar()));
        nameView.setText(teacher.getName());
        brifIntroView.setText(teacher.getBrief());
        detailIntroView.setText(teacher.getDesc());

        // The bar gets half the score (for example, 9 becomes 4.5), while the text below formats
        // the full score into the teacher_score string.
        scoreBar.setScore(teacher.getScore() / 2f);
        scoreTextView.setText(String.format(getResources().getString(R.string.teacher_score),teacher.getScore()));
    }
    
    
    
}
