/*
 * Checks ToolsLog's output through Robolectric's captured log under the tag Buffalo, comparing the
 * priority and message of the latest entry.
 */
package com.belviren.extensions.tools;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolsLogTest {

	private static String lastLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Buffalo");
		ShadowLog.LogItem item = logs.get(logs.size() - 1);
		return item.type + " " + item.msg;
	}

	@Test
	public void callLogsWithSourceAndLevelThenEnablesStaticLog() {
		// The arguments are message, source and level; level 5 gives WARN, and the source prefixes
		// the message.
		new ToolsLog().call(null, new FREObject[] {FREObject.newObject("coins added"), FREObject.newObject("Shop"), FREObject.newObject(5)});
		assertEquals(Log.WARN + " Shop: coins added", lastLog());

		// The static methods log at DEBUG; a null message prints as <no message>, and the
		// one-argument form adds no prefix.
		ToolsLog.log("Lobby", null);
		assertEquals(Log.DEBUG + " Lobby: <no message>", lastLog());
		ToolsLog.log("no tag");
		assertEquals(Log.DEBUG + " no tag", lastLog());
	}

	@Test
	public void unreadableArgumentsKeepDefaults() {
		// A non-string message and a non-number level fall back to DEBUG with no prefix and <no
		// message>.
		new ToolsLog().call(null, new FREObject[] {FREObject.newObject(1), FREObject.newObject(true)});
		assertEquals(Log.DEBUG + " <no message>", lastLog());

		// A null argument array logs the invalid-entry line at DEBUG.
		new ToolsLog().call(null, null);
		assertEquals(Log.DEBUG + " TOOLS: Log entry is invalid.", lastLog());
	}

	@Test
	public void levelsMapToLogPriorities() {
		// Levels 2 and 4 give Log's priority of the same number, and an empty or null source adds
		// no prefix.
		ToolsLog.forceLog(2, "", "v");
		assertEquals(Log.VERBOSE + " v", lastLog());
		ToolsLog.forceLog(4, null, "i");
		assertEquals(Log.INFO + " i", lastLog());
		// Level 7 is written as ERROR, and an unknown level such as 42 falls back to DEBUG.
		ToolsLog.forceLog(7, null, "assert");
		assertEquals(Log.ERROR + " assert", lastLog());
		ToolsLog.forceLog(42, null, "unknown");
		assertEquals(Log.DEBUG + " unknown", lastLog());
	}
}
