package com.vallenix.android.uni.logic;

import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.uni.api.GetCourseSetUserApi;
import com.vallenix.android.uni.api.ListQuizCoursesApi;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.course.CourseWithConfig;
import com.vallenix.android.uni.exception.NotLoginException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The courses of the user's quiz. Each quiz's course list is kept in memory and in the quiz course
 * table; getAll is the list loaded last.
 */
public class CourseLogic extends BaseLogic {

	private static volatile CourseLogic instance;

	private final Map<Integer, CourseWithConfig[]> quizCourses = new ConcurrentHashMap<Integer, CourseWithConfig[]>();

	private volatile CourseWithConfig[] courses;

	private CourseLogic() {
	}

	public static CourseLogic getInstance() {
		if (instance == null) {
			synchronized (CourseLogic.class) {
				if (instance == null) {
					instance = new CourseLogic();
				}
			}
		}
		return instance;
	}

	/**
	 * The courses of the quiz as stored, or from the server when none are stored.
	 */
	public CourseWithConfig[] loadCourse(int quizId) throws ApiException, RequestAbortedException {
		CourseWithConfig[] result = getStoredCourses(quizId);
		if (result == null) {
			return loadCourseWithQuizId(quizId);
		}
		courses = result;
		return result;
	}

	/**
	 * The courses of the quiz from the server, which replace the stored ones. Null when the server
	 * gives none.
	 */
	public CourseWithConfig[] loadCourseWithQuizId(int quizId) throws ApiException, RequestAbortedException {
		List<CourseWithConfig> list = new ListQuizCoursesApi(quizId).syncCall(null);
		if (list == null) {
			return null;
		}
		CourseWithConfig[] result = list.toArray(new CourseWithConfig[list.size()]);
		getDbStore().getQuizCourseTable().setCourses(quizId, result);
		quizCourses.put(quizId, result);
		courses = result;
		return result;
	}

	public User loadCourseSetUserFromServer() throws NotLoginException, ApiException, RequestAbortedException {
		return new GetCourseSetUserApi(UserLogic.getInstance().getUserId()).syncCall(null);
	}

	/**
	 * The course of the quiz with that id, from the stored list; null when it is not there.
	 */
	public CourseWithConfig getQuizCourse(int quizId, int courseId) {
		CourseWithConfig[] result = getStoredCourses(quizId);
		if (result != null) {
			for (CourseWithConfig course : result) {
				if (course.getId() == courseId) {
					return course;
				}
			}
		}
		return null;
	}

	public CourseWithConfig[] getAll() {
		return courses;
	}

	public boolean isMultiCourse() {
		CourseWithConfig[] all = courses;
		return all != null && all.length > 1;
	}

	/**
	 * Forgets the lists held in memory; the table is cleared by whoever drops the user's data.
	 */
	public void clearQuizCourseLocalCache() {
		quizCourses.clear();
		courses = null;
	}

	private CourseWithConfig[] getStoredCourses(int quizId) {
		CourseWithConfig[] result = quizCourses.get(quizId);
		if (result == null) {
			result = getDbStore().getQuizCourseTable().getCourses(quizId);
			if (result != null) {
				quizCourses.put(quizId, result);
			}
		}
		return result;
	}
}
