package com.vallenix.android.uni.activity.sikao;

/**
 * Extension study of one keypoint chosen from the course's tree (extras "course_id", "category",
 * "keypoint" JSON); the explanation is the same as for a keypoint of an exercise.
 */
public class HistoryKeypointExtensionActivity extends ExerciseKeypointExtensionActivity {
}
