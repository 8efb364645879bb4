/*
 * Runs Google Play in-app billing for the SDK against a payment server. The flow fetches a billing
 * key, sets up PPSGameIabHelper, and queries owned items. For each payment it creates a server
 * order, launches the purchase with the payload uid_order_money, verifies the receipt on the
 * server and consumes it. googlePlayInit must finish its asynchronous setup before googlePlay is
 * called; until then googlePlay only shows the init-exception toast. The singleton shares the
 * cached key, the helper and one reused progress dialog across these callbacks. Outcomes go to the
 * platform listener and to sendLog.
 */
package com.ixlero.sdk.google.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.openudid.PPSUUID;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.SimpleCrypto;
import com.ixlero.sdk.widget.PPSProgressDialog;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameGoogleBilling {

	private static final boolean DEBUG = false;
	private static final String TAG = "BILLING";
	private static final String CREATE_ORDER = "https://pay.gamepay.example/pay_api/pay/createAppOrder";
	private static final String CREATE_ORDER_DEBUG = "https://test.pay.gamepay.example/pay_api/pay/createAppOrder";
	private static final String VERIFICATION_ORDER = "https://pay.gamepay.example/pay_api/pay/submitAppOrder";
	private static final String VERIFICATION_ORDER_DEBUG = "https://test.pay.gamepay.example/pay_api/pay/submitAppOrder";
	private static final String GET_GOOGLE_PLAY_KEY = "https://pay.gamepay.example/interface/googleplay";
	private static final String GET_GOOGLE_PLAY_KEY_DEBUG = "https://pay.gamepay.example/interface/googleplay";
	/**
	 * Appended to the uid and game id before hashing to build the "sign" value of every signed
	 * request.
	 */
	private static final String ORDER_KEY = "YOUR_ORDER_KEY";
	private static final String LOG = "https://pay.gamepay.example/pay_api/pay/addAppLog";
	private static final String LOG_DEBUG = "https://test.pay.gamepay.example/pay_api/pay/addAppLog";
	
	/**
	 * Static cache of the billing key. Once it is filled, later googlePlayInit calls skip the
	 * network fetch and go straight to billingInit.
	 */
	private static String GOOGLE_PLAY_KEY = "";
	/**
	 * Null until billingInit runs. Every callback returns early while it is null, and googlePlay
	 * refuses to pay until it reports setup done.
	 */
	private PPSGameIabHelper mHelper;
	private static PPSGameGoogleBilling googleBilling;
	/**
	 * Created lazily by googlePlay and reused for both the order-creation and verification
	 * messages. Paths reached from init can run before it exists, which is why verificationOrder
	 * null-checks it.
	 */
	private PPSProgressDialog dialog;

	private PPSGameGoogleBilling() {
	}

	/**
	 * Lazily creates a single shared instance, so all callers share the helper, dialog and key
	 * state.
	 */
	public static PPSGameGoogleBilling getIntence() {
		if (googleBilling == null) {
			googleBilling = new PPSGameGoogleBilling();
		}
		return googleBilling;
	}

	private static void printLog(String mssage) {
	}

	/**
	 * Signs with MD5 of game id followed by ORDER_KEY, with no uid, and lets the caller's handler
	 * parse the reply.
	 */
	private static void getGooglePlayKey(JsonHttpResponseHandler responseHandler) {
		String sign = SimpleCrypto.toMd5(PPSUserManager.GAME_ID + ORDER_KEY);
		RequestParams params = new RequestParams();
		params.put("game_id", PPSUserManager.GAME_ID);
		params.put("sign", sign);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		if (PPSConfigManager.isDebug) {
			httpClient.get(GET_GOOGLE_PLAY_KEY, params, responseHandler);
		} else {
			httpClient.get(GET_GOOGLE_PLAY_KEY, params, responseHandler);
		}
	}

	/**
	 * Reached only from the create-order mode of PPSQueryInventoryFinishListener, after googlePlay
	 * has shown the dialog. On success it starts the Play purchase flow tied to the new server
	 * order id.
	 */
	private void createOrder(final Activity activity, final String uid,
			final String sku, final String money, final String userData) {
		printLog("createOrder");
		String deviceId = PPSUUID.getLocalUUID(activity).trim();
		TelephonyManager manager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String imei = manager.getDeviceId();
		// The sign is MD5 of the plain concatenation. For uid "1001" and game id "12", the hashed
		// text is "100112" followed by ORDER_KEY.
		final String sign = SimpleCrypto.toMd5(uid + PPSUserManager.GAME_ID
				+ ORDER_KEY);
		RequestParams params = new RequestParams();
		params.put("user_id", uid);
		params.put("game_id", PPSUserManager.GAME_ID);
		params.put("qudao_id", "");
		// Dev builds send dev_server_id and others send server_id; a request never carries both.
		if (PPSConfigManager.isDev()) {
			params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
		}else {
			params.put("server_id", PPSUserManager.SERVER_ID);
		}
		params.put("role_id", PPSUserManager.ROLE_ID);
		params.put("money", money);
		params.put("device", "android");
		params.put("sdk_version", PPSPlatform.getSDKVersion());
		params.put("return_dev_info", userData);
		params.put("pay_ad_source", PPSMobileStatus.SOURCE);// 渠道
		params.put("device_id", deviceId);
		params.put("imei", imei);
		params.put("pay_type", "GOOGLEPAY");
		params.put("sign", sign);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = CREATE_ORDER;
		if (PPSConfigManager.isDebug) {
			url = CREATE_ORDER_DEBUG;
		}
		httpClient.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The dialog is non-null here because googlePlay created it before starting the
				// inventory query that leads to this call.
				dialog.dismiss();
				try {
					// Checked again because the helper may have been replaced or reset while the
					// order request was in flight.
					if (mHelper != null && mHelper.isIabHelperSetUp()) {
						String order_id = response.getString("order_id");
						// This becomes the purchase's developer payload, which verificationOrder
						// and the consume listener split on "_". For uid "1001", order "A7" and
						// money "6" it is "1001_A7_6".
						String extraData = uid + "_" + order_id + "_" + money;
						mHelper.launchPurchaseFlow(activity, sku,
								Integer.valueOf(PPSUserManager.GAME_ID),
								new PPSPurchaseFinishedListener(activity,
										order_id), extraData);
					} else {
						GeneraryUsing
								.showToast(
										activity,
										PPSResourcesUtil
												.getStringFormResouse(activity,
														"ppsgame_googlebilling_init_exception"));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
					GeneraryUsing
							.showToast(
									activity,
									PPSResourcesUtil
											.getStringFormResouse(activity,
													"ppsgame_payment_order_info_wrong"));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				dialog.dismiss();
				GeneraryUsing
						.showToast(
								activity,
								PPSResourcesUtil
										.getStringFormResouse(activity,
												"ppsgame_payment_order_creat_wrong"));
			}
		});
	}

	/**
	 * Starts the asynchronous setup. The key fetch, helper setup and restoring query all complete
	 * later on callbacks, so the return of this method does not mean billing is ready.
	 */
	public void googlePlayInit(final Context context) {
		printLog("googlePlayInit.");
		if (TextUtils.isEmpty(GOOGLE_PLAY_KEY)) {
			getGooglePlayKey(new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						int status = response.getInt("status");
						String msg = response.getString("msg");
						// Only status 3 carries a key. Any other status shows the server's msg as
						// a toast and leaves billing uninitialised.
						if (status == 3) {
							msg = new String(Base64.decode(msg));
							// Drops 8 characters from each end of the decoded text, so a
							// 40-character result keeps characters 8 to 31. A decoded text shorter
							// than 16 characters would throw an exception that neither catch
							// handles.
							GOOGLE_PLAY_KEY = msg.substring(8,
									msg.length() - 8);
							billingInit(context);
						} else {
							GeneraryUsing.showToast(context, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						GeneraryUsing
								.showToast(
										context,
										PPSResourcesUtil
												.getStringFormResouse(context,
														"ppsgame_googlebilling_key_jsonexception"));
					} catch (Base64DecoderException e) {
						e.printStackTrace();
						GeneraryUsing
								.showToast(
										context,
										PPSResourcesUtil
												.getStringFormResouse(context,
														"ppsgame_googlebilling_key_base64exception"));
					}
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					GeneraryUsing
							.showToast(
									context,
									PPSResourcesUtil
											.getStringFormResouse(
													context,
													"ppsgame_googlebilling_key_fail"));
				}
			});
		} else {
			billingInit(context);
		}
	}

	/**
	 * Builds a fresh helper with the cached key on each call, replacing any previous one.
	 */
	private void billingInit(final Context context) {
		printLog("billingInit.");
		mHelper = new PPSGameIabHelper(context, GOOGLE_PLAY_KEY);
		mHelper.startSetup(new PPSGameIabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(PPSGameIabResult result) {
				printLog("onIabSetupFinished.");
				if (!result.isSuccess()) {
					GeneraryUsing
							.showToast(
									context,
									PPSResourcesUtil
											.getStringFormResouse(context,
													"ppsgame_googlebilling_init_exception"));
					return;
				} else {
					if (mHelper != null) {
						// Uses the context-only listener, so after setup every purchase already
						// owned is sent to the server for verification.
						mHelper.queryInventoryAsync(new PPSQueryInventoryFinishListener(
								context));
					}
				}
			}
		});
	}

	/**
	 * Entry point for a payment. It queries the inventory first, so an unconsumed purchase of the
	 * same sku is verified instead of a second order being created.
	 */
	public void googlePlay(final Activity activity, final String uid,
			final String sku, final String money, final String userData) {
		printLog("googlePlay");
		if (mHelper == null || !mHelper.isIabHelperSetUp()) {
			GeneraryUsing
					.showToast(
							activity,
							PPSResourcesUtil.getStringFormResouse(activity,
									"ppsgame_googlebilling_init_exception"));
			return;
		}
		// The dialog is bound to the first activity passed in and is reused afterwards.
		if (dialog == null) {
			dialog = PPSProgressDialog.createDialog(activity,
					"pps_payment_progress_dialog");
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
		}
		dialog.setMessage(PPSResourcesUtil.getStringFormResouse(activity,
				"ppsgame_payment_order_creat"));
		dialog.show();
		mHelper.queryInventoryAsync(new PPSQueryInventoryFinishListener(
				activity, uid, sku, money, userData));
	}

	/**
	 * Sends the Play receipt JSON and signature to the server with the order data recovered from
	 * the payload, then acts on the server's code.
	 */
	private void verificationOrder(final Context context,
			final PPSGamePurchase purchase) {
		printLog("verificationOrder");
		printLog("Signature => " + purchase.getSignature());
		printLog("purchase => " + purchase.getOriginalJson());
		String[] purchaseParams = purchase.getDeveloperPayload().split("_");
		// A payload that does not split into exactly three parts, such as a uid containing "_",
		// leads to no request, no log and no listener call.
		if (purchaseParams.length == 3) {
			String uid = purchaseParams[0];
			final String order_id = purchaseParams[1];
			String money = purchaseParams[2];
			final String subParam_billing_data = purchase.getOriginalJson();
			String subParam_billing_signnature = purchase.getSignature();
			String sign = SimpleCrypto.toMd5(uid + PPSUserManager.GAME_ID
					+ ORDER_KEY);
			RequestParams params = new RequestParams();
			params.put("user_id", uid);
			params.put("order_id", order_id);
			params.put("game_id", PPSUserManager.GAME_ID);
			params.put("money", money);
			params.put("pay_type", "GOOGLEPAY");
			params.put("subParam_billing_data", subParam_billing_data);
			params.put("subParam_billing_signature",
					subParam_billing_signnature);
			params.put("sign", sign);
			// Null when reached through the init-time restore before any googlePlay call; the
			// request is still sent in that case.
			if (dialog != null) {
				dialog.setMessage(PPSResourcesUtil.getStringFormResouse(
						context, "ppsgame_googlebilling_payment_verification"));
				dialog.show();
			}
			AsyncHttpClient httpClient = new AsyncHttpClient();
			String url = VERIFICATION_ORDER;
			if (PPSConfigManager.isDebug) {
				url = VERIFICATION_ORDER_DEBUG;
			}
			httpClient.post(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (dialog != null) {
						dialog.dismiss();
					}
					printLog("verificationOrder json => " + response.toString());
					try {
						int code = response.getInt("code");
						String msg = response.getString("msg");
						// Code 1 consumes the purchase, toasts and reports paymentResult(2). Code
						// 2 only consumes, with no toast or listener call. Any other code toasts
						// and reports 3. In every case the code and msg are logged.
						if (code == 1) {
							mHelper.consumeAsync(purchase,
									new PPSConsumeFinishedListener());
							GeneraryUsing.showToast(context, msg);
							PPSPlatform.getInstance().getListener()
									.paymentResult(2);
							PPSPlatform.getInstance().getListener()
									.leavePlatform();
						} else if (code == 2) {
							mHelper.consumeAsync(purchase,
									new PPSConsumeFinishedListener());
						} else {
							GeneraryUsing.showToast(context, msg);
							PPSPlatform.getInstance().getListener()
									.paymentResult(3);
							PPSPlatform.getInstance().getListener()
									.leavePlatform();
						}
						sendLog(order_id, code + "", msg);
					} catch (JSONException e) {
						e.printStackTrace();
						sendLog(order_id, "json exception",
								"To verify the order JSON is invalid");
					}
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
					if (dialog != null) {
						dialog.dismiss();
					}
					sendLog(order_id, "http exception",
							"To verify the order request failed");
				}
			});
		}
	}

	/**
	 * Works in one of two modes, chosen by constructor: paying for one sku, or restoring
	 * everything already owned.
	 */
	public class PPSQueryInventoryFinishListener implements
			PPSGameIabHelper.QueryInventoryFinishedListener {
		/**
		 * Set by the constructor. Only the activity fields are filled when it is true, and only
		 * context when it is false.
		 */
		boolean isCreateOrder = false;
		private Activity activity;
		private String uid;
		private String sku;
		private String money;
		private String userData;
		private Context context;

		public PPSQueryInventoryFinishListener(Activity activity, String uid,
				String sku, String money, String userData) {
			this.activity = activity;
			this.uid = uid;
			this.sku = sku;
			this.money = money;
			this.userData = userData;
			isCreateOrder = true;
		}

		/**
		 * Restore mode, used by billingInit after setup.
		 */
		public PPSQueryInventoryFinishListener(Context context) {
			this.context = context;
			isCreateOrder = false;
		}

		/**
		 * A failed query returns silently. In pay mode this leaves googlePlay's dialog showing.
		 */
		public void onQueryInventoryFinished(PPSGameIabResult result,
				PPSGameInventory inventory) {
			if (mHelper == null) {
				return;
			}
			if (result.isFailure()) {
				return;
			}
			printLog("Query inventory was successful.");
			if (isCreateOrder) {
				// An existing purchase of this sku is verified rather than bought again; only when
				// none is owned is a new server order created.
				PPSGamePurchase purchase = inventory.getPurchase(sku);
				if (purchase != null) {
					printLog(purchase.toString());
					verificationOrder(activity, purchase);
				} else {
					createOrder(activity, uid, sku, money, userData);
				}
			} else {
				List<PPSGamePurchase> list = inventory.getAllPurchases();
				for (PPSGamePurchase purchase : list) {
					if (purchase != null) {
						printLog(purchase.toString());
						verificationOrder(context, purchase);
					} else {
						printLog("purchase is null ");
					}
				}
			}
		}
	};

	/**
	 * Handles the end of a Play purchase for one server order, whose id is kept for logging
	 * failures.
	 */
	public class PPSPurchaseFinishedListener implements
			PPSGameIabHelper.OnIabPurchaseFinishedListener {
		private String order_id;// 服务器订单id
		private Context context;

		public PPSPurchaseFinishedListener(Context context, String order_id) {
			super();
			this.context = context;
			this.order_id = order_id;
		}

		@Override
		public void onIabPurchaseFinished(PPSGameIabResult result,
				PPSGamePurchase purchase) {
			printLog("Purchase finished: " + result + ", purchase: " + purchase);
			if (mHelper == null) {
				return;
			}
			// Every failure, known or not, is logged and then reported to the listener as
			// paymentResult(3) with leavePlatform. A response not listed in the switch logs an
			// empty message.
			if (result.isFailure()) {
				String mssage = "";
				switch (result.mResponse) {
				case -1005:// 用户取消支付
				case 1:
					mssage = PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_googlebilling_payment_cancel");
					GeneraryUsing.showToast(context, mssage);
					break;
				case 3:// 计费服务不可用
					mssage = PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_googlebilling_init_exception");
					GeneraryUsing.showToast(context, mssage);
					break;
				case 4:// 商品不可用
					mssage = PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_googlebilling_payment_unvailable");
					GeneraryUsing.showToast(context, mssage);
					break;
				case 5:// google开发者错误
					mssage = PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_googlebilling_developer_error");
					GeneraryUsing.showToast(context, mssage);
					break;
				case 6:// 支付失败
					mssage = PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_googlebilling_payment_fail");
					GeneraryUsing.showToast(context, mssage);
					break;
				case 7:// 商品已被拥有
					mssage = PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_googlebilling_payment_owned");
					// Shows no toast and starts verification of the owned item. The code after the
					// switch still runs, so the listener gets 3 and leavePlatform before
					// verification answers.
					if (purchase != null) {
						verificationOrder(context, purchase);
					}
					break;
				case 8:// 商品未被拥有
					mssage = PPSResourcesUtil.getStringFormResouse(context,
							"ppsgame_googlebilling_payment_not_owned");
					GeneraryUsing.showToast(context, mssage);
					break;
				}
				sendLog(order_id, result.mResponse + "", mssage);
				PPSPlatform.getInstance().getListener().paymentResult(3);
				PPSPlatform.getInstance().getListener().leavePlatform();
			} else {
				printLog("onIabPurchaseFinished Purchase successful.");
				// Success does not notify the listener here; verificationOrder reports the final
				// result once the server replies.
				if (purchase != null) {
					verificationOrder(context, purchase);
				} else {
					printLog("onIabPurchaseFinished Purchase is null ");
					PPSPlatform.getInstance().getListener().paymentResult(3);
					PPSPlatform.getInstance().getListener().leavePlatform();
				}
			}
		}
	};
	/**
	 * Only logs the consume outcome to the server; it never notifies the platform listener.
	 */
	public class PPSConsumeFinishedListener implements
			PPSGameIabHelper.OnConsumeFinishedListener {

		public void onConsumeFinished(PPSGamePurchase purchase,
				PPSGameIabResult result) {

			printLog("Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				return;
			}

			// The order id is read from the payload, split the same way as in verificationOrder; a
			// payload that is not three parts logs nothing.
			if (result.isSuccess()) {
				if (purchase != null) {
					String[] purchaseParams = purchase.getDeveloperPayload()
							.split("_");
					if (purchaseParams.length == 3) {
						String orderid = purchaseParams[1];
						sendLog(orderid, "Consumption successful",
								"Consumption successful. Provisioning");
					}
				}
			} else {
				if (purchase != null) {
					String[] purchaseParams = purchase.getDeveloperPayload()
							.split("_");
					if (purchaseParams.length == 3) {
						String orderid = purchaseParams[1];
						sendLog(orderid, "Consumption fail",
								"Error while consuming: " + result);
					}
				}
			}
		}
	};

	/**
	 * Passes activity results to the helper so a launched purchase flow can finish. It does
	 * nothing before billingInit has built a helper.
	 */
	public void handleGoogleBillingResult(int requestCode, int resultCode,
			Intent data) {
		if (mHelper != null) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Sends the log as an unsigned GET and ignores the response, since the handler overrides
	 * nothing.
	 */
	private static void sendLog(String order_id,String msg,String mark) {
		RequestParams params = new RequestParams();
		params.put("order_id", order_id);
		params.put("sl_message", msg);
		params.put("sl_mark", mark);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = LOG;
		if (PPSConfigManager.isDebug) {
			url = LOG_DEBUG;
		}
		httpClient.get(url, params, new JsonHttpResponseHandler());
	}
}
