/*
 * Public entry point of the SDK: static setters write global flags kept in PPSConfigManager,
 * PPSPlatformConstans and PPSPaymetManager, and the instance methods pass login, logout,
 * account-center, payment and slide-bar calls on to the manager classes unchanged or after a
 * country or billing check. initPPSPlatform must run first: it validates and stores the game id
 * and channel, marks the SDK initialized, reports a game start and runs an update check, and the
 * PPSUserManager flows return 9 until then. Results are integer codes: 10 success, 7, 8 and 9 for
 * init errors, 20 when the account center is refused for Taiwan, and 21 when Google billing is
 * off.
 */
package com.ixlero.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixlero.sdk.listener.PPSPlatformListener;
import com.ixlero.sdk.listener.UpdateAppCallBackListener;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.services.PPSGuestSignInService;
import com.ixlero.sdk.services.PPSMobileStatus;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.slidebar.data.PPSGameSlidebar;
import com.ixlero.sdk.util.GeneraryUsing;

/***
 * PPS平台接口
 */
public class PPSPlatform {
    /**
     * Only returned by getSDKVersion; no other code here reads it.
     */
    private static final String SDKVERSION = "v3.6.1";
    /**
     * Lazily created single instance; it has no fields of its own, because every setting lives in
     * static fields of the manager classes.
     */
    private static PPSPlatform platform;
    public final static String TAG = PPSPlatform.class.getSimpleName();

    private PPSPlatform() {
    }

    public static PPSPlatform getInstance() {
        // The class lock makes two threads calling for the first time at once share one instance;
        // the lock is taken on every call, not only the first.
        synchronized (PPSPlatform.class) {
            if (platform == null) {
                platform = new PPSPlatform();
            }
        }

        return platform;
    }

    /**
     * 是否开启调试模式
     * @param isDebug
     */
    @SuppressWarnings("static-access")
    public static void setDebug(boolean isDebug) {
        // Global switch read by the managers to decide whether to log call traces, such as the
        // initPPSPlatform and setDelayLogin messages.
        PPSConfigManager.isDebug = isDebug;
    }

    /**
     * 设置国家或者地区，中国，台湾
     * @param country
     */
    public static void setCountry(PPSPlatformConstans.Country country) {
        // Choosing Taiwan makes both ppsAccountCenter overloads return 20, makes initSlideBar do
        // nothing, and makes ppsLogout log out at once with no exit-guide dialog.
        PPSPlatformConstans.defaultCountry = country;
    }

    /**
     *  支付是否采用googlebilling
     * @param googleBilling
     */
    public static void setGoogleBilling(boolean googleBilling) {
        // When false, googlePlay returns 21 without calling the payment manager, and
        // handleGoogleBillingResult ignores every result.
        PPSPaymetManager.isGoogleBilling = googleBilling;
    }

    /**
     * 初始化PPS sdk
     * @param activity
     * @param gameId
     * @param qudaoId
     * @return
     */
    @Deprecated
    public static int initPPSPlatform(Activity activity, String gameId, String qudaoId) {
        // Codes: 7 for a null or empty game id, 8 for a null or empty channel id, 9 for a game id
        // that is not an int, 10 on success; the two empty checks return before any global state
        // changes.
        if (gameId == null || gameId.length() == 0) {
            Log.e(TAG, "传入的gameId为空！");
            return 7;
        } else if (qudaoId == null || qudaoId.length() == 0) {
            Log.e(TAG, "传入的qudaoId为空！");
            return 8;
        } else {

            try {

                // The parsed value is discarded; this only validates. "10002" passes, while "abc"
                // or "99999999999", which overflows int, throws and ends in code 9.
                Integer.parseInt(gameId);
                PPSUserManager.GAME_ID = gameId;
                // The channel id goes into a global field that the substring check below reads.
                PPSMobileStatus.SOURCE = qudaoId;
                PPSConfigManager.setInitSDK(activity, true);
                // Any channel id containing the checked substring anywhere, not just equal to it,
                // switches the ad manager's post flag off.
                if (PPSMobileStatus.SOURCE.contains("baidu")) {
                    PPSAdManager.setPostBaidu(false);
                }
                if (PPSConfigManager.isDebug) {
                    Log.i(TAG, "initPPSPlatform");
                }
                // The start report and update check run only after init succeeds; their return
                // values are ignored, so init returns 10 whatever they report.
                startGame(activity);
                updateAppVersion(activity, null);
                return 10;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.e(TAG, gameId + " => gameid error");
                GeneraryUsing.showToast(activity, gameId + " => gameid error");
                return 9;
            }
        }
    }

