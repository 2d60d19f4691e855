/*
 * Run sets things up in a fixed order: meta-data and the billing binding first, then a host that
 * prints status events, then the extension and its context, and only then each call in turn. After
 * every call, real or pseudo, settle pumps the main looper, follows started activities and
 * destroys finished ones until ten rounds pass idle. Activities launched that way go into one
 * static list that hostCall searches for a WebView. AirHost and LibraryExample reuse settle and
 * hostCall, so they share that list.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.android.vending.billing.InAppBillingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does the AIR runtime's part for one extension, as README.md shows: loads it by its initializer
 * class, creates a context by type, calls its functions by name with the given arguments and
 * prints their return values and status events. Not part of the default test run. As the device
 * would, it binds the stand-in Google Play billing store for the billing service's intent.
 *
 * Properties: air.extension (initializer class), air.context (context type), air.calls (calls in
 * order, such as {@code f(1, 2.5, 'text', true, ['a','b']) g()}), air.meta (optional
 * application meta-data, KEY=VALUE).
 *
 * Host pseudo-calls, for names the context lacks: wait(seconds) lets that time pass; page('method',
 * 'arg') calls the shown WebView's APP bridge as its page would; link('url') follows a link in it.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

	/**
	 * Group 1 is the name and group 2 the raw argument text, where quoted parts may hold ')'; in
	 * f(1, 'a)b') g() it finds f with 1, 'a)b', then g with empty text.
	 */
	private static final Pattern CALL = Pattern.compile("(\\w+)\\(((?:'[^']*'|[^)])*)\\)");
	/**
	 * Every activity settle has launched, in launch order; nothing removes entries, so it spans
	 * all tests in this JVM.
	 */
	private static final List<ActivityController<? extends Activity>> launched = new ArrayList<ActivityController<? extends Activity>>();

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		String meta = System.getProperty("air.meta", "");
		if (!meta.isEmpty()) {
			Bundle metaData = new Bundle();
			// Splits at the first '=', so KEY=a=b stores a=b under KEY; text without '=' makes
			// indexOf give -1 and substring throw.
			metaData.putString(meta.substring(0, meta.indexOf('=')), meta.substring(meta.indexOf('=') + 1));
			String packageName = RuntimeEnvironment.getApplication().getPackageName();
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.getInternalMutablePackageInfo(packageName).applicationInfo.metaData = metaData;
		}
		installBillingStore();
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREContext.setHost(new FREContext.Host() {
			@Override
			public Activity getActivity() {
				return activity;
			}

			@Override
			public void onStatusEvent(FREContext context, String code, String level) {
				System.out.println("status event: code=" + code + " level=" + level);
			}
		});

		FREExtension extension = (FREExtension) Class.forName(System.getProperty("air.extension")).newInstance();
		extension.initialize();
		FREContext context = extension.createContext(System.getProperty("air.context"));
		System.out.println("createContext(" + System.getProperty("air.context") + ") -> " + context);
		Matcher call = CALL.matcher(System.getProperty("air.calls", ""));
		while (call.find() && context != null) {
			FREObject[] args = parseArgs(call.group(2));
			System.out.println("call " + call.group(1) + "(" + call.group(2) + ")");
			// A context function always beats a pseudo-call of the same name. A name neither knows
			// makes hostCall return false, so get below returns null and the call throws
			// NullPointerException.
			if (!context.getFunctions().containsKey(call.group(1)) && hostCall(call.group(1), args)) {
				settle();
				continue;
			}
			FREObject result = context.getFunctions().get(call.group(1)).call(context, args);
			System.out.println(call.group(1) + " -> " + result);
			settle();
		}
		if (context != null) {
			context.dispose();
		}
		extension.dispose();
	}

	/** The device's Google Play billing service, played by the stand-in store, bound by its intent. */
	public static InAppBillingStore installBillingStore() {
		InAppBillingStore store = new InAppBillingStore(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(InAppBillingStore.BIND_ACTION).setPackage(InAppBillingStore.PACKAGE),
				new ComponentName(InAppBillingStore.PACKAGE, InAppBillingStore.class.getName()), store);
		return store;
	}

	/** Runs the main looper and waits for background work until both stay quiet. */
	public static void settle() throws Exception {
		// quiet counts idle rounds in a row and any work resets it, so with the 20 ms sleeps the
		// loop ends no sooner than about 200 ms after the last work.
		for (int quiet = 0; quiet < 10; ) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			// One started intent per round; others are taken in later rounds, each counted busy.
			// One without a component, such as a VIEW of a URL, is only printed.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null) {
				busy = true;
				System.out.println("started activity: " + started + (started.getData() == null ? "" : " " + started.getData()));
				if (started.getComponent() != null) {
					// Android would launch the app's own activity.
					Activity activity = launch(started);
					ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
					if (request != null) {
						// and the screen that the activity started for a result, handing the result back.
						Activity screen = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
						int resultCode = shadowOf(screen).getResultCode();
						System.out.println("result of " + screen.getIntent() + ": " + resultCode);
						shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, shadowOf(screen).getResultIntent());
					}
				}
			}
			busy |= destroyFinished();
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(20);
		}
	}

	/** Destroys the launched activities that have finished, as Android would. */
	private static boolean destroyFinished() {
		boolean any = false;
		for (ActivityController<? extends Activity> controller : launched) {
			// isDestroyed keeps an activity from being torn down again in later rounds; the pause,
			// stop, destroy order follows Android's lifecycle.
			if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
				any = true;
			}
		}
		return any;
	}

	/**
	 * Returns false, having changed nothing, for any name but wait, page and link, and true once
	 * it has handled one.
	 */
	static boolean hostCall(String name, FREObject[] args) throws Exception {
		if (name.equals("wait")) {
			// Both clocks: java.util.Timer counts real time, the main looper its own.
			Thread.sleep(args[0].getAsInt() * 1000L);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(args[0].getAsInt()));
			return true;
		}
		WebView webView = null;
		for (ActivityController<? extends Activity> controller : launched) {
			// The last launched activity not yet destroyed decides: a later one without a WebView
			// resets the pick to null, while destroyed ones keep the earlier pick.
			webView = controller.get().isDestroyed() ? webView : findWebView(controller.get().getWindow().getDecorView());
		}
		if (name.equals("page")) {
			Object bridge = shadowOf(webView).getJavascriptInterface("APP");
			// Invokes every public method of the bridge that has the given name, the
			// JavascriptInterface annotation and one parameter per remaining argument, all passed
			// as strings: page('onData', 'x') calls onData("x"), and a non-string argument throws
			// in getAsString.
			for (Method method : bridge.getClass().getMethods()) {
				if (method.getName().equals(args[0].getAsString()) && method.getParameterCount() == args.length - 1
						&& method.isAnnotationPresent(JavascriptInterface.class)) {
					Object[] values = new Object[args.length - 1];
					for (int i = 1; i < args.length; i++) {
						values[i - 1] = args[i].getAsString();
					}
					method.invoke(bridge, values);
				}
			}
		} else if (name.equals("link")) {
			// The client's boolean is ignored and nothing loads the URL into the view, so a link
			// the client does not handle changes nothing.
			shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, args[0].getAsString());
		} else {
			return false;
		}
		System.out.println("WebView: url=" + shadowOf(webView).getLastLoadedUrl() + " visible=" + (webView.getVisibility() == View.VISIBLE));
		return true;
	}

	/**
	 * Depth-first in child order, returning the first WebView found, or null; for a plain View the
	 * instanceof test ends the loop at once.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Activity launch(Intent intent) throws Exception {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup();
		launched.add(controller);
		return controller.get();
	}

	private static FREObject[] parseArgs(String text) throws Exception {
		List<FREObject> args = new ArrayList<FREObject>();
		// Each argument is quoted text, a bracketed list or a run without commas, then a comma or
		// the end: "1, 'a,b', [x,y]" yields 1, 'a,b' and [x,y], and empty text yields none.
		Matcher arg = Pattern.compile("\\s*('[^']*'|\\[[^\\]]*\\]|[^,]+)\\s*(,|$)").matcher(text);
		while (arg.find() && arg.end() > arg.start()) {
			args.add(parse(arg.group(1).trim()));
		}
		return args.toArray(new FREObject[0]);
	}

	private static FREObject parse(String value) throws Exception {
		if (value.startsWith("'")) {
			return FREObject.newObject(value.substring(1, value.length() - 1));
		}
		if (value.startsWith("[")) {
			FREArray array = FREArray.newArray(0);
			String items = value.substring(1, value.length() - 1).trim();
			// Every comma splits and every apostrophe is dropped: ['a','b'] gives an Array of "a"
			// and "b", [1,2] one of the strings "1" and "2", and [] an empty Array.
			for (String item : items.isEmpty() ? new String[0] : items.split(",")) {
				array.setObjectAt(array.getLength(), FREObject.newObject(item.trim().replace("'", "")));
			}
			return array;
		}
		if (value.equals("true") || value.equals("false")) {
			return FREObject.newObject(Boolean.parseBoolean(value));
		}
		// Whole numbers become int; 3000000000 matches too, but parseInt throws
		// NumberFormatException.
		if (value.matches("-?\\d+")) {
			return FREObject.newObject(Integer.parseInt(value));
		}
		// A point needs digits after it: 2.5 and .5 become Number, while 2. falls through to a
		// string.
		if (value.matches("-?\\d*\\.\\d+")) {
			return FREObject.newObject(Double.parseDouble(value));
		}
		return FREObject.newObject(value);
	}
}
