/*
 * Builds one extension context for tests as the AIR runtime would. The constructor registers a
 * host that returns this object's activity and records each status event as "code level", then
 * initializes the extension and creates a context of the given type. callNow looks a function up
 * by name and runs it. call also settles the looper and background work, so its effects show
 * before the test checks events. setHost is static, so the newest AirHost gets the events of every
 * context.
 */
package example;

import android.app.Activity;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The AIR side for the tests: an activity, the status events received ("code level"), calls by name. */
public class AirHost {
	/** The app's public key for startBillingService: any RSA public key, as nothing is signed with it. */
	public static final String KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC820tI4tqk2og3UoiGqrnYO0+JW78mTiEphRoCPCG7UE0GqoAF4tQencwVAy"
			+ "ozEuveaUbLCn0F4oIDjG5eUwzuz04hrS5C77xejVpJb45p7B+Hq6q3yxUL+7bVPISmkMiV4dgxuQTARQ2ie6xVMAQjW3bCyalhyEcf1TwzaSqOUwIDAQAB";

	/**
	 * Synchronized because dispatchStatusEventAsync runs the host on whichever thread calls it,
	 * including background work.
	 */
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final FREContext context;

	public AirHost(FREExtension extension, String contextType) {
		FREContext.setHost(new FREContext.Host() {
			@Override
			public Activity getActivity() {
				return activity;
			}

			@Override
			public void onStatusEvent(FREContext from, String code, String level) {
				events.add(code + " " + level);
			}
		});
		extension.initialize();
		context = extension.createContext(contextType);
	}

	/** Calls the function and returns at once. */
	public FREObject callNow(String function, FREObject... args) throws Exception {
		// An unknown name gives null from the map, so this throws NullPointerException.
		return context.getFunctions().get(function).call(context, args);
	}

	/** Calls the function, then lets the looper, background work and started activities run. */
	public FREObject call(String function, FREObject... args) throws Exception {
		FREObject result = callNow(function, args);
		AirHostExample.settle();
		return result;
	}

	public static FREObject text(String value) throws Exception {
		return FREObject.newObject(value);
	}

	public static FREArray ids(String... ids) throws Exception {
		FREArray array = FREArray.newArray(0);
		for (String id : ids) {
			array.setObjectAt(array.getLength(), FREObject.newObject(id));
		}
		return array;
	}
}
