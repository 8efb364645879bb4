/*
 * Stand-in for Google Play's billing service, the Play Store's end of IInAppBillingService: billing is
 * supported, nothing is owned, and a purchase screen ends cancelled. Only a test's own setPaid(true)
 * makes purchases paid; a paid item is then owned until it is consumed. It holds no key of the game,
 * so its purchases carry no signature that the SDK's check takes. The app binds it as it binds
 * Play's, with the action "com.android.vending.billing.InAppBillingService.BIND" and the package
 * "com.android.vending"; under Robolectric a test hands onBind's binder for that intent to
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends Service {

	private static boolean paid;
	/** The purchases owned: token -> purchase JSON. */
	private static final Map<String, String> owned = new LinkedHashMap<String, String>();
	private static int orders;

	/** For tests only: whether the purchases from now on are paid. */
	public static void setPaid(boolean paid) {
		InAppBillingService.paid = paid;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {

			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
					String developerPayload) {
				// Any sku gets a buy intent here, whereas Play answers an unknown sku with an
				// error code.
				Intent buy = new Intent(InAppBillingService.this, PurchaseActivity.class)
						.putExtra("packageName", packageName).putExtra("sku", sku)
						.putExtra("developerPayload", developerPayload);
				Bundle reply = new Bundle();
				reply.putInt("RESPONSE_CODE", 0);
				reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, buy,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				return reply;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle reply = new Bundle();
				reply.putInt("RESPONSE_CODE", 0);
				synchronized (owned) {
					// Every owned purchase comes back in one reply with empty signatures, whatever
					// the type or continuation token. Play, by contrast, signs each purchase and
					// splits long lists with INAPP_CONTINUATION_TOKEN.
					reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
					reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST",
							new ArrayList<String>(Collections.nCopies(owned.size(), "")));
				}
				return reply;
			}

			@Override
			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				synchronized (owned) {
					return owned.remove(purchaseToken) != null ? 0 : 8;
				}
			}
		};
	}

	/** Play's purchase screen: cancelled, or paid when a test set it so. */
	public static class PurchaseActivity extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (!paid) {
				setResult(RESULT_CANCELED);
			} else {
				Intent buy = getIntent();
				String token;
				JSONObject purchase = new JSONObject();
				synchronized (owned) {
					token = "token" + (++orders);
					try {
						purchase.put("orderId", "GPA." + orders).put("packageName", buy.getStringExtra("packageName"))
								.put("productId", buy.getStringExtra("sku"))
								.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
								.put("developerPayload", buy.getStringExtra("developerPayload"))
								.put("purchaseToken", token);
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
					owned.put(token, purchase.toString());
				}
				setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
						.putExtra("INAPP_PURCHASE_DATA", purchase.toString()).putExtra("INAPP_DATA_SIGNATURE", ""));
			}
			finish();
		}
	}
}
