/*
 * Starts payments and loads payment-channel settings for the SDK. The loaders fetch the server's
 * payment status, amount limits and channel data, keep them in static fields, persist the channel
 * data to SharedPreferences and signal an optional Handler with PAYMENT_CONFIG or PAYMENT_ERROR;
 * getPaymentConfig reads it back later. ppsPayment and googlePlay share one gate: SDK initialized,
 * guests redirected to account binding, money, role id and server id verified into PPSUserManager,
 * then UI work posted with runOnUiThread. Both return an int code synchronously, before the posted
 * UI work runs.
 */
package com.ixlero.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.ixlero.sdk.BindAccountActivity;
import com.ixlero.sdk.ChargeCenterActivity;
import com.ixlero.sdk.ChargeCenterTWActivity;
import com.ixlero.sdk.exception.DataVerification;
import com.ixlero.sdk.exception.PaymentMoneyException;
import com.ixlero.sdk.exception.RoleIdException;
import com.ixlero.sdk.exception.ServerIdException;
import com.ixlero.sdk.google.billing.PPSGameGoogleBilling;
import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSGuestSignInService;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSPaymetManager {

	/**
	 * Values of PAYMENT_STATUS; INIT holds until a loader stores the server's status.
	 */
	public static final int PAYMENT_STATUS_OPEN = 1;

	public static final int PAYMENT_STATUS_CLOSE = 2;

	public static final int PAYMENT_STATUS_WATTING = 3;

	public static final int PAYMENT_STATUS_INIT = 0;

	/**
	 * What-codes sent to the Handler given to the loaders.
	 */
	public static final int PAYMENT_CONFIG = 50;

	public static final int PAYMENT_ERROR = 51;

	public static final String SDOCARD = "SDOCARD";
	public static final String ALIPAYSECURE = "ALIPAYSECURE";
	public static final String ALIPAYWAP = "ALIPAYWAP";
	public static final String BYPAY = "BYPAY";
	public static final String MO9 = "MO9";
	public static final String MYCARD = "MYCARDMB";
	public static final String TENPAYWAP = "TENPAYWAP";

	public static final String UPMP = "UPMP";

	public static final String LTCZKHT = "LTCZKHT";

	public static final String YDCZKHT = "YDCZKHT";
	
	public static final String JKCARDWAP = "JKCARDWAP";

	public static int PAYMENT_STATUS = PAYMENT_STATUS_INIT;

	/**
	 * Defaults kept until a loader with an open status overwrites them from the response.
	 */
	public static int PAYMENT_MIN_MONEY = 5;

	public static int PAYMENT_MAX_MONEY = 99999;

	public static int PAYMENT_DEFAULT_MONEY = 0;
	/**
	 * Cached channel data, set by the loaders only when the status is open and refreshed from
	 * SharedPreferences by getPaymentConfig.
	 */
	private static String paymentConfig = "";

	public static boolean isHiddenPruchase = false;

	/**
	 * Read by setInitSDK for Taiwan, where true picks Google Play billing init over the Taiwan
	 * payment-type request, so it must be set before init.
	 */
	public static boolean isGoogleBilling = false;

	/**
	 * The overloads fill in an empty userData and then a money of 0, which the main method treats
	 * as no fixed amount.
	 */
	public static int ppsPayment(final Activity activity, String roleId,
			String serverId, PPSPlatformListener listener) {
		return ppsPayment(activity, roleId, serverId, "", listener);
	}

	public static int ppsPayment(final Activity activity, String roleId,
			String serverId, String userData, PPSPlatformListener listener) {
		return ppsPayment(activity, 0, roleId, serverId, userData, listener);
	}

	/**
	 * Returns 10 once checks pass, 19 for a guest, 9 before init, and 6, 5 or 4 for rejected
	 * money, role id or server id. A 10 does not mean the charge screen opened: the login check
	 * runs later on the UI thread and only shows a toast when nobody is logged in.
	 */
	public static int ppsPayment(final Activity activity, final int money,
			String roleId, String serverId, final String userData,
			PPSPlatformListener listener) {

		if (PPSConfigManager.isInitSDK()) {
			if (PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "ppsPayment money");
			// The listener is replaced before any check, so a call that is later rejected still
			// becomes the current listener.
			PPSConfigManager.setListener(listener);

			if (PPSGuestSignInService.GUESTISLOGIN) {
				// Guests cannot pay: the bind-account screen opens instead and 19 is returned
				// without verifying any input.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GeneraryUsing.showToast(activity,
								PPSResourcesUtil.getStringFormResouse(activity,
										"ppsgame_payment_guest"));
						Intent intent = new Intent(activity,
								BindAccountActivity.class);
						activity.startActivity(intent);
					}
				});
				return 19;
			} else {
				try {
					// Zero or negative money skips amount verification and the money extra below,
					// so no amount is passed on.
					if (money > 0) {
						DataVerification.verifyPayment(money);
					}
					DataVerification.verifyRoleId(roleId);
					// Written before the server id is checked, so an error 4 still keeps this role
					// id.
					PPSUserManager.ROLE_ID = roleId;
					if (PPSConfigManager.verifyServerIdIsDev(activity)) {
						PPSUserManager.SERVER_ID = "";
						PPSUserManager.DEV_SERVER_ID = DataVerification
								.verifyServerId(serverId);
					} else {
						PPSUserManager.DEV_SERVER_ID = "";
						PPSUserManager.SERVER_ID = DataVerification
								.verifyServerId(serverId);
					}

					// Starting an activity and showing a toast are posted to the UI thread because
					// this method may be called from another thread.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (LoginService.isLogin()) {
								Intent intent;
								// Only China opens ChargeCenterActivity; every other country goes
								// to ChargeCenterTWActivity.
								if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.China) {
									intent = new Intent(activity,
											ChargeCenterActivity.class);
								} else {
									intent = new Intent(activity,
											ChargeCenterTWActivity.class);
								}
								intent.putExtra("isLeavePlatform", true);
								if (money > 0) {
									intent.putExtra("money", money);
								}
								intent.putExtra("customParameter", userData);
								activity.startActivity(intent);
							} else {
								GeneraryUsing.showToast(
										activity,
										PPSResourcesUtil
												.getStringFormResouse(activity,
														"ppsgame_payment_notlogin"));
							}
						}
					});
					return 10;
				} catch (PaymentMoneyException e) {
					Log.e(PPSPlatform.TAG,
							PPSResourcesUtil.getStringFormResouse(activity,
									"ppsgame_payment_money_invalid"));
					GeneraryUsing.showToast(
							activity,
							"payment:"
									+ PPSResourcesUtil.getStringFormResouse(
											activity,
											"ppsgame_payment_money_invalid"));
					return 6;
				} catch (RoleIdException e) {
					Log.e(PPSPlatform.TAG,
							PPSResourcesUtil.getStringFormResouse(activity,
									"ppsgame_payment_roleid_invalid"));
					GeneraryUsing.showToast(
							activity,
							"payment:"
									+ PPSResourcesUtil.getStringFormResouse(
											activity,
											"ppsgame_payment_roleid_invalid"));
					return 5;
				} catch (ServerIdException e) {
					Log.e(PPSPlatform.TAG,
							PPSResourcesUtil.getStringFormResouse(activity,
									"ppsgame_payment_serverid_invalid"));
					GeneraryUsing.showToast(
							activity,
							"payment:"
									+ PPSResourcesUtil.getStringFormResouse(
											activity,
											"ppsgame_payment_serverid_invalid"));
					return 4;
				}
			}
		} else {
			return 9;
		}
	}

	/**
	 * Acts only when the response has a status key; without it neither the static fields nor the
	 * Handler change. A status other than open is stored but leaves limits and cache untouched and
	 * sends no message. Example: status 1 with min_money missing stores status 1, then getInt
	 * throws and PAYMENT_ERROR is sent while PAYMENT_STATUS stays open.
	 */
	public static void loadingTwPaymentType(final Context context,
			final Handler handler) {
		PPSGameApi.getTWPaymentType(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if (PPSConfigManager.isDebug)
					Log.e(PPSPlatform.TAG, response.toString());
				if (response.has("status")) {
					try {
						PAYMENT_STATUS = response.getInt("status");
						if (PAYMENT_STATUS == PAYMENT_STATUS_OPEN) {
							PAYMENT_MIN_MONEY = response.getInt("min_money");
							PAYMENT_MAX_MONEY = response.getInt("max_money");
							PAYMENT_DEFAULT_MONEY = response
									.getInt("default_money");
							paymentConfig = response.getString("data");

							SharedPreferences share = context
									.getSharedPreferences(
											"ppsgame_payment_config.data",
											Context.MODE_PRIVATE);
							// Persists the channel data so getPaymentConfig can restore it in a
							// new process, where the static field starts empty.
							share.edit()
									.putString("paymentConfig", paymentConfig)
									.commit();
							if (handler != null) {
								handler.sendEmptyMessage(PAYMENT_CONFIG);
							}
						}
					} catch (JSONException e) {
						Log.e(PPSPlatform.TAG, PPSUserManager.GAME_ID
								+ "充值渠道未配置");
						if (handler != null) {
							handler.sendEmptyMessage(PAYMENT_ERROR);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				Log.e(PPSPlatform.TAG, PPSUserManager.GAME_ID + "渠道加載失敗");
				if (handler != null) {
					handler.sendEmptyMessage(PAYMENT_ERROR);
				}
			}
		});
	}

	/**
	 * Same flow as loadingTwPaymentType, but reads upper-case keys and takes the channel data from
	 * QUDAO instead of data.
	 */
	public static void loadingPaymentType(final Context context, final Handler handler) {
		PPSGameApi.getPaymentType(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				if (PPSConfigManager.isDebug)
					Log.e(PPSPlatform.TAG, response.toString());
				if (response.has("STATUS")) {
					try {
						PAYMENT_STATUS = response.getInt("STATUS");
						if (PAYMENT_STATUS == PAYMENT_STATUS_OPEN) {
							PAYMENT_MIN_MONEY = response.getInt("MIN_MONEY");
							PAYMENT_MAX_MONEY = response.getInt("MAX_MONEY");
							PAYMENT_DEFAULT_MONEY = response
									.getInt("DEFAULT_MONEY");
							paymentConfig = response.getString("QUDAO");

							SharedPreferences share = context
									.getSharedPreferences(
											"ppsgame_payment_config.data",
											Context.MODE_PRIVATE);
							share.edit()
									.putString("paymentConfig", paymentConfig)
									.commit();
							if (handler != null) {
								handler.sendEmptyMessage(PAYMENT_CONFIG);
							}
						}
					} catch (JSONException e) {
						Log.e(PPSPlatform.TAG, PPSUserManager.GAME_ID
								+ "充值渠道未配置");
						if (handler != null) {
							handler.sendEmptyMessage(PAYMENT_ERROR);
						}
					}
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				Log.e(PPSPlatform.TAG, PPSUserManager.GAME_ID + "渠道加载失败");
				if (handler != null) {
					handler.sendEmptyMessage(PAYMENT_ERROR);
				}
			}
		});
	}

	/**
	 * While the status is INIT or OPEN it reads the persisted data, so a config saved by an
	 * earlier process is returned before any server answer. Once the server reports closed or
	 * waiting, the in-memory value is returned, which stays empty unless an open response arrived
	 * earlier in this process.
	 */
	public static String getPaymentConfig(Context context) {
		if (PAYMENT_STATUS == PAYMENT_STATUS_INIT
				|| PAYMENT_STATUS == PAYMENT_STATUS_OPEN) {
			SharedPreferences share = context.getSharedPreferences(
					"ppsgame_payment_config.data",
					Context.MODE_PRIVATE);
			paymentConfig = share.getString("paymentConfig", "");
		}
		return paymentConfig;
	}

	/**
	 * Unlike ppsPayment, always verifies money and checks login on the calling thread before
	 * posting; the purchase gets the user's uid, the sku and the amount as a string. Returns the
	 * same codes as ppsPayment, including 10 when the user is not logged in.
	 */
	public static int googlePlay(final Activity activity, final String sku,
			final int money, String roleId, String serverId,
			final String userData, PPSPlatformListener listener) {
		if (PPSConfigManager.isInitSDK()) {
			if (PPSConfigManager.isDebug)
				Log.i(PPSPlatform.TAG, "ppsPayment money");
			PPSConfigManager.setListener(listener);

			if (PPSGuestSignInService.GUESTISLOGIN) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GeneraryUsing.showToast(activity,
								PPSResourcesUtil.getStringFormResouse(activity,
										"ppsgame_payment_guest"));
						Intent intent = new Intent(activity,
								BindAccountActivity.class);
						activity.startActivity(intent);
					}
				});
				return 19;
			} else {
				try {
					DataVerification.verifyPayment(money);
					DataVerification.verifyRoleId(roleId);
					PPSUserManager.ROLE_ID = roleId;
					if (PPSConfigManager.verifyServerIdIsDev(activity)) {
						PPSUserManager.SERVER_ID = "";
						PPSUserManager.DEV_SERVER_ID = DataVerification
								.verifyServerId(serverId);
					} else {
						PPSUserManager.DEV_SERVER_ID = "";
						PPSUserManager.SERVER_ID = DataVerification
								.verifyServerId(serverId);
					}

					if (LoginService.isLogin()) {
						final PPSUser user = LoginService.getUser();
						// The Thread object is only passed as a Runnable, so its run executes on
						// the UI thread and no new thread starts.
						activity.runOnUiThread(new Thread() {
							@Override
							public void run() {
								super.run();
								PPSGameGoogleBilling.getIntence().googlePlay(
										activity, user.uid, sku,
										String.valueOf(money), userData);
							}
						});
					} else {
						GeneraryUsing.showToast(activity,
								PPSResourcesUtil.getStringFormResouse(activity,
										"ppsgame_payment_notlogin"));
					}

					return 10;
				} catch (PaymentMoneyException e) {
					Log.e(PPSPlatform.TAG,
							PPSResourcesUtil.getStringFormResouse(activity,
									"ppsgame_payment_money_invalid"));
					GeneraryUsing.showToast(
							activity,
							"payment:"
									+ PPSResourcesUtil.getStringFormResouse(
											activity,
											"ppsgame_payment_money_invalid"));
					return 6;
				} catch (RoleIdException e) {
					Log.e(PPSPlatform.TAG,
							PPSResourcesUtil.getStringFormResouse(activity,
									"ppsgame_payment_roleid_invalid"));
					GeneraryUsing.showToast(
							activity,
							"payment:"
									+ PPSResourcesUtil.getStringFormResouse(
											activity,
											"ppsgame_payment_roleid_invalid"));
					return 5;
				} catch (ServerIdException e) {
					Log.e(PPSPlatform.TAG,
							PPSResourcesUtil.getStringFormResouse(activity,
									"ppsgame_payment_serverid_invalid"));
					GeneraryUsing.showToast(
							activity,
							"payment:"
									+ PPSResourcesUtil.getStringFormResouse(
											activity,
											"ppsgame_payment_serverid_invalid"));
					return 4;
				}
			}
		} else {
			return 9;
		}
	}

	public static void handleGoogleBillingResult(int requestCode,
			int resultCode, Intent data) {
		PPSGameGoogleBilling.getIntence().handleGoogleBillingResult(
				requestCode, resultCode, data);
	}

}
