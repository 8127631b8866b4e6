/*
 * Checks that MainActivity's start reports to the local server and records the outcome in the
 * USER_S and UPDATE_S preferences. The first start must leave both at 1. Resetting UPDATE_S to 0
 * then makes the next start behave as a start after an update, and that start must set it back to
 * 1.
 */
package com.talmeria.manager;

import static com.talmeria.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import com.synoro.libary.helper.PreferenceHelper;
import com.talmeria.AppTestSupport;
import com.talmeria.activity.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final PreferenceHelper prefs = PreferenceHelper.getInstance();

	@Rule
	public final AppTestSupport.Server server = new AppTestSupport.Server();

	@Before
	public void setUp() throws Exception {
		// Gives the device a fixed ANDROID_ID for the details the start sends.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
	}


	@Test
	public void theFirstStartReportsTheDeviceAndAStartAfterAnUpdateItsVersion() throws Exception {
		// version 1 of the manifest
		Robolectric.buildActivity(MainActivity.class).setup();
		// The report is answered asynchronously, so the flag is polled. 0 is the default while it
		// is unset.
		waitUntil("the device's details taken by the server", () -> prefs.getInt(context, "USER_S", 0) == 1);
		assertEquals(1, prefs.getInt(context, "UPDATE_S", 0));

		// a start after an update from version 0
		prefs.putInt(context, "UPDATE_S", 0);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitUntil("the new version taken by the server", () -> prefs.getInt(context, "UPDATE_S", 0) == 1);
	}
}
