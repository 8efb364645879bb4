/*
 * Sends the SDK's payment, payment-channel, exit-guide and statistics requests over HTTP, and
 * holds endpoint addresses that other code reads as public static fields. Each payment entry point
 * builds a RequestParams with a signature. The signature is an MD5 of the user id,
 * PPSUserManager.GAME_ID, the amount, a millisecond timestamp and paymentKey. The shared game,
 * server, role and device fields are then added, and the request is either posted asynchronously
 * or returned as a query-string URL. PPSConfigManager.isDebug picks the test or live host, while
 * the separate PPSConfigManager.isDev() picks whether dev_server_id or server_id is sent.
 */
package com.ixlero.sdk.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.AsyncHttpResponseHandler;
import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.openudid.PPSUUID;
import com.ixlero.sdk.platform.PPSConfigManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.util.DeviceInfo;
import com.ixlero.sdk.util.PPSLog;
import com.ixlero.sdk.util.SimpleCrypto;

import java.util.List;

/**
 * Has only static members, and every request reads PPSUserManager's GAME_ID, SERVER_ID,
 * DEV_SERVER_ID and ROLE_ID at call time, so those must be set before any payment call.
 */
public class PPSGameApi {
	
	//付款信道
	private static final String PAYMENTTYPEURL = "http://pay.game.example/interface/pay/paytype";
	/**
	 * Each debug address is chosen only when PPSConfigManager.isDebug is true; the host choice
	 * never depends on isDev().
	 */
	private static final String PAYMENTTYPEURLDEBUG = "http://test.pay.game.example/interface/pay/paytype";
 	
	//台湾服务器
	private static final String TW_PAYMENTURL = "http://pay.twgame.example/mobile/api/pay";
	private static final String TW_PAYMENTURLDEBUG = "http://test.pay.twgame.example/mobile/api/pay";
	private static final String TW_PAYMENTTYPEURL = "http://pay.twgame.example/mobile/api/paytype";
	private static final String TW_PAYMENTTYPEURLDEBUG = "http://test.pay.twgame.example/mobile/api/paytype";
	
	/**
	 * Gateway that payment and paymentWithCard post to, and that getPaymentUrl encodes into the
	 * URL it returns.
	 */
	private static final String PAYMENTURL = "http://pay.game.example/interface/pay/gateway";
	private static final String PAYMENTURLDEBUG =  "http://test.pay.game.example/interface/pay/gateway";
	/**
	 * Statistics endpoint with no debug address; paymentPost and postExitGuideClick both send GETs
	 * here whatever isDebug says.
	 */
	private static final String PAYMENTSTATISTICURL = "http://count.game.example/stat.gif";
	
	/**
	 * Public and non-final, so code elsewhere can replace these account-service addresses at
	 * runtime; nothing in this class reads them.
	 */
	public static String iQiyiRegister = "https://passport.iqiyi.com/apis/user/register.action";
	public static String iQiyiLogin = "https://passport.iqiyi.com/apis/user/login.action";
	public static String iQiyiLogout = "http://passport.iqiyi.com/apis/user/logout.action";
	public static String iQiyiUserInfo = "http://passport.iqiyi.com/apis/user/info.action";
	public static String iQiyiThirdLogin = "http://passport.iqiyi.com/oauth/login.php";
	public static String iQiyiThirdCallBack = "http://i.portal.example/oauth/iqiyi_oauth_callback.php";
	public static String iQiyiAgentType = "35";//爱奇艺第三方登录类型 
	public static String iQiyiAuthCookie = "";
	
	//游客相关链接
	public static String iQiyiGetMacId = "https://passport.iqiyi.com/apis/subaccount/generate_macid.action"; //申请游客个号
	public static String iQiyiGuestToUser = "https://passport.iqiyi.com/apis/subaccount/set_email_password.action"; //游客转正式
	public static String iQiyiGuestLogin = "https://passport.iqiyi.com/apis/subaccount/login.action";
	
	public static String iQiyiPhoneCode = "http://passport.iqiyi.com/apis/phone/send_cellphone_authcode.action"; //发送手机验证码
	public static String iQiyiValidPhoneCode = "http://passport.iqiyi.com/apis/phone/verify_cellphone_authcode.action"; //验证手机验证码
	public static String iQiyiPhoneRegister = "http://passport.iqiyi.com/apis/phone/cellphone_reg.action"; //注册手机账号
	
