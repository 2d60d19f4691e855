/*
 * Uses library classes directly from one Robolectric test and prints each result. A BaseFunction
 * subclass is called once with valid arguments and once with a non-string sender. FREObjectType
 * classifies a string, a number, a boolean, an Array, a Vector and null, and ToolsLog is used both
 * as a function and as a static logger. The last part registers a not-exported receiver for the
 * popup's data action, opens the reward popup, plays its page's onDataFromPopup call with COMPLETE
 * through AirHostExample.hostCall, and closes it, settling after each step so launches, broadcasts
 * and teardown finish.
 */
package example;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.belviren.extensions.tools.ToolsLog;
import com.melravo.ane.aneutils.BaseFunction;
import com.melravo.ane.aneutils.common.FREObjectType;
import com.melravo.ane.aneutils.common.FREObjectWrapper;
import com.melravo.pras.device.DeviceInfo;
import com.melravo.pras.device.InitGuard;
import com.melvaren.one.reward.events.OneRewardPopupEvent;
import com.melvaren.one.reward.popup.OneRewardPopup;
import com.melvaren.one.reward.popup.OneRewardPopupBroadcastReceiver;
import com.melvaren.one.reward.popup.PopupConfig;
import com.melvaren.one.reward.popup.StringCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Calls the parts that other code uses directly, not through a context, as README.md shows: a
 * function written on BaseFunction, FREObjectType, FREObjectWrapper, ToolsLog, DeviceInfo,
 * InitGuard, and the reward popup opened by an app with its results heard by a broadcast receiver.
 * Prints what comes back. Not part of the default test run; the host's part is AirHostExample's.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

	/** A function as another extension writes one: sends a gift and returns a summary. */
	private static class SendGift extends BaseFunction {
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			// The second call in run passes 7 as sender and null for args 3 and 4, so it reaches
			// this early return only if asString gives null for a non-string; nothing after this
			// check would otherwise avoid reading those nulls.
			String sender = asString(args[0]);
			if (sender == null) {
				return newVoidResult(Response.INVALID_ARGUMENT, "sender is not a string");
			}
			// Arguments by position: sender, coin count, friends vector, multiplier, express flag;
			// the first call in run gives ann, 50, bob and cy, 1.5 and true.
			return newStringResult(sender + " sends " + asInt(args[1]) + " coins x" + asDouble(args[3]) + " to "
					+ asStringVector(args[2]) + (asBool(args[4]) ? " by express" : ""));
		}
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		FREArray friends = AirHost.ids("bob", "cy");
		SendGift gift = new SendGift();
		System.out.println("SendGift -> " + gift.call(null, new FREObject[] { AirHost.text("ann"), FREObject.newObject(50),
				friends, FREObject.newObject(1.5), FREObject.newObject(true) }));
		System.out.println("SendGift -> " + gift.call(null, new FREObject[] { FREObject.newObject(7), FREObject.newObject(50),
				friends, null, null }));

		for (FREObject value : new FREObject[] { AirHost.text("ann"), FREObject.newObject(2.5), FREObject.newObject(true),
				friends, FREArray.newArray("String", 0, false), null }) {
			System.out.println("FREObjectType " + value + " -> " + FREObjectType.getObjectType(value));
		}
		FREObjectWrapper player = new FREObjectWrapper();
		player.setProperty("name", "Ann");
		player.setProperty("vip", true);
		System.out.println("FREObjectWrapper -> " + player.getFREObject());

		new ToolsLog().call(null, new FREObject[] { AirHost.text("coins added"), AirHost.text("Shop"), FREObject.newObject(4) });
		ToolsLog.log("Lobby", "entered");

		Context app = RuntimeEnvironment.getApplication();
		DeviceInfo device = new DeviceInfo(app, app.getPackageName());
		System.out.println("DeviceInfo: json=" + device.toJson() + " type=" + device.getDeviceType() + " connection="
				+ device.connectionType + " androidId=" + device.getAndroidId() + " isTablet="
				+ DeviceInfo.isTablet(Robolectric.buildActivity(AppCompatActivity.class).setup().get()));
		// If checkInitialized throws IllegalStateException, its message is printed and the run
		// goes on; other exceptions end the test.
		try {
			InitGuard.checkInitialized();
		} catch (IllegalStateException e) {
			System.out.println("InitGuard.checkInitialized -> " + e.getMessage());
		}

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Registered before the popup opens, so broadcasts the popup sends on DATA_ACTION reach
		// the callback.
		activity.registerReceiver(new OneRewardPopupBroadcastReceiver().setDataCallback(new StringCallback() {
			@Override
			public void pass(String data) {
				System.out.println("receiver got: " + data);
			}
		}), new IntentFilter(OneRewardPopup.DATA_ACTION), Context.RECEIVER_NOT_EXPORTED);
		OneRewardPopup.open(activity, new PopupConfig(5, "https://cdn.example.com/", "https://cdn.example.com/widget", "key1",
				"user1", "session1", "coins", "android", "deep1"));
		// Lets the popup's activity launch through settle, which records it where hostCall looks
		// for the WebView.
		AirHostExample.settle();
		AirHostExample.hostCall("page", new FREObject[] { AirHost.text("onDataFromPopup"), AirHost.text(OneRewardPopupEvent.COMPLETE) });
		AirHostExample.settle();
		OneRewardPopup.close();
		// Settling after close lets settle destroy any launched activity that close left
		// finishing.
		AirHostExample.settle();
	}
}
