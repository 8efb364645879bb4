/*
 * Process-wide holder for the current user's account data and sidebar settings, with public fields
 * that callers such as the menu listener write directly. getInstance creates an empty User only if
 * init has not installed one.
 */
package com.ixlero.sdk.slidebar.module;

import java.io.Serializable;

/**
 * 用户对象
 */
public class User implements Serializable  {
	private static final long serialVersionUID = -3909613973502051868L;
	private static User user;
    public String uid = "";
    public String name = "";
    public String nickName = "";
    public String email = "";
    public String face = "";
    public String level = "";
    /**
     * PPS豆本地存储
     */
    public String ppsDou = "";
    public int timestamp = 0;
    public String sign = "";
    public String phone = "";
    public String authCookie = "";
    public String gameId = "";

    /**
     * 是否未登陆的游客登入
     */
    public boolean isGuestLogin = false;

    /**
     * Replaces the shared instance. Passing null makes the next getInstance create a fresh empty
     * User.
     */
    public static void init(User ins) {
        user = ins;
    }

    public static User getInstance() {
        if (user == null) {
            user = new User();
        }
        return user;
    }

    //"论坛,礼包,账户,客服"
    public String sliderBarTitleStr = "论坛,礼包,账户,客服";

    public String bbsId = "";
}
