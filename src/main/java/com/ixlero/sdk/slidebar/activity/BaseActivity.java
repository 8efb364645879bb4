/*
 * A static flag lets finishAll close the whole stack of subpages: it unregisters the account news
 * receiver, sets the flag and finishes, and each BaseActivity then finishes when it resumes.
 */
package com.ixlero.sdk.slidebar.activity;

import android.app.Activity;

import com.ixlero.sdk.slidebar.fragment.SlidebarAccountFragment;

/**
 * 子页面Activity基类
 */
public class BaseActivity extends Activity {

	public static boolean isFinishAll = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isFinishAll){
			finish();
		}
	}
	
	public void finishAll(){
		SlidebarAccountFragment.unregisterNewsMsgReceive();
		isFinishAll = true;
		finish();
	}
	
	
}
