/*
 * Wraps the Play billing service behind callbacks. startSetup must succeed before the other calls,
 * because they use mService, which stays null until the service connects. Results use
 * PPSGameIabResult codes, and the negative ones are made here. Inventory queries and consumes run
 * on new threads and post their listeners through mHandler. A purchase from launchPurchaseFlow
 * finishes only when the activity passes its onActivityResult to handleActivityResult with the
 * same request code. Only one purchase can be pending, since its request code and listener are
 * single fields.
 */
package com.ixlero.sdk.google.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Drives Google Play's in-app billing service (IInAppBillingService, API 3) for in-app items: binds
 * it, lists the purchases owned, runs a purchase screen and reads its result, and consumes a
 * purchase. Listeners are called on the main thread. A purchase counts only when Play signed its
 * data with the game's key (base64 X.509 RSA).
 */
public class PPSGameIabHelper {

	/**
	 * Version 3 of the billing API, passed to every call to the service.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	private Context mContext;
	private String mSignatureBase64;
	private IInAppBillingService mService;
	private boolean mSetupDone;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;
	/**
	 * Bound to the main looper, so posted listener calls run on the UI thread whichever thread
	 * finished the work.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(PPSGameIabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(PPSGameIabResult result, PPSGameInventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(PPSGameIabResult result, PPSGamePurchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(PPSGamePurchase purchase, PPSGameIabResult result);
	}

	public PPSGameIabHelper(Context ctx, String base64PublicKey) {
		// The application context is kept, so the service binding does not hold on to an activity.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/** Whether the data carries Play's signature made with the game's key. */
	private boolean verified(String data, String signature) {
		// Any failure, such as a bad base64 key, an unknown algorithm or null data, returns false,
		// so a purchase that cannot be checked is treated as unsigned.
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64))));
			// The signature covers the UTF-8 bytes of the JSON exactly as received, so any
			// reformatting of data makes it fail.
			sig.update(data.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature));
		} catch (Exception e) {
			return false;
		}
	}

	/** Whether the service is bound and supports in-app billing. */
	public boolean isIabHelperSetUp() {
		return mSetupDone;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					// -1001 marks a remote exception and lies in the helper's own negative range.
					response = -1001;
				}
				// Only response 0 counts as set up. For example, 3 leaves mSetupDone false and
				// reports "Billing not supported.".
				mSetupDone = response == 0;
				listener.onIabSetupFinished(new PPSGameIabResult(response,
						mSetupDone ? "Setup successful." : "Billing not supported."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
				// Cleared so that isIabHelperSetUp reports false once the service goes away.
				mSetupDone = false;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The explicit package limits binding to the Play Store's service, and bindService needs
		// an explicit intent on recent Android versions.
		intent.setPackage("com.android.vending");
		if (!mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			// When binding is refused, the listener hears code 3 at once instead of waiting for
			// onServiceConnected.
			listener.onIabSetupFinished(new PPSGameIabResult(3, "Billing service unavailable."));
		}
	}

	/** Lists the purchases owned, off the main thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Runs on its own thread because getPurchases is a blocking call to another process.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PPSGameInventory inventory = new PPSGameInventory();
				int response;
				try {
					String token = null;
					// Pages through the owned purchases: each reply may carry a continuation token
					// for the next call, and the loop stops when no token comes or a response is
					// non-zero.
					do {
						Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, token);
						response = owned.getInt("RESPONSE_CODE");
						if (response != 0) {
							break;
						}
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						for (int i = 0; i < data.size(); i++) {
							// Purchases that fail the signature check are skipped, not reported as
							// errors.
							if (verified(data.get(i), signatures.get(i))) {
								inventory.addPurchase(new PPSGamePurchase(data.get(i), signatures.get(i)));
							}
						}
						token = owned.getString("INAPP_CONTINUATION_TOKEN");
					} while (token != null);
				} catch (RemoteException e) {
					response = -1001;
				} catch (JSONException e) {
					// A purchase JSON that does not parse gives -1002, and the inventory then
					// holds whatever items were added before it.
					response = -1002;
				}
				// The message is fixed, so only the code tells success from failure.
				final PPSGameIabResult result = new PPSGameIabResult(response, "Inventory refresh.");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Opens the purchase screen for the sku with the payload; its result comes back through
	 * handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// extraData becomes the developer payload stored with the purchase, which
			// getDeveloperPayload reads back later.
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != 0) {
				listener.onIabPurchaseFinished(new PPSGameIabResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// Stored only after a buy intent is obtained, so a failed attempt leaves the previous
			// request code and listener in place.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// The three zeros are the fill-in flags, the flag mask and extra flags; the result
			// returns to act's onActivityResult under requestCode.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new PPSGameIabResult(-1004, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new PPSGameIabResult(-1001, "Remote exception."), null);
		}
	}

	/** Takes the purchase screen's result; false when the result is not of a purchase started here. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Rejects results of other requests, and a second delivery after the listener has been
		// cleared.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the call, so the listener is called at most once per purchase.
		mPurchaseListener = null;
		PPSGamePurchase purchase = null;
		PPSGameIabResult result;
		// The checks run in order: a cancel gives -1005, any other non-OK code or missing data
		// gives -1006, and a non-zero RESPONSE_CODE in the data passes through as is, for example
		// 7 for an item already owned.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new PPSGameIabResult(-1005, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			result = new PPSGameIabResult(-1006, "Unknown purchase response.");
		} else if (data.getIntExtra("RESPONSE_CODE", 0) != 0) {
			result = new PPSGameIabResult(data.getIntExtra("RESPONSE_CODE", 0), "Problem purchasing item.");
		} else {
			try {
				// The purchase is built before verification, so on -1003 the listener still
				// receives it alongside the failed result.
				purchase = new PPSGamePurchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
						data.getStringExtra("INAPP_DATA_SIGNATURE"));
				result = verified(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"))
						? new PPSGameIabResult(0, "Success.")
						: new PPSGameIabResult(-1003, "Signature verification failed.");
			} catch (JSONException e) {
				result = new PPSGameIabResult(-1002, "Failed to parse purchase data.");
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Consumes the purchase, off the main thread, so that its item can be bought again. */
	public void consumeAsync(final PPSGamePurchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response;
				try {
					// Consumes by purchase token; the service's code goes to the listener
					// unchanged, with 0 meaning consumed.
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				} catch (RemoteException e) {
					response = -1001;
				}
				final PPSGameIabResult result = new PPSGameIabResult(response, "Consume " + purchase.getSku() + ".");
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}
}
