/*
 * open() finishes any tracked popup, keeps the callback in a static field and starts this activity
 * with the config as extras; each new instance copies that callback into its own field on
 * construction. onCreate builds a dimmed backdrop, a margined inner area, a hidden WebView and a
 * spinner, and starts a 30 second timeout. Results leave through onDataFromPopup: TIMEOUT from the
 * timer, CLOSE from every onDestroy.
 */
package com.melvaren.one.reward.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-screen activity that shows the reward widget in a WebView over a dimmed backdrop. Only one
 * instance is tracked at a time. Results go to the callback given to open(), or out as a DATA_ACTION
 * broadcast when there is no callback.
 */
public class OneRewardPopup extends Activity {

	private static final float ASPECT_RATIO = 3f/2f; // target 3:2 aspect ratio for the popup content
	private static final String TAG = "OneRewardPopup";
	private static final String TIMEOUT = "OneRewardPopupEvent.timeout";
	private static final String CLOSE = "OneRewardPopupEvent.close";

	/**
	 * Broadcast action used when a popup has no callback; the result goes in the data extra that
	 * OneRewardPopupBroadcastReceiver reads.
	 */
	public static final String DATA_ACTION = "com.melvaren.one.reward.popup.OneRewardPopup#dataAction";
	
	/**
	 * Set by open() before the activity starts and read when the next instance is constructed;
	 * null means results go out as broadcasts.
	 */
	private static StringCallback _onDataFromPopup;
	/**
	 * Set only at the end of onCreate, so close() misses a popup that is started but not yet
	 * created. It is cleared by close() and by that instance's onDestroy.
	 */
	private static OneRewardPopup instance = null;
	
	// The callback of the open() that started this popup, so a later open() does not get its results.
	private final StringCallback _callback = _onDataFromPopup;
	private RelativeLayout _relativeLayout;
	private ProgressBar _spinner;
	private WebView _webView;
	private Timer _timer;
	private RelativeLayout relativeLayoutIn;
	
	private PopupConfig config; 

	public static void open(Context activity, PopupConfig config) {
		open(activity, config, null);
	}

	public static void open(Context parentActivity, PopupConfig config, StringCallback onDataFromPopup) {
		Log.d(TAG, " open: " + config.cdnUrl + " " + config.userId + " " + config.currency + " " + config.deeplink );
		// The old popup keeps its callback in its own field, so replacing the static one does not
		// redirect the CLOSE it sends.
		close();
		_onDataFromPopup = onDataFromPopup;
		Intent intent = new Intent(parentActivity, OneRewardPopup.class);
		intent.putExtras(config.toBundle());
		parentActivity.startActivity(intent);
	}

