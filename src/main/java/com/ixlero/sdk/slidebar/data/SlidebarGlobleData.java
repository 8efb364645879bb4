/*
 * Holds process-wide static data for the slide bar: the crash-log path, gift card lists, a
 * gift-claim result flag, and string constants for card flags and a broadcast action. The fields
 * are public and mutable, so any class can read or replace them.
 */
package com.ixlero.sdk.slidebar.data;

import android.os.Environment;

import com.ixlero.sdk.slidebar.module.Card;

import java.util.ArrayList;
import java.util.List;

public class SlidebarGlobleData {

    /** 崩溃日志文件路径 */
    public static String crashFileName = Environment.getExternalStorageDirectory().getPath() + "/crash/crash.log";
    /** 全部礼包列表数据 */
    public static List<Card> allGiftList = new ArrayList<Card>();

    /** 已领礼包列表 */
    public static List<Card> hasGetList = new ArrayList<Card>();
    /** 还没有领礼包列表 */
    public static List<Card> hasNotGetList = new ArrayList<Card>();
    /** 是否领取礼包成功 */
    public static boolean hasGetGiftSuccessful = false;
    public static String imageSession = "";
    /**
     * hasGetGiftFlag已领取礼品
     **/
    public static final String hasGetGiftFlag = "1";
    /** hasNotGetGiftFlag未领取礼品 **/
    public static final String hasNotGetGiftFlag = "0";
    /** hasGetDoneGiftFlag已领完 **/
    public static final String hasGetDoneGiftFlag = "-2";
    public static final String NewsMsgReceiveStr = "com.ixlero.sdk.slidebar.news.msg";
    public static final String sliderbar_version = "0.1";

}
