package com.vallenix.android.uni;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenix.android.common.util.RegUtils;
import com.vallenix.android.common.util.RsaUtils;
import com.vallenix.android.uni.activity.portal.UniHomeActivity;
import com.vallenix.android.uni.api.CourseSetListApi;
import com.vallenix.android.uni.api.GetCourseSetUserApi;
import com.vallenix.android.uni.api.portal.LoginApi;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.course.CourseSet;
import com.vallenix.android.uni.datasource.PrefStore;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.synchronize.HomeSynchronizer;
import com.vallenix.stubserver.StubServer;
import com.vallenix.truman.constant.TrumanUrl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app as a user would under Robolectric, against the server replacement: starts
 * screens, follows the screens they start, waits for background calls, reads what is shown.
 */
public class AppDriver {

	public final StubServer server = new StubServer();

	public AppDriver() throws IOException {
		server.start(0);
		// a device always has an id; Robolectric's has none until one is set
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	public String host() {
		return "127.0.0.1:" + server.getPort();
	}

	/**
	 * The app's own host settings, pointed at the server replacement.
	 */
	public void pointAppAtServer() {
		ApeUrl.setHost(host());
		TrumanUrl.setHost(host());
	}

	/**
	 * Logs in by the app's own login path, as BaseLoginActivity does on success: LoginApi with the
	 * RSA-encrypted password, then UserLogic keeps the user, the account and that password.
	 */
	public User loginAs(String phone, String password) throws Exception {
		pointAppAtServer();
		String encrypted = RsaUtils.encrypt(password);
		User user = new LoginApi(RegUtils.determineAccountType(phone), phone, encrypted).syncCall(null);
		UserLogic.getInstance().saveLoginUser(phone, user, false);
		UserLogic.getInstance().saveUserPassword(encrypted);
		return user;
	}

	/**
	 * loginAs, then the first course set is picked as the course-set screen does on a first login,
	 * and the user is synced as on the way home.
	 */
	public User loginToHome(String phone, String password) throws Exception {
		User user = loginAs(phone, password);
		CourseSet courseSet = new CourseSetListApi().syncCall(null).get(0);
		PrefStore.getInstance().setCurrentCourseSetId(courseSet.getId());
		PrefStore.getInstance().setCurrentCourseId(courseSet.getCourseIds().get(0));
		UserLogic.getInstance().saveLoginUser(new GetCourseSetUserApi(user.getId()).syncCall(null));
		HomeSynchronizer.updateUserInfo();
		return user;
	}

	public void stop() {
		server.stop();
	}

	/**
	 * Starts the home once more than five minutes have passed since its last sync, so it syncs again.
	 */
	public UniHomeActivity launchHomeForNextSync() {
		PrefStore.getInstance().setLastTimeHomeSync(System.currentTimeMillis() - 6 * 60 * 1000L);
		return launch(UniHomeActivity.class);
	}

	public <T extends Activity> T launch(Class<T> clazz) {
		return launch(clazz, new Intent(RuntimeEnvironment.getApplication(), clazz));
	}

	public <T extends Activity> T launch(Class<T> clazz, Intent intent) {
		T activity = Robolectric.buildActivity(clazz, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Lets the main looper run for a while (its clock advances) and background calls finish.
	 */
	public void idle() {
		for (int i = 0; i < 5; i++) {
			step();
		}
		// on a loaded machine a background call takes longer: it is waited for without moving the clock
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 500 && pool.getActiveCount() > 0; i++) {
			sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		sleep(20);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Waits until some screen starts another one, and starts that one as the system would.
	 */
	public Activity next() {
		for (int i = 0; i < 300; i++) {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				// what the starting screen posted before starting it runs first, as on a device
				shadowOf(Looper.getMainLooper()).idle();
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
					return launch(clazz, intent);
				} catch (ClassNotFoundException e) {
					throw new RuntimeException(e);
				}
			}
			step();
		}
		throw new AssertionError("no screen was started");
	}

	/**
	 * The texts a user sees on the screen, in layout order.
	 */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				texts.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	public static String describe(Activity activity) {
		return activity.getClass().getSimpleName() + ": " + texts(activity);
	}

	/**
	 * Draws the screen into a PNG (needs @GraphicsMode(NATIVE)).
	 */
	public static void shot(Activity activity, String path) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
