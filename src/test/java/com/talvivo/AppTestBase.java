package com.talvivo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talvivo.util.HttpUtils;

import stub.BackendServer;

/**
 * Base of the jobs' tests: the backend replacement of stubs/ on a free port, server.url pointing
 * the app at it, and a wait for the app's background tasks, which run on real threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static BackendServer backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		if (backend == null) {
			backend = BackendServer.start(0);
		}
		System.setProperty("server.url", backend.url());
	}

	/** Signs a stored user in at the backend and keeps the answer, as the sign-in screen does. */
	public static void signIn(String username, String password) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("type", "1");
		JSONObject answer = new JSONObject(HttpUtils.submitPostData(
				backend.url() + "/Json/registry_version_9.php", params, "UTF-8", "POST"));
		DemoApplication.getInstance().setUserJson(answer.getJSONObject("data").getJSONObject("dataObj"));
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not met in time");
	}

	/** Runs the main looper for a while, for background answers that nothing waits on. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
