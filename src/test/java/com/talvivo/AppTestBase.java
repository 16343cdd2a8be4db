package com.talvivo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