    /**
     * 初始化PPS sdk
     * @param activity
     * @param gameId
     * @return
     */
    public static int initPPSPlatform(Activity activity, String gameId) {
        // Same codes as the deprecated overload, except the channel id is not passed in:
        // GeneraryUsing.readChannelId obtains it, and a false result gives 8.
        if (gameId == null || gameId.length() == 0) {
            Log.e(TAG, "传入的gameId为空！");
            return 7;
        } else {
            try {
                Integer.parseInt(gameId);
                // GAME_ID is stored before the channel check, so a call that ends in 8 still
                // leaves the new game id in place while the SDK stays uninitialized.
                PPSUserManager.GAME_ID = gameId;
                if (GeneraryUsing.readChannelId(activity)) {
                    PPSConfigManager.setInitSDK(activity, true);
                    if (PPSMobileStatus.SOURCE.contains("baidu")) {
                        PPSAdManager.setPostBaidu(false);
                    }
                    if (PPSConfigManager.isDebug) {
                        Log.i(TAG, "initPPSPlatform");
                    }
                    startGame(activity);
                    updateAppVersion(activity, null);
                    return 10;
                } else {
                    return 8;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.e(TAG, gameId + " => gameid error");
                GeneraryUsing.showToast(activity, gameId + " => gameid error");
                return 9;
            }
        }
    }

    /**
     * 游客模式
     * @param open 开启游客或禁用游客模式
     */
    public static void openGuest(boolean open) {
        // Only sets the guest flag in PPSUserManager; ppsGeustLogin does not check it.
        PPSUserManager.setOPENGUEST(open);
    }

    /***
     * SDK统计，启动游戏
     * @param context
     * @return
     */
    public static int startGame(Context context) {
        // Passes the ad manager's code back unchanged; initPPSPlatform calls this itself after a
        // successful init.
        return PPSAdManager.startGame(context);
    }

    /***
     * SDK统计，创建角色
     * @param context
     * @param serverId
     * @return
     */
    public static int createRole(Context context, String serverId) {
        return PPSAdManager.createRole(context, serverId);
    }

    /***
     * SDK统计，进入游戏
     * @param context
     * @param serverId
     * @return
     */
    public static int enterGame(Context context, String serverId) {
        return PPSAdManager.enterGame(context, serverId);
    }

    /***
     * 获取sdk版本
     * @return
     */
    public static String getSDKVersion() {
        return SDKVERSION;
    }

    /***
     * 应用版本更新
     * @return
     */
    public static int updateAppVersion(Activity activity, UpdateAppCallBackListener<Integer> callBackListener) {
        // A null listener is swapped for an empty one, so PPSUpdateManager always receives a
        // listener; init passes null, so its result is dropped.
        if (callBackListener == null) {
            callBackListener = new UpdateAppCallBackListener<Integer>() {

                @Override
                public void asynCallBack(int taskId, Integer data) {
                }
            };
        }
        return PPSUpdateManager.updateAppVersion(activity, callBackListener);
    }

    /**
     * 设置登录之前延迟广告接口，只在登录之前的操作方案
     * @return 10 表示设置成功，9 表示SDK未初始化
     */
    @Deprecated
    public int setDelayLogin(boolean isOpenShow) {
        return PPSUserManager.setDelayLogin(isOpenShow);
    }

    /**
     * 设置登录之前延迟广告接口，只在登录之前的操作方案
     * @return 10 表示设置成功，9 表示SDK未初始化
     */
    public int setDelayLogin(boolean isOpenShow, int delayTime) {
        // The delay is stored even when this returns 9, because PPSUserManager writes it before
        // checking init.
        return PPSUserManager.setDelayLogin(isOpenShow, delayTime);
    }

    /***
     * 是否显示切换账号的查看
     * @param isShow 默认显示
     */
    public void setShowSwitchAccount(boolean isShow) {
        // Sets the isShowAutoLoginView flag in PPSUserManager, readable through
        // getShowAutoLoginView; nothing here checks init.
        PPSUserManager.setShowAutoLoginView(isShow);
    }

    /**
     * 登录
     * @param activity
     * @param listener
     * @return
     */
    public int ppsLogin(final Activity activity, final PPSPlatformListener listener) {
        return PPSUserManager.ppsLogin(activity, listener);
    }

    /***
     * 游客登录
     * @param activity
     * @param listener
     * @return
     */
    public int ppsGeustLogin(final Activity activity, final PPSPlatformListener listener) {
        return PPSUserManager.ppsGeustLogin(activity, listener);
    }

    /**
     * 注销
     * @param activity
     * @param listener
     * @return
     */
    public int ppsLogout(final Activity activity, final PPSPlatformListener listener) {
        return PPSUserManager.ppsLogout(activity, listener);

    }

    /**
     * 账号信息提交到 AccountCenterActivity新界面显示
     * @param activity
     * @param roleId
     * @param serverId
     * @param listener
     * @return
     */
    public int ppsAccountCenter(final Activity activity, String roleId, String serverId, final PPSPlatformListener listener) {
        // For Taiwan the call returns 20 before the listener is registered or the role and server
        // ids are checked.
        if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
            return 20;
        }
        return PPSUserManager.ppsAccountCenter(activity, roleId, serverId, listener);
    }

    /***
     * 进入用户中心
     * @param activity
     * @param listener
     * @return
     */
    public int ppsAccountCenter(final Activity activity, final PPSPlatformListener listener) {
        if (PPSPlatformConstans.defaultCountry == PPSPlatformConstans.Country.Taiwan) {
            return 20;
        }
        return PPSUserManager.ppsAccountCenter(activity, listener);
    }