	//服务器url
	public static String UserCheckUrl = "http://pay.game.example/interface/pay/loginkey";
	public static String UserCheckUrlDEBUG = "http://test.pay.game.example/interface/pay/loginkey";
	public static String TAIWAN_UserCheckUrl = "http://pay.twgame.example/mobile/api/loginkey";
	public static String TAIWAN_UserCheckUrlDEBUG = "http://test.pay.twgame.example/mobile/api/loginkey";
	public static String AlixCheckSecurePay = "http://pay.game.example/interface/pay/checkSecurePay";
	public static String AlixCheckSecurePayDebug = "http://test.pay.game.example/interface/pay/checkSecurePay";
    /**
     * Appended to every MD5 signature built here, in the payment-type queries and in all payment
     * orders; the server can verify a sign only if it holds the same value.
     */
    public static String paymentKey = "YOUR_PAYMENT_KEY";
    
    
    //找回密码
    public static String findPassWord = "http://passport.iqiyi.com/user/backpwd.php";
    
    //about url
    public static String AboutUrl = "http://pay.game.example/interface/pay/about";
    
	//在线客服
    public static String kServiceURL = "http://m.53kf.com/YOUR_ACCOUNT_ID/54/1";
    
    //Iphone平台的用户协议
    public static String kIPhoneAgreementURL = "http://pay.game.example/interface/pay/detail";
    
    //退出引导
    public static String EXIT_URL = "http://mobile.game.example/app/quit_guide";
	
	/**
	 * Asks the server which payment channels the game offers; the reply arrives later through
	 * responseHandler, so this returns before any response.
	 */
	public static void getPaymentType(AsyncHttpResponseHandler responseHandler){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("game_id", PPSUserManager.GAME_ID);
		// The sign is the MD5 of GAME_ID followed directly by paymentKey, with no timestamp, so a
		// given game always sends the same sign.
		params.put("sign",SimpleCrypto.toMd5(PPSUserManager.GAME_ID+paymentKey));
		if (PPSConfigManager.isDebug) {
			client.get(PAYMENTTYPEURLDEBUG, params, responseHandler);
		} else {
			client.get(PAYMENTTYPEURL, params, responseHandler);
		}
	}
	
	/**
	 * 获取台湾付款信道
	 * */
	public static void getTWPaymentType(AsyncHttpResponseHandler responseHandler){
		// Same request as getPaymentType, sent to the Taiwan paytype host.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("game_id", PPSUserManager.GAME_ID);
		params.put("sign",SimpleCrypto.toMd5(PPSUserManager.GAME_ID+paymentKey));
		if (PPSConfigManager.isDebug) {
			client.get(TW_PAYMENTTYPEURLDEBUG, params, responseHandler);
		} else {
			client.get(TW_PAYMENTTYPEURL, params, responseHandler);
		}
	}
	
	/**
	 * Posts an ordinary payment order by building the per-order fields and the signature, then
	 * handing off to paymentPostOrder, which adds the shared fields and picks the host.
	 */
	public static void payment(Context context,String platformPay,String payChannel,String userId,int amount,String payPars,JsonHttpResponseHandler responseHandler){
		String time = String.valueOf(System.currentTimeMillis());
		// The amount is concatenated as decimal digits: userId "42", GAME_ID "7" and amount 600
		// give "427600", followed by the time string and paymentKey, before hashing.
		String signString = SimpleCrypto.toMd5(userId+PPSUserManager.GAME_ID+amount+time+paymentKey);
		RequestParams params = new RequestParams();
		params.put("qudao_id", platformPay);
		params.put("user_id", userId);
		params.put("money", String.valueOf(amount));
		params.put("return_dev_info", payPars);
		params.put("time", time);
		params.put("sign",signString);
		// Asks the gateway for a JSON reply, matching the JsonHttpResponseHandler the caller
		// supplies.
		params.put("return_request","json");
		paymentPostOrder(context,params,payChannel,responseHandler);
	}
	
