/*
 * Stand-in for Google Play's purchase screen, part of the stand-in billing host: nothing is paid
 * here, so the screen ends cancelled as soon as it opens, as when the buyer backs out.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", InAppBillingStore.USER_CANCELED));
		finish();
	}
}
