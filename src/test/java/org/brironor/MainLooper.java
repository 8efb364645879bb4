/*
 * Waits for asynchronous work by polling: until idles the main looper, checks the condition and
 * sleeps between rounds, failing after 15 s of wall time. As a rule, after runs until with the
 * condition that the SDK's HTTP and image thread pools have nothing running or queued.
 */
package org.brironor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.slidebar.http.AsyncImageLoader;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

/**
 * Runs the main looper until a condition holds, while requests and loads finish off it. As a rule,
 * it starts the stand-in server before a test and lets the requests the test left running call back
 * before it ends, so that no reply lands in the next test.
 */
public class MainLooper extends ExternalResource {

	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting on the main looper");
			}
			try {
				// The sleep gives pool threads time to post their callbacks, which the next idle
				// then runs.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	protected void before() throws Exception {
		StandInServer.start();
	}

	@Override
	protected void after() {
		until(() -> idle(AsyncHttpClient.class) && idle(AsyncImageLoader.class));
	}

	private static boolean idle(Class<?> owner) {
		try {
			// Both classes keep their pool in a private static field named threadPool; a class
			// without that field fails the test.
			Field field = owner.getDeclaredField("threadPool");
			field.setAccessible(true);
			ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(null);
			return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