	public static void open(Context parentActivity, float margins, float aspectRatio, String cdnWebsiteUrl, String oneRewardUrl, String appKey, String userId, String sessionId, String currency, String platform, String deeplink, StringCallback onDataFromPopup) {
		open(parentActivity, new PopupConfig(margins, cdnWebsiteUrl, oneRewardUrl, appKey, userId, sessionId, currency, platform, deeplink), onDataFromPopup);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Intent extras win over saved state; with neither, config stays null.
		if(getIntent() != null) {
			config = new PopupConfig().fromBundle(getIntent().getExtras());
		} else if(savedInstanceState != null) {
			config = new PopupConfig().fromBundle(savedInstanceState);
		}
		
		_timer = new Timer();
		// After 30 seconds it reports TIMEOUT and finishes; this runs on the timer thread, not the
		// UI thread.
		_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				onDataFromPopup(TIMEOUT);
				OneRewardPopup.this.finish();
			}
		}, 30000);
		_relativeLayout = new RelativeLayout(this);
		_relativeLayout.setBackgroundColor(0xC0000000);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		setContentView(_relativeLayout, layoutParams);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Hide the status and navigation bars.
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			decorView.setSystemUiVisibility(uiOptions);
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float height = dm.heightPixels;
		float width = dm.widthPixels;
		float marginHorizontal, marginVertical;
		float smallestSide = Math.min(width, height);
		float largestSide = Math.max(width, height);
		float _margins = config.margins;
		// Screens longer than 3:2 get the percentage margin on the short side and padding on the
		// long side, so the inner area is 3:2. Others get the percentage margin on the long side,
		// sized from the short side. Example 1920x1080, margins 10: 1.78 > 1.5, so vertical = 108
		// and horizontal = (1920 - 864 * 1.5) / 2 = 312, leaving 1296x864.
		if((largestSide / smallestSide) > ASPECT_RATIO) {
			marginVertical = smallestSide * (_margins / 100);
			marginHorizontal = (largestSide - ((smallestSide - (2.0f * marginVertical)) * ASPECT_RATIO)) / 2.0f;
		} else {
			marginHorizontal = smallestSide * (_margins / 100);
			marginVertical = (smallestSide - ((largestSide - (2.0f * marginHorizontal)) / ASPECT_RATIO)) / 2.0f;
		}
		
		relativeLayoutIn = new RelativeLayout(this);	
		RelativeLayout.LayoutParams layoutParamsIn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParamsIn.setMargins((int)marginHorizontal, (int)marginVertical, (int)marginHorizontal, (int)marginVertical);
		
		relativeLayoutIn.setLayoutParams(layoutParamsIn);
		
		
		_relativeLayout.addView(relativeLayoutIn);
		
		TableLayout.LayoutParams lpWebView = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
		_webView = new WebView(getApplicationContext());

		_webView.setVisibility(View.INVISIBLE);
		_webView.setLayoutParams(lpWebView);
		
		relativeLayoutIn.addView(_webView);
		
		WebSettings webViewSettings = _webView.getSettings();
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setSupportZoom(false);
		webViewSettings.setBuiltInZoomControls(false);
		webViewSettings.setSupportMultipleWindows(false);
		_webView.setVerticalScrollBarEnabled(false);
		_webView.setHorizontalScrollBarEnabled(false);
		_webView.setBackgroundColor(Color.TRANSPARENT);
		_webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		_webView.setWebViewClient(new JSCustomWebViewClient());

		// Exposes a JSInterface bound to this activity to the page's JavaScript as APP.
		_webView.addJavascriptInterface(new JSInterface(this), "APP");
		Log.d(TAG, " onCreate - pre webView.loadUrl: ");
		_webView.loadUrl(config.getWidgetUrl());
		// While loading, a backdrop tap closes the popup; setWebViewAsVisible removes this
		// listener when the page shows.
		_relativeLayout.setOnClickListener(closePopupClickListener);

		_spinner = new ProgressBar(this);
		RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		_spinner.setLayoutParams(spinnerParams);
		_relativeLayout.addView(_spinner);
		
		instance = this;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		if(config!=null) {
			config.toBundle(outState);
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Sent on every destroy, so a timed-out popup reports TIMEOUT and then CLOSE.
		onDataFromPopup(CLOSE);
		// The timer is cancelled and the client and the JS bridge are detached before destroy, so
		// no more timer or page callbacks reach this activity.
		cancelTimer();
		_webView.setWebViewClient(null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			_webView.removeJavascriptInterface("APP");
		relativeLayoutIn.removeView(_webView);
		_webView.destroy();
		_webView = null;
		// A newer popup may already be tracked (see close()); only this one is cleared.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
	
	void cancelTimer() {
		if(_timer != null) {
			_timer.cancel();
			_timer = null;
		}
	}
	
	/**
	 * View changes run on the UI thread, so any thread may call this; _webView may already be null
	 * after onDestroy.
	 */
	void setWebViewAsVisible() {
		Log.d(TAG, " setWebViewAsVisible");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "Setting WebView to VISIBLE");
				if(_webView != null)
					_webView.setVisibility(View.VISIBLE);
				_relativeLayout.setOnClickListener(null);
				_relativeLayout.removeView(_spinner);
				_spinner = null;
			}
		});
	}

	/**
	 * Stops tracking at once; the instance check in that popup's onDestroy then leaves any newer
	 * popup tracked.
	 */
	public static void close() {
		if(instance != null) {
			instance.closePopup();
			instance = null;
		}
	}

	/**
	 * Cancelling first keeps a close from also producing TIMEOUT; onDestroy still reports CLOSE.
	 */
	public void closePopup() {
		cancelTimer();
		this.finish();
	}

	private View.OnClickListener closePopupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			closePopup();
		}
	};

	private class JSCustomWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url)
		{
			view.loadUrl("javascript:checkIfComplete(2)");
		}

		/**
		 * CDN links load in this WebView and others open outside via ACTION_VIEW; returning true
		 * means the WebView never follows a link itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, url);
			try {
				if(isCdnUrl(url)){
					view.loadUrl(url);
				}else{
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				}
			} catch (Exception e) {
				Log.d(TAG, "Error shouldOverrideUrlLoading: url=" + url);
			}
			return true;
		}

		/**
		 * The load has already begun, so a non-CDN page opens outside without this method stopping
		 * it here.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			try {
				if(isCdnUrl(url)){
					super.onPageStarted(view,url,favicon);
				}else{
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				}
			} catch (Exception e) {
				Log.d(TAG, "Error onPageStarted: url=" + url);
			}
		}

		private boolean isCdnUrl(String url) {
			String cdnUrl = config.cdnUrl;
			if (url == null || cdnUrl == null || cdnUrl.length() == 0)
				return false;
			boolean hasScheme = cdnUrl.contains("://");
			// The leading // makes Uri read a scheme-less cdnUrl as host and path.
			Uri base = Uri.parse(hasScheme ? cdnUrl : "//" + cdnUrl);
			Uri target = Uri.parse(url);
			if (base.getHost() == null || !base.getHost().equalsIgnoreCase(target.getHost()))
				return false;
			if (hasScheme && (base.getScheme() == null || !base.getScheme().equalsIgnoreCase(target.getScheme())))
				return false;
			// getPort() is -1 when no port is written, so a base with port 8080 rejects a URL with
			// an implicit port.
			if (base.getPort() != -1 && base.getPort() != target.getPort())
				return false;
			String basePath = base.getPath() == null ? "" : base.getPath();
			String targetPath = target.getPath() == null ? "" : target.getPath();
			return targetPath.startsWith(basePath);
		}
	}

	/**
	 * Uses this popup's own callback, or a DATA_ACTION broadcast when it has none.
	 */
	void onDataFromPopup(String data) {
		Log.d(TAG, "onDataFromPopup: " + data);
		if(_callback != null) {
			_callback.pass(data);
		} else {
			Intent intent = new Intent(DATA_ACTION);
			intent.putExtra("data", data);
			sendBroadcast(intent);
		}
	}
}
