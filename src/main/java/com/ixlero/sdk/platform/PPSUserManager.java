/*
 * Keeps login state and settings in static fields and runs the login, guest login, logout,
 * account-switch and account-center flows that PPSPlatform passes on. Each of these flows returns
 * 9 while PPSConfigManager.isInitSDK is false; otherwise it registers the caller's listener with
 * PPSConfigManager and posts its UI work with runOnUiThread, then returns 10 at once, so the
 * outcome arrives through the listener, not the return code. Login picks guest sign-in, automatic
 * login from stored credentials, or the login screen. Outside Taiwan, logout first fetches an exit
 * guide from the server and may show it in place of logging out. The account center with ids
 * writes ROLE_ID and one of SERVER_ID or DEV_SERVER_ID.
 */
package com.ixlero.sdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.ixlero.sdk.AccountCenterActivity;
import com.ixlero.sdk.LoginActivity;
import com.ixlero.sdk.exception.DataVerification;
import com.ixlero.sdk.exception.RoleIdException;
import com.ixlero.sdk.exception.ServerIdException;
import com.ixlero.sdk.http.AsyncHttpClient;
import com.ixlero.sdk.http.JsonHttpResponseHandler;
import com.ixlero.sdk.http.RequestParams;
import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSExitInfo;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSGuestSignInService;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSExitDialog;
import com.ixlero.sdk.widget.PPSProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class PPSUserManager {
    /**
     * Guest mode is on by default; only the getter and setter below touch it.
     */
    private static boolean OPENGUEST = true;
    /**
     * Passed to every autoLogin call from ppsLogin; changes only through setDelayLogin after init.
     */
    private static boolean isShowDelayLogin = true;
    private static boolean isShowAutoLoginView = true;
    /**
     * Default 3; setDelayLogin(boolean, int) overwrites it with no range check, so zero or a
     * negative value is stored as given.
     */
    private static int delayTime = 3;
    /**
     * Default used until initPPSPlatform stores the real id; ppsLogin's cached-user check and the
     * exit-info failure record both read it.
     */
    public static String GAME_ID = "10002";
    /**
     * Holds the verified server id when the server is not a dev server; DEV_SERVER_ID holds it
     * otherwise, and ppsAccountCenter clears the other one.
     */
    public static String SERVER_ID = "";
    public static String DEV_SERVER_ID = "";
    public static String ROLE_ID = "";

    /***
     * 是否显示切换账号查看
     * @param isShow
     */
    public static void setShowAutoLoginView(boolean isShow) {
        isShowAutoLoginView = isShow;
    }

    /***
     * 
     * @return
     */
    public static boolean getShowAutoLoginView() {
        return isShowAutoLoginView;
    }

    /**
     * 获取延迟时间
     * @return
     */
    public static int getDelayTime() {
        return delayTime;
    }

    /**
     * 设置登录之前的延迟时间及延时操作开关
     * @param 
     * @return 10 表示设置成功，9 表示SDK未初始化
     */
    public static int setDelayLogin(boolean isShowAutoLoginBtn, int delayTime) {
        // Stored before the init check, so the new delay stays even when the call returns 9.
        PPSUserManager.delayTime = delayTime;
        return setDelayLogin(isShowAutoLoginBtn);
    }

    /**
     * 设置登录之前，延时操作开关
     * @param isShowAutoLoginBtn
     * @return
     */
    public static int setDelayLogin(boolean isShowAutoLoginBtn) {
        // The flag only changes once the SDK is initialized; before that, 9 is returned and the
        // flag is untouched.
        if (PPSConfigManager.isInitSDK()) {
            if (PPSConfigManager.isDebug) {
                Log.i("pps-sdk", "setDelayLogin " + isShowAutoLoginBtn);
            }
            isShowDelayLogin = isShowAutoLoginBtn;
            return 10;
        } else {
            return 9;
        }
    }

    /***
     * 是否开启游客功能
     * @return
     */
    public static boolean getOPENGUEST() {
        return OPENGUEST;
    }

    /**
     * 是否开启游客，默认是开启。
     * @param oPENGUEST
     */
    public static void setOPENGUEST(boolean oPENGUEST) {
        OPENGUEST = oPENGUEST;
    }

    public static int ppsLogin(final Activity activity, final PPSPlatformListener listener) {

        if (PPSConfigManager.isInitSDK()) {
            if (PPSConfigManager.isDebug) {
                Log.i("pps-sdk", "ppsLogin");
            }
            // The whole choice of login path runs on the UI thread, so 10 means scheduled, not
            // logged in.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The listener is registered inside the runnable, so it only replaces the old
                    // one once the UI thread runs this.
                    PPSConfigManager.setListener(listener);
                    // A stored guest flag goes straight to guest sign-in and skips every check
                    // below; ppsGeustLogin then registers the same listener again.
                    boolean isGuest = GeneraryUsing.getGuestFlag(activity);
                    if (isGuest) {
                        ppsGeustLogin(activity, listener);
                        return;
                    }
                    boolean isAutoLogin = GeneraryUsing.getIsAutoLogin(activity);
                    boolean isThirdLogin = GeneraryUsing.getIsThirdLogin(activity);
                    // Third-party path: auto login needs the auto flag plus a non-empty login type
                    // and cookie; for example, auto true, type set but cookie empty opens
                    // LoginActivity.
                    if (isThirdLogin) {
                        String type = GeneraryUsing.getLoginType(activity);
                        String cookie = GeneraryUsing.getCookie(activity);
                        String name = GeneraryUsing.getNickName(activity);

                        if (isAutoLogin && (type != null && !"".equals(type)) && (cookie != null && !"".equals(cookie))) {//如果自动登录标志位true
                            LoginService loginService = new LoginService();
                            loginService.autoLogin(activity, type, cookie, name, isShowDelayLogin);
                        } else {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                        }
                    } else {
                        boolean isCacheUser = false;
                        // When no last login user is stored, the cached "LastLoginName" is used,
                        // and isCacheUser becomes true only if the fast-login game-id list exists
                        // and lacks GAME_ID, e.g. list ["10001"] with GAME_ID "10002"; a null list
                        // leaves it false.
                        String uname = GeneraryUsing.getLastLoginUser(activity);
                        if (uname == null || "".equals(uname)) {
                            uname = GeneraryUsing.getCacheDataByKey(activity, "LastLoginName");
                            List<String> loginRecordGameIdList = GeneraryUsing.getFastLoginGameId(activity);
                            if (loginRecordGameIdList != null && !loginRecordGameIdList.contains(PPSUserManager.GAME_ID)) {
                                isCacheUser = true;
                            }
                        }

                        // Auto login needs the auto flag and a non-empty name from either source;
                        // otherwise LoginActivity opens.
                        if (isAutoLogin && (uname != null && !"".equals(uname))) {//如果自动登录标志位true
                            LoginService loginService = new LoginService();
                            loginService.autoLogin(activity, uname, isShowDelayLogin, isCacheUser);
                        } else {
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
            return 10;
        } else {
            return 9;
        }
    }

    public static int ppsGeustLogin(final Activity activity, final PPSPlatformListener listener) {
        if (PPSConfigManager.isInitSDK()) {
            // Unlike ppsLogin, the listener is registered on the calling thread before the sign-in
            // is posted.
            PPSConfigManager.setListener(listener);
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    PPSGuestSignInService ppsGuestSignInService = new PPSGuestSignInService(activity);
                    ppsGuestSignInService.SignIn();
                }
            });
            return 10;
        } else {
            return 9;
        }
    }

    public static int ppsLogout(final Activity activity, final PPSPlatformListener listener) {
        if (PPSConfigManager.isInitSDK()) {
            if (PPSConfigManager.isDebug) {
                Log.i("pps-sdk", "ppsLogout");
            }

            // When no one is logged in this returns 0 and leaves the registered listener alone.
            if (LoginService.isLogin()) {
                PPSConfigManager.setListener(listener);
                // Taiwan logs out at once with mode 2; elsewhere the exit guide decides whether
                // logout happens now or an exit dialog is shown.
                if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LoginService loginService = new LoginService();
                            loginService.logout(activity, 2);
                        }
                    });
                } else {
                    getExitGuide(activity);
                }
                return 10;
            } else {
                return 0;
            }
        } else {
            return 9;
        }
    }

    /**
     * A progress dialog stays up while exit info is requested; whether it is still showing tells
     * the callbacks if the user is still waiting. If the user cancels it, onCancel logs out at
     * once and onSuccess then skips its work.
     */
    private static void getExitGuide(final Activity activity) {
        final Dialog dialog =
                PPSProgressDialog.createDialog(activity, "pps_payment_progress_dialog", "PPSExitDialog");
        // Touches outside do not cancel, but the back key still can, which triggers the logout in
        // onCancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LoginService loginService = new LoginService();
                        loginService.logout(activity, 2);
                    }
                });
            }
        });
        dialog.show();

        // Every path that logs out posts it with runOnUiThread, so the logout runs on the UI
        // thread whatever thread the HTTP callbacks use.
        PPSGameApi.getExitInfo(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                // Skipped when the dialog was already cancelled, because onCancel has logged out
                // by then; this avoids a second logout.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    try {
                        final PPSExitInfo exitInfo = new PPSExitInfo();
                        int status = response.getInt("status");
                        exitInfo.setStatus(status);
                        // Status 1 shows the exit dialog; status 0, any other status, or a
                        // JSONException, such as a missing "pic" field, falls through to the
                        // immediate logout below.
                        switch (exitInfo.getStatus()) {
                            case 1://通常退出引导弹窗
                                exitInfo.setGameId(response.getString("game_id"));
                                exitInfo.setPic(response.getString("pic"));
                                exitInfo.setPicUrl(response.getString("pic_url"));
                                exitInfo.setBtnTxt(response.getString("btn_txt"));
                                exitInfo.setBtnUrl(response.getString("btn_url"));
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // This path does not log out here; what happens next is
                                        // left to PPSExitDialog.
                                        PPSExitDialog dialog =
                                                new PPSExitDialog(activity, PPSResourcesUtil.getStyleId(activity,
                                                        "PPSExitDialog"));
                                        dialog.setActivity(activity, exitInfo);
                                        dialog.show();
                                    }
                                });
                                // Returning here skips the logout after the switch.
                                return;
                            case 0:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 无退出引导时直接注销
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LoginService loginService = new LoginService();
                            loginService.logout(activity, 2);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                super.onFailure(e, errorResponse);
                // The failed request is saved locally as the exit URL with a game_id query, then
                // logout runs anyway, so a network failure never blocks logout.
                RequestParams requestParams = new RequestParams();
                requestParams.put("game_id", PPSUserManager.GAME_ID);
                Utils.saveFailInfoToDB(activity,
                        AsyncHttpClient.getUrlWithQueryString(PPSGameApi.EXIT_URL, requestParams));
                // Unlike onSuccess, the logout below runs whether or not the dialog is still
                // showing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoginService loginService = new LoginService();
                        loginService.logout(activity, 2);
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

        });

    }

    /**
     * Codes: 9 not initialized, 5 invalid role id, 4 invalid server id, 10 success; the listener
     * is registered before validation, so it is replaced even when 5 or 4 is returned.
     */
    public static int ppsAccountCenter(final Activity activity, String roleId, String serverId,
            PPSPlatformListener listener) {
        if (PPSConfigManager.isInitSDK()) {
            if (PPSConfigManager.isDebug) {
                Log.i(PPSPlatform.TAG, "ppsAccountCenter");
            }
            PPSConfigManager.setListener(listener);
            try {
                DataVerification.verifyRoleId(roleId);
                // ROLE_ID is stored before the server id is checked, so a 4 result keeps the new
                // role id, and one server field may already be cleared.
                ROLE_ID = roleId;
                // Only one of the two server fields keeps the verified value and the other is
                // emptied, depending on whether the activity is on a dev server.
                if (PPSConfigManager.verifyServerIdIsDev(activity)) {
                    SERVER_ID = "";
                    DEV_SERVER_ID = DataVerification.verifyServerId(serverId);
                } else {
                    DEV_SERVER_ID = "";
                    SERVER_ID = DataVerification.verifyServerId(serverId);
                }
                // Opening with role and server ids shows purchases in the account center; the
                // overload without ids hides them.
                setPruchaseIsHiddenInAccountCenter(false);
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, AccountCenterActivity.class);
                        activity.startActivity(intent);
                    }
                });
                return 10;
            } catch (RoleIdException roleIdE) {
                Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(activity,
                        "ppsgame_payment_roleid_invalid"));
                return 5;
            } catch (ServerIdException e) {
                Log.e(PPSPlatform.TAG, PPSResourcesUtil.getStringFormResouse(activity,
                        "ppsgame_payment_serverid_invalid"));
                return 4;
            }
        } else {
            return 9;
        }
    }

    public static int ppsAccountCenter(final Activity activity, PPSPlatformListener listener) {
        if (PPSConfigManager.isInitSDK()) {
            if (PPSConfigManager.isDebug) {
                Log.i(PPSPlatform.TAG, "ppsAccountCenter");
            }
            PPSConfigManager.setListener(listener);
            // Without ids, purchases are hidden and the stored ROLE_ID and server ids stay as they
            // were.
            setPruchaseIsHiddenInAccountCenter(true);
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(activity, AccountCenterActivity.class);
                    activity.startActivity(intent);
                }
            });
            return 10;
        } else {
            return 9;
        }
    }

    public static int setPruchaseIsHiddenInAccountCenter(boolean isHiddenInAccountCenter) {
        if (PPSConfigManager.isInitSDK()) {
            if (PPSConfigManager.isDebug) {
                Log.i(PPSPlatform.TAG, "setPruchaseIsHiddenInAccountCenter " + isHiddenInAccountCenter);
            }

            // The flag lives in PPSPaymetManager, so both account-center overloads reach the
            // payment side through this one write.
            PPSPaymetManager.isHiddenPruchase = isHiddenInAccountCenter;

            return 10;
        } else {
            return 9;
        }
    }

    /**
     * Returns 10 only when initialized, logged in and the auth cookie is not empty; otherwise 0,
     * or 9 before init.
     */
    public static int ppsChangeAccount(final Activity activity, final PPSPlatformListener listener) {
        if (PPSConfigManager.isInitSDK()) {
            if (PPSConfigManager.isDebug) {
                Log.i(PPSPlatform.TAG, "ppsChangeAccount");
            }
            if (LoginService.isLogin()) {
                if (!"".equals(PPSGameApi.iQiyiAuthCookie)) {
                    PPSConfigManager.setListener(listener);
                    // Clearing auto login first makes the next ppsLogin open LoginActivity, not
                    // log the old account back in, unless the guest flag is set.
                    GeneraryUsing.setIsAutoLogin(activity, false);

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LoginService loginService = new LoginService();
                            // Account switching logs out with mode 1, while every logout path
                            // above uses mode 2.
                            loginService.logout(activity, 1);
                        }
                    });
                    return 10;
                }
            }
            return 0;
        } else {
            return 9;
        }
    }
}
