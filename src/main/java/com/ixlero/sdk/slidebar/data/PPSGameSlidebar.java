/*
 * Keeps one lazily created instance whose single method hands the game's main Activity and the
 * signed-in user's details to PPSGameappManager, which builds the slide-out menu. The method is
 * synchronized, so two threads calling it through this object run one after the other.
 */
package com.ixlero.sdk.slidebar.data;

import android.app.Activity;

public class PPSGameSlidebar {
    private static PPSGameSlidebar mPPSGameSlidebar = null;

    private PPSGameSlidebar() {

    }

    public static PPSGameSlidebar getInstance() {
        if (mPPSGameSlidebar == null) {
            mPPSGameSlidebar = new PPSGameSlidebar();
        }
        return mPPSGameSlidebar;
    }

    /***
     * 初始化左划分边栏
     * @param ctx 游戏的主Activity
     * @param gameId 游戏注册的id值
     * @param authcookie 用户authcookie值
     * @param uid 用户uid值
     * @param userName 用户名
     * @param phone 手机号码
     * @param isGuestLogin 是否为游客登陆
     * @param email email 邮箱
     * @param userIconUrl userIconUrl 用户头像URL
     */
    @SuppressWarnings("static-access")
    public synchronized void initSlideBar(Activity ctx, String gameId, String authcookie, String uid, String userName,
            String phone, boolean isGuestLogin, String email, String userIconUrl) {
        // The manager's setup method is protected, so code outside this package reaches it only
        // through this call.
        PPSGameappManager.getInstance().initSlideBar(ctx, gameId, authcookie, uid, userName, phone, isGuestLogin,
                email, userIconUrl);
    }
}
