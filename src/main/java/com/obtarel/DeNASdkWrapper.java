/*
 * Routes the game's account, payment, role-report and Activity lifecycle calls to the one platform
 * adapter picked in initSDK, after first reporting an open id to the native layer for every id but
 * denasdklib's. The wrapper keeps no other state, and when no adapter was built the two boolean
 * queries answer false.
 */
package com.obtarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;
import android.widget.FrameLayout;

import com.obtarel.anysdk.anysdk;
import com.obtarel.denasdklib.denasdklib;

/**
 * Picks one basesdk subclass by sdk id and forwards every call to it. initSDK must run before any
 * other method, because they all use sdk. An id with no subclass leaves sdk null, and the calls then
 * do nothing.
 */
public class DeNASdkWrapper {

    private basesdk sdk;      //sdk子类
    private int mSdkId;		    //sdkid号
    
    public boolean isNeedSplash(){
    	return sdk != null && sdk.isNeedSplash();
    }

    /*
     *  初始化SDK，各个子类会继承父类中方法实现
     */
    public void initSDK(Activity act, Context ctx, FrameLayout view,  int sdkid)
    {
        Log.d("GameActivity", "initSDK begin");
        mSdkId = sdkid;
        Log.d("GameActivity", "initSDK id = " + sdkid);

        // Each id except denasdklib registers the package name and a MANUFACTURER-MODEL-RELEASE
        // device string, e.g. "Maker-Phone-9", under the wdj id with an empty version; denasdklib
        // registers its own channel id in its initSDK instead.
        if(sdkid != SdkDefine.sdkid_denasdklib){
            ApplicationInfo applicationInfo = ctx.getApplicationInfo();
            String strPackageName = applicationInfo.packageName;
            String strDeviceInfo = Build.MANUFACTURER + "-" + Build.MODEL + "-" + Build.VERSION.RELEASE;
            wrapper.nativeSetOpenId(SdkDefine.sdkid_wdj_Android, strPackageName, strDeviceInfo, "");
        }

        // sdk is assigned only in the anysdk and denasdklib cases; 2001 and every other id leave
        // it unchanged, which is null on a first call.
        switch(sdkid)
        {
        case SdkDefine.sdkid_baidu_dk_91_Android:
        {
            Log.d("GameActivity", "@@ sdkid_baidu_dk_91_Android new");
        }
            break;
        case SdkDefine.sdkid_anysdk:
            sdk = new anysdk();
            break;
        case SdkDefine.sdkid_denasdklib:
            sdk = new denasdklib();
            break;
        default:
            break;
        }
        // The adapter's initSDK runs as soon as it is built, so it has stored the Activity,
        // Context and view before any forwarding call reaches it.
        if (sdk != null) sdk.initSDK(act, ctx, view);              //初始化SDK
    }
    public void login()          //登陆
    {
        if (sdk != null) sdk.accountLogin();
    }
    public void logout()                       //注销
    {
        if (sdk != null) sdk.accountLogout();
    }
    public void accountSwitch()                //切换账号
    {
        if (sdk != null) sdk.accountSwitch();
    }
    //当Activity的onPause()方法会运行时
    public void onPause()
    {
        if (sdk != null) sdk.onPause();
    }
    //当Activity与用户开始交互时
    public void onResume()
    {
        if (sdk != null) sdk.onResume();
    }
    //当Activity的onStop()方法会运行时
    public void onStop()
    {
        if (sdk != null) sdk.onStop();
    }
    //当Activity的onDestroy()方法会运行时
    public void onDestroy()
    {
        if (sdk != null) sdk.onDestroy();
    }
    //当Activity的onRestart()方法会运行时
    public void onRestart()
    {
        if (sdk != null) sdk.onRestart();
    }
    //当监视到back键按下时
    public boolean onKeyBack()
    {
    	// False both with no adapter and when the adapter does not take the key, e.g. anysdk
    	// without native exit support.
    	return sdk != null && sdk.onKeyBack();
    }
    //当onActivityResult()调用时
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (sdk != null) sdk.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Prices and count pass through as given; each adapter turns them into its own form, e.g.
     * anysdk formats 600 as "600.00".
     */
    public void onPurchase(String strOrderId, int nPrice , int nOriPrice, 
    		int nCount, String strId, String strName, String strParam)
    {
        if (sdk != null) sdk.onPurchase(strOrderId, nPrice, nOriPrice, nCount,strId, strName, strParam);
    }
    public void SdkNotifyZone(String strRoleId, String strRoleName, String strRoleLev, 
    		String strSerId, String strSerName)
    {
        if (sdk != null) sdk.SdkNotifyZone(strRoleId, strRoleName, strRoleLev, strSerId,
                strSerName);
    }
}
