/*
 * Starts a StubServer on a free port, points the app's ApeUrl and TrumanUrl hosts at it, then
 * calls the app's API classes synchronously and checks what they parse. A new server is started
 * for each test and stopped after it, and the single test runs its calls in order, since login
 * state carries from one call to the next.
 */
package com.vallenix.stubserver;

import static org.junit.Assert.*;

import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.util.RegUtils;
import com.vallenix.android.common.util.RsaUtils;
import com.vallenix.android.uni.api.CourseSetListApi;
import com.vallenix.android.uni.api.GetUserInfoApi;
import com.vallenix.android.uni.api.portal.LoginApi;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.course.CourseSet;
import com.vallenix.android.uni.logic.CourseSetManager;
import com.vallenix.truman.api.GetLectureListApi;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.Lecture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The app's own API classes, pointed at the server replacement through the app's host setting,
 * read what it serves. Runs with the manifest's application (UniApplication), which loads the
 * config and with it the RSA public key.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		// Port 0 lets the system pick a free port, which getPort then reads back.
		server.start(0);
		String host = "127.0.0.1:" + server.getPort();
		ApeUrl.setHost(host);
		TrumanUrl.setHost(host);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void appApisReadWhatTheServerServes() throws Exception {
		try {
			// Before any login the user-info call fails with 401.
			new GetUserInfoApi().syncCall(null);
			fail();
		} catch (HttpStatusException e) {
			assertEquals(401, e.getStatusCode());
		}
		try {
			// The password goes RSA-encrypted; a wrong one is refused with 401 like no login at
			// all.
			new LoginApi(RegUtils.AccountType.MOBILE, "13800000001", RsaUtils.encrypt("wrong1")).syncCall(null);
			fail();
		} catch (HttpStatusException e) {
			assertEquals(401, e.getStatusCode());
		}

		User user = new LoginApi(RegUtils.AccountType.MOBILE, "13800000001", RsaUtils.encrypt("abc123")).syncCall(null);
		assertEquals(1001, user.getId());
		assertFalse(user.isExpired());
		// The session from the login above is what lets this same call succeed now.
		assertEquals("小明", new GetUserInfoApi().syncCall(null).getNickname());

		List<Lecture> lectures = new GetLectureListApi(0).syncCall(null);
		assertEquals(3, lectures.size());
		assertEquals("公共基础知识精讲班", lectures.get(0).getTitle());
		assertTrue(lectures.get(0).isPaid());
		assertEquals(4, lectures.get(0).getEpisodes().size());

		List<CourseSet> courseSets = new CourseSetListApi().syncCall(null);
		assertEquals(1, courseSets.size());
		assertEquals("sydw", courseSets.get(0).getPrefix());
		assertEquals("事业单位", courseSets.get(0).getName());
		// The list call also stores its result in CourseSetManager, which this equality shows.
		assertEquals(courseSets, CourseSetManager.getInstance().getCourseSetList());
	}
}
