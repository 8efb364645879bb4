/*
 * Hosts the in-game slide panel: onCreate clears BaseActivity's finish-all flag, places a
 * SlidebarHomeFragement in the body container and installs the crash handler. onResume also closes
 * this activity when a subpage has requested finishAll. Otherwise it honours a one-shot request
 * from the recharge inquiry page to open the "客服" tab. Back is routed by the current tab.
 */
package com.ixlero.sdk.slidebar.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.ixlero.sdk.slidebar.data.CrashHandler;
import com.ixlero.sdk.slidebar.fragment.SlidebarHomeFragement;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;

/**
 * 游戏内侧滑功能主界面。
 * @see FragmentActivity
 */
public class PPSGameSliderActivity extends FragmentActivity {
	
	/**
	 * onKeyDown takes the forum's tab as FRAGMENT_ONE; only FRAGMENT_ONE has its own Back handling.
	 */
	public static final int FRAGMENT_ONE = 0;
	public static final int FRAGMENT_TWO = 1;
	public static final int FRAGMENT_THREE = 2;
	public static final int FRAGMENT_FOUR = 3;
	
	SlidebarHomeFragement mSlidebarHomeFragement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset here so that subpages opened in this session do not finish themselves on resume.
		BaseActivity.isFinishAll = false;
		setContentView(PPSResourcesUtil.getLayoutId(this, "sliderbar_ppsgame_activity"));
		FragmentTransaction mfragmengtTransaction = getSupportFragmentManager().beginTransaction();
		mSlidebarHomeFragement = new SlidebarHomeFragement();
		mfragmengtTransaction.replace(PPSResourcesUtil.getViewID(this, "slidebar_home_bady"), mSlidebarHomeFragement);
		mfragmengtTransaction.commit();
		
		//异常崩溃收集
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(BaseActivity.isFinishAll){
			finish();
		}else{
			//从充值查询页跳转到客服页
			if(PPSGameSliderRechargeInquiryActivty.directToKehu){
				PPSGameSliderRechargeInquiryActivty.directToKehu = false;
				if(mSlidebarHomeFragement != null){
					// Falls back to tab 0 when no tab is registered under that key.
					if(mSlidebarHomeFragement.fragment_index.containsKey("客服")){
						mSlidebarHomeFragement.setCurrentPager(mSlidebarHomeFragement.fragment_index.get("客服").intValue(), false);
					}else{
						mSlidebarHomeFragement.setCurrentPager(0, false);
					}
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Integer forum = mSlidebarHomeFragement.fragment_index.get("论坛");
			// The forum tab maps to FRAGMENT_ONE; every other tab, or having no forum tab at all,
			// takes the default branch.
			switch(forum != null && forum == mSlidebarHomeFragement.index ? FRAGMENT_ONE : FRAGMENT_TWO){
			case FRAGMENT_ONE:
				//内侧侧滑论坛监听是否在首页
				if(mSlidebarHomeFragement.mSlidebarForumFragment != null){
					mSlidebarHomeFragement.mSlidebarForumFragment.onKeyDown();
				}else{
					// With no forum fragment, Back ends the activity and then kills the whole app
					// process.
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				break;
			default:
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			}
		}
		// Returns false for every key, so no event is reported as consumed.
		return false;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