	/**
	 * Identical to payment except that CardId and CardPwd are added; the signature does not cover
	 * the card fields.
	 */
	public static void paymentWithCard(Context context,String platformPay,String payChannel,String userId,String cardID,String cardPwd,int amount,String payPars,JsonHttpResponseHandler responseHandler){
		String time = String.valueOf(System.currentTimeMillis());
		String signString = SimpleCrypto.toMd5(userId+PPSUserManager.GAME_ID+amount+time+paymentKey);
		RequestParams params = new RequestParams();
		params.put("qudao_id", platformPay);
		params.put("user_id", userId);
		params.put("money", String.valueOf(amount));
		params.put("return_dev_info", payPars);
		params.put("CardId", cardID);
		params.put("CardPwd", cardPwd);
		params.put("time", time);
		params.put("sign",signString);
		params.put("return_request","json");
		paymentPostOrder(context,params,payChannel,responseHandler);
	}
	
	
	/**
	 * Completes the caller's params object in place with game, server, role and device fields,
	 * logs the full GET-form URL, then posts to the gateway.
	 */
	private static void paymentPostOrder(Context context,RequestParams params,String payChannel,JsonHttpResponseHandler responseHandler){
		// The SDK's local device id is trimmed of surrounding whitespace before it is sent as
		// device_id.
		String udid = PPSUUID.getLocalUUID(context).trim();
		// Reads the telephony device id, which on Android requires the READ_PHONE_STATE
		// permission.
		String imei = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("game_id", PPSUserManager.GAME_ID);
		// Exactly one of dev_server_id and server_id is sent, and the server id written to the log
		// below follows the same isDev() choice.
		if (PPSConfigManager.isDev()) {
			params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
		}else{
			params.put("server_id", PPSUserManager.SERVER_ID);
		}
		params.put("role_id",PPSUserManager.ROLE_ID);
		params.put("device", "android");
		params.put("sdk_version", PPSPlatform.getSDKVersion());
		params.put("pay_ad_source",PPSMobileStatus.SOURCE);
		params.put("device_id",udid);
		params.put("imei", imei);
		if(PPSConfigManager.isDebug){
			// The query-string URL is built only for the log; the request itself goes out as a
			// POST with the same params.
			String url = AsyncHttpClient.getUrlWithQueryString(PAYMENTURLDEBUG,params);
			PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID, url, payChannel,PPSConfigManager.isDev() ? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
			client.post(PAYMENTURLDEBUG, params, responseHandler);
		}else{
			String url = AsyncHttpClient.getUrlWithQueryString(PAYMENTURL,params);
			PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID, url,payChannel,PPSConfigManager.isDev() ? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
			client.post(PAYMENTURL, params, responseHandler);
		}
	}
	
	
	/**
	 * Taiwan order that adds pay_type and bank_code to the usual fields, neither of them covered
	 * by the signature, then goes through paymentPostTWOrder.
	 */
	public static void paymentTW(Context context,String qudao_id,String payChannel,String userId,String payType,String bank_code,int amount,String payPars,JsonHttpResponseHandler responseHandler){
		String time = String.valueOf(System.currentTimeMillis());
		String signString = SimpleCrypto.toMd5(userId+PPSUserManager.GAME_ID+amount+time+paymentKey);
		RequestParams params = new RequestParams();
		params.put("qudao_id", qudao_id);
		params.put("user_id", userId);
		params.put("pay_type", payType);
		params.put("bank_code",bank_code);
		params.put("money", String.valueOf(amount));
		params.put("return_dev_info", payPars);
		params.put("time", time);
		params.put("sign",signString);
		params.put("return_request","json");
		paymentPostTWOrder(context,params,payChannel,responseHandler);
	}
	
	/**
	 * Same field set and logging as paymentPostOrder, posted to the Taiwan gateway instead.
	 */
	private static void paymentPostTWOrder(Context context, RequestParams params,String payChannel,JsonHttpResponseHandler responseHandler) {
		String udid = PPSUUID.getLocalUUID(context).trim();
		String imei = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		AsyncHttpClient client = new AsyncHttpClient();
		params.put("game_id", PPSUserManager.GAME_ID);
		if (PPSConfigManager.isDev()) {
			params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
		}else{
			params.put("server_id", PPSUserManager.SERVER_ID);
		}
		params.put("role_id",PPSUserManager.ROLE_ID);
		params.put("device", "android");
		params.put("sdk_version", PPSPlatform.getSDKVersion());
		params.put("pay_ad_source",PPSMobileStatus.SOURCE);
		params.put("device_id",udid);
		params.put("imei", imei);
		if(PPSConfigManager.isDebug){
			String url = AsyncHttpClient.getUrlWithQueryString(TW_PAYMENTURLDEBUG,params);
			PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID, url, payChannel,PPSConfigManager.isDev() ? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
			client.post(TW_PAYMENTURLDEBUG, params, responseHandler);
		}else{
			String url = AsyncHttpClient.getUrlWithQueryString(TW_PAYMENTURL,params);
			PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID, url, payChannel,PPSConfigManager.isDev() ? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
			client.post(TW_PAYMENTURL, params, responseHandler);
		}
	}
	
