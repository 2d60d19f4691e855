/*
 * Drives HockeyAppExtension's functions through an AirHost under Robolectric and checks the shared
 * HockeyAppData, the registered listener and the HockeyApp log tag.
 */
package com.belviren.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.adobe.fre.FREObject;
import com.belviren.extensions.hockeyapp.HockeyAppData;
import com.belviren.extensions.hockeyapp.RegisterCrashManagerFunction;

import example.AirHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HockeyAppExtensionTest {

	private AirHost host;

	@Before
	public void setUp() {
		// HockeyAppData and the listener are static, so each test resets them to the placeholders
		// that the assertions compare against.
		HockeyAppData.id = "undefined_id";
		HockeyAppData.name = "undefined_name";
		HockeyAppData.email = "undefined_email";
		HockeyAppData.log = "undefined_log";
		RegisterCrashManagerFunction.listener = null;
		// Each test gets a new extension in the hockey_app_context context; call forwards a
		// function name and its arguments to callNow.
		host = new AirHost(new HockeyAppExtension(), "hockey_app_context");
	}

	private void call(String function, FREObject... args) throws Exception {
		host.callNow(function, args);
	}

	private static void setMetaData(String key, String value) {
		Context app = RuntimeEnvironment.getApplication();
		Bundle metaData = new Bundle();
		metaData.putString(key, value);
		// The shadow package manager sets the app's meta-data, which is where the HockeyApp id is
		// supplied.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
	}

	@Test
	public void registeredListenerReportsUserDataAndLogSetBeforeAndAfter() throws Exception {
		setMetaData("HOCKEY_APP_ID", "app-id-1");
		call("setHockeyAppUserData", FREObject.newObject("u1"), FREObject.newObject("Ann"), FREObject.newObject("ann@example.com"));
		call("registerHockeyApp");
		call("setHockeyAppLog", FREObject.newObject("last screen: lobby"));

		// The description reflects the log set after registering, while the registration log line
		// below still shows the log value from registration time, undefined_log.
		assertEquals("u1 - Ann", RegisterCrashManagerFunction.listener.getUserID());
		assertEquals("ann@example.com", RegisterCrashManagerFunction.listener.getContact());
		assertEquals("last screen: lobby", RegisterCrashManagerFunction.listener.getDescription());
		assertEquals("Registered app app-id-1: reports carry user u1 - Ann, contact ann@example.com, "
				+ "description undefined_log, auto upload true", ShadowLog.getLogsForTag("HockeyApp").get(0).msg);
	}

	@Test
	public void withoutHockeyAppIdNothingRegisters() throws Exception {
		// No HOCKEY_APP_ID meta-data is set here, so registering leaves no listener and writes no
		// log line.
		call("registerHockeyApp");

		assertNull(RegisterCrashManagerFunction.listener);
		assertEquals(0, ShadowLog.getLogsForTag("HockeyApp").size());
	}

	@Test
	public void unreadableUserDataArgumentKeepsLaterFields() throws Exception {
		// The second argument is a number, not a string. The assertions show the id is kept while
		// name and email stay at their placeholders.
		call("setHockeyAppUserData", FREObject.newObject("u2"), FREObject.newObject(7), FREObject.newObject("b@example.com"));
		// With no arguments, setHockeyAppLog leaves log at its placeholder.
		call("setHockeyAppLog");

		assertEquals("u2", HockeyAppData.id);
		assertEquals("undefined_name", HockeyAppData.name);
		assertEquals("undefined_email", HockeyAppData.email);
		assertEquals("undefined_log", HockeyAppData.log);
	}

	@Test
	public void unknownContextTypeGivesNull() {
		// createContext answers only the known context type.
		assertNull(new HockeyAppExtension().createContext("other_context"));
	}
}
