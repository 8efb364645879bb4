/*
 * A Robolectric test that starts the application and checks its class. It also checks that
 * BDDenaApplicationProxy, with no proxy entry, yields the empty proxy.
 */
package com.baidu.dena.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.dena.sdk.app.BDDenaApplicationEmpty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BDDenaApplicationTest {

	@Test
	public void withoutAProxyEntryTheEmptyProxyStartsTheApplication() {
		// Robolectric builds the application from the manifest, so this checks the application
		// class that the manifest declares.
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof BDDenaApplication);
		assertTrue(BDDenaApplicationProxy.getInstance(app) instanceof BDDenaApplicationEmpty);
	}
}