	/**
	 * 获取带url的台湾付款信息
	 * */
	public static String getURLWithTw(Context context,String qudao_id,String payChannel,String userId,String payType,String bank_code,int amount,String payPars){
		// Builds in one pass the same fields that paymentTW and paymentPostTWOrder would send, but
		// returns them as a URL for the caller to open rather than posting them; the order is
		// still logged.
		String time = String.valueOf(System.currentTimeMillis());
		String signString = SimpleCrypto.toMd5(userId+PPSUserManager.GAME_ID+amount+time+paymentKey);
		String udid = PPSUUID.getLocalUUID(context).trim();
		String imei = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		RequestParams params = new RequestParams();
		params.put("qudao_id", qudao_id);
		params.put("user_id", userId);
		params.put("money", String.valueOf(amount));
		params.put("return_dev_info", payPars);
		params.put("pay_type", payType);
		params.put("bank_code",bank_code);
		params.put("time", time);
		params.put("sign",signString);
		params.put("return_request","json");
		params.put("game_id", PPSUserManager.GAME_ID);
		if (PPSConfigManager.isDev()) {
			params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
		}else{
			params.put("server_id", PPSUserManager.SERVER_ID);
		}
		params.put("role_id",PPSUserManager.ROLE_ID);
		params.put("device", "android");
		params.put("sdk_version", PPSPlatform.getSDKVersion());
		params.put("pay_ad_source",PPSMobileStatus.SOURCE);
		params.put("device_id",udid);
		params.put("imei", imei);

		// Both branches write the log before returning, so a URL that is never opened still
		// appears in the payment log.
		if(PPSConfigManager.isDebug){
			String url = AsyncHttpClient.getUrlWithQueryString(TW_PAYMENTURLDEBUG,params);
			PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID, url, payChannel,PPSConfigManager.isDev() ? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
			return url;
		}else{
			String url = AsyncHttpClient.getUrlWithQueryString(TW_PAYMENTURL,params);
			PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID, url, payChannel,PPSConfigManager.isDev() ? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
			return url;
		}
	}
	
	/**
	 * URL form of payment with the same signature and shared fields, but no return_request field
	 * is added.
	 */
	public static String getPaymentUrl(Context context,String platformPay,String payChannel,String userId,int amount,String payPars){
		String time = String.valueOf(System.currentTimeMillis());
		String signString = SimpleCrypto.toMd5(userId+PPSUserManager.GAME_ID+amount+time+paymentKey);
		String udid = PPSUUID.getLocalUUID(context).trim();
		String imei = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		RequestParams params = new RequestParams();
		params.put("qudao_id", platformPay);
		params.put("user_id", userId);
		params.put("money", String.valueOf(amount));
		params.put("return_dev_info", payPars);
		params.put("time", time);
		params.put("sign",signString);
		params.put("game_id", PPSUserManager.GAME_ID);
		if (PPSConfigManager.isDev()) {
			params.put("dev_server_id", PPSUserManager.DEV_SERVER_ID);
		}else{
			params.put("server_id", PPSUserManager.SERVER_ID);
		}
		params.put("role_id",PPSUserManager.ROLE_ID);
		params.put("device", "android");
		params.put("sdk_version", PPSPlatform.getSDKVersion());
		params.put("pay_ad_source",PPSMobileStatus.SOURCE);
		params.put("device_id",udid);
		params.put("imei", imei);
		if(PPSConfigManager.isDebug){
			String url = AsyncHttpClient.getUrlWithQueryString(PAYMENTURLDEBUG,params);
			PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID, url, payChannel,PPSConfigManager.isDev() ? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
			return url;
		}else{
			String url = AsyncHttpClient.getUrlWithQueryString(PAYMENTURL,params);
			PPSLog.writePyamentLogToSqlite(PPSUserManager.GAME_ID, url,payChannel,PPSConfigManager.isDev() ? PPSUserManager.DEV_SERVER_ID : PPSUserManager.SERVER_ID,PPSConfigManager.isDev());
			return url;
		}
	}
	