    /***
     * 设置用户中心购买是否显示
     * @param isHiddenInAccountCenter
     * @return
     */
    public int setPruchaseIsHiddenInAccountCenter(boolean isHiddenInAccountCenter) {
        // Returns 9 before init; otherwise sets the payment manager's hidden-purchase flag and
        // returns 10.
        return PPSUserManager.setPruchaseIsHiddenInAccountCenter(isHiddenInAccountCenter);
    }

    /**
    * 设置角色ID和服务器ID
    * @param context
    * @param roleId
    * @param serverId
    * @return
    */
    public int setRoleIdAndServerId(Context context, String roleId, String serverId) {
        return PPSConfigManager.setRoleIdAndServerId(context, roleId, serverId);
    }

    /***
     * 支付
     * @param activity
     * @param roleId
     * @param serverId
     * @param listener
     * @return
     */
    public int ppsPayment(Activity activity, String roleId, String serverId, PPSPlatformListener listener) {
        return PPSPaymetManager.ppsPayment(activity, roleId, serverId, listener);
    }

    /***
     * 支付
     * @param activity
     * @param roleId
     * @param serverId
     * @param userData
     * @param listener
     * @return
     */
    public int ppsPayment(Activity activity, String roleId, String serverId, String userData,
            PPSPlatformListener listener) {
        return PPSPaymetManager.ppsPayment(activity, roleId, serverId, userData, listener);
    }

    /***
     * 支付
     * @param activity
     * @param money
     * @param roleId
     * @param serverId
     * @param userData
     * @param listener
     * @return
     */
    public int ppsPayment(Activity activity, int money, String roleId, String serverId, String userData,
            PPSPlatformListener listener) {
        return PPSPaymetManager.ppsPayment(activity, money, roleId, serverId, userData, listener);
    }

    /***
     * 使用Google Play支付
     * @param activity
     * @param sku
     * @param money
     * @param roleId
     * @param serverId
     * @param userData
     * @param listener
     * @return
     */
    public int googlePlay(Activity activity, String sku, int money, String roleId, String serverId, String userData,
            PPSPlatformListener listener) {
        // With Google billing off this returns 21 and the payment manager is never called.
        if (PPSPaymetManager.isGoogleBilling) {
            return PPSPaymetManager.googlePlay(activity, sku, money, roleId, serverId, userData, listener);
        }
        return 21;
    }

    /***
     * GooglePlay支付回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void handleGoogleBillingResult(int requestCode, int resultCode, Intent data) {
        // Results are passed on only while Google billing is on; otherwise they are dropped with
        // no feedback.
        if (PPSPaymetManager.isGoogleBilling) {
            PPSPaymetManager.handleGoogleBillingResult(requestCode, resultCode, data);
        }
    }

    /**
     * 支付的时候是否以开发服的serverid置顶，发开时，开启，非开发服关闭。
     * @param isDevServerId
     */
    @Deprecated
    public static void setIsDevServerId(boolean isDevServerId) {
        PPSConfigManager.setDev(isDevServerId);
    }

    /**
     * 切换账号
     * @param activity
     * @param listener
     * @return
     */
    public int ppsChangeAccount(final Activity activity, final PPSPlatformListener listener) {
        return PPSUserManager.ppsChangeAccount(activity, listener);
    }

    /**
     * 获取登录用户信息
     * @return
     */
    public PPSUser getLoginUser() {
        return LoginService.getUser();
    }

    /**
     * 是否登录游戏
     * @return
     */
    public boolean isLogin() {
        return LoginService.isLogin();
    }

    /***
     * 获取回调接口
     * @return
     */
    public PPSPlatformListener getListener() {
        return PPSConfigManager.getListener();
    }

    /***
     * 设置回调接口
     * @param listener
     */
    public void setListener(PPSPlatformListener listener) {
        PPSConfigManager.setListener(listener);
    }

    /***
     * 初始化悬浮窗，需已登录且非台湾地区
     * @param activity
     */
    public void initSlideBar(Activity activity) {
        // Does nothing, with no return code, for Taiwan or when no user is logged in, so call it
        // after login completes.
        if (PPSPlatformConstans.defaultCountry != PPSPlatformConstans.Country.Taiwan) {
            PPSUser user = getLoginUser();
            if (user != null) {
                String gameId = PPSUserManager.GAME_ID;
                // The auth cookie and the guest flag come from static fields of PPSGameApi and
                // PPSGuestSignInService; the other values come from the logged-in user.
                String authcookie = PPSGameApi.iQiyiAuthCookie;
                String uid = user.uid;
                String userName = user.name;
                String phoneNum = user.phone;
                boolean isGeust = PPSGuestSignInService.GUESTISLOGIN;
                String email = user.email;
                String userIconUrl = user.face;
                PPSGameSlidebar.getInstance().initSlideBar(activity, gameId, authcookie, uid, userName, phoneNum, isGeust,
                        email, userIconUrl);
            }
        }
    }
}
