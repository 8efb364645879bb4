/*
 * Base for platform adapters: initSDK stores the Activity, Context and view in protected fields
 * for subclasses, and the abstract methods fix the set of calls DeNASdkWrapper forwards.
 */
package com.obtarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

abstract public class basesdk {

    /**
     * Null until initSDK runs.
     */
    protected Activity mAct = null;
    protected Context mCtx = null;
    protected FrameLayout mFrameView = null;
    /**
     * Default is no splash; denasdklib overrides it to ask its platform.
     */
    public boolean isNeedSplash(){
    	return false;
    }
    /**
     * Overrides must call this first; anysdk and denasdklib both do so before using mAct.
     */
    public void initSDK(Activity act, Context ctx, FrameLayout view)
	{
        mAct = act;
        mCtx = ctx;
        mFrameView = view;
	} 
    abstract public void accountLogin();		//登陆
    abstract public void accountLogout();		    //注销
    abstract public void accountSwitch();		    //切换账号
    abstract public void onPause();				    //当Activity的onPause()方法会运行时
    abstract public void onResume();			    //当Activity与用户开始交互时
    abstract public void onStop();				    //当Activity的onStop()方法会运行时
    abstract public void onDestroy(); 			    //当Activity的onDestroy()方法会运行时
    abstract public void onRestart();  			    //当Activity的onRestart()方法会运行时
    abstract public boolean onKeyBack();			//当监视到back键按下时
    abstract public void onActivityResult(int requestCode, int resultCode, Intent data);	//当onActivityResult()调用时
    abstract public void onPurchase(String strOrderId, int nPrice , int nOriPrice, 
        		int nCount, String strId, String strName, String strParam);			//支付
    /**
     * strSerName may carry extra comma-separated parts, as denasdklib reads both a zone name and a
     * new-role flag from it.
     */
    abstract public void SdkNotifyZone(String strRoleId, String strRoleName, String strRoleLev, 
        		String strSerId, String strSerName);			//上报角色及区服信息
}