	/**
	 * Reports a click on a payment item, with itemName sent as the no field.
	 */
	public static void paymentOnItmeClick(Context context,String itemName){
		paymentPost(context,"click",itemName);
	}
	
	/**
	 * Reports a payment page view, with the no field sent as null.
	 */
	public static void paymentPagerShow(Context context){
		paymentPost(context,"visited",null);
	}
	
    /**
     * Sends one statistics hit and ignores the reply by passing a null handler; the app label,
     * package version and device details are read afresh on each call.
     */
    public static void paymentPost(Context context,String paymentAction,String itemName)	{
        ApplicationInfo ai = context.getApplicationInfo();    
        PackageManager pm = context.getPackageManager();    
        String app = pm.getApplicationLabel(ai).toString();
        PackageInfo packageInfo = getPackageInfo(context);
        RequestParams params = new RequestParams();
        params.put("deviceid",DeviceInfo.getUDID(context));
        params.put("devicetype",DeviceInfo.getOS());
        // devicetype and platform both carry the same DeviceInfo.getOS() value.
        params.put("platform",DeviceInfo.getOS());
        params.put("iosVersion",DeviceInfo.getOSVersion());
        params.put("appVersion",DeviceInfo.getAppVersion(context)); 
        params.put("macAddress",DeviceInfo.getMacAddress(context));
        params.put("qudao",PPSMobileStatus.SOURCE);
        params.put("charset",DeviceInfo.getCharset());
        params.put("project","mobile");
        params.put("action",paymentAction);
        params.put("displaymode","1");//弹窗方式
        params.put("position","payment_pager");
        params.put("no",itemName);
        // target is always sent empty.
        params.put("target","");
        params.put("gameid",PPSUserManager.GAME_ID);
        params.put("gameversion",packageInfo.versionName);
        params.put("gamename",app);
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(PAYMENTSTATISTICURL, params, null);
    }
    
    
    /**
     * Finds this app's own PackageInfo by walking every installed package and comparing package
     * names; flags 0 requests no extra data such as activities or signatures.
     */
    private static PackageInfo getPackageInfo(Context context){
    	PackageManager pm = context.getPackageManager(); 
    	List<PackageInfo> paklist = pm.getInstalledPackages(0);
    	for(PackageInfo pi : paklist){
    		if (pi.packageName.equals(context.getPackageName())) {
    			return pi;
			}
    	}
    	// Reached only when no installed package matches context.getPackageName().
    	return null;
    }
    
    /**
     * 获取退出引导数据
     * */
    public static void getExitInfo(JsonHttpResponseHandler responseHandler){
    	// Only game_id is sent, and the exit-guide data comes back through responseHandler.
    	RequestParams params = new RequestParams();
    	params.put("game_id", PPSUserManager.GAME_ID);
    	AsyncHttpClient client = new AsyncHttpClient();
    	client.get(EXIT_URL, params, responseHandler);
    }
    
    /**
     * 推出引导点击统计
     * */
    public static void postExitGuideClick(Context context,String action){
    	// Exit-guide click hit, sent to the same statistics endpoint as paymentPost but tagged
    	// with project SdkExit and the SDK version.
    	RequestParams params = new RequestParams();
    	params.put("project","SdkExit");
    	params.put("gameid",PPSUserManager.GAME_ID);
    	params.put("action", action);
    	params.put("version", PPSPlatform.getSDKVersion());
    	params.put("deviceid", DeviceInfo.getUDID(context));
    	// When no user is logged in, userid is sent as an empty string, so the field is always
    	// present.
    	PPSUser ppsUser = PPSPlatform.getInstance().getLoginUser();
    	if (ppsUser != null) {
    		params.put("userid",ppsUser.uid);
		}else{
			params.put("userid","");
		}
    	params.put("charset", "utf-8");
    	AsyncHttpClient client = new AsyncHttpClient();
    	// The null handler means no reply is handled; the call only records the click.
    	client.get(PAYMENTSTATISTICURL, params, null);
    }
}
