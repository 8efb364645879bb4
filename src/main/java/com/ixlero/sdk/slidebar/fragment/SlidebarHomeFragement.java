/*
 * Hosts the slidebar's tabbed pager. onCreate reads the starting tab and the User from the
 * activity's intent. onCreateView then builds one page per recognised entry in the User's
 * comma-separated tab string and binds those pages to a ViewPager and a TabPageIndicator. The
 * lists title and list and the map fragment_index are filled together, so a page has the same
 * position in each, and the inner adapter reads them directly. index follows the selected page,
 * and mFinish ends both the activity and the process.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.viewpagerindicator.TabPageIndicator;
import com.ixlero.sdk.slidebar.widget.ViewPagerCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlidebarHomeFragement extends Fragment{
	ViewPager pager;
	/**
	 * Pages in display order; title holds their tab labels at the same positions.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private List<String> title = new ArrayList<String>();
	/**
	 * Starting tab from the intent's "index" extra; onPageSelected updates it, and it is applied
	 * after the pager is bound.
	 */
	public int index = 0;

	// 论坛
	public  SlidebarForumFragment mSlidebarForumFragment = null;
	// 礼包
	public SlidebarGiftFragment mSlidebarGiftFragment = null;
	public SlidebarAccountFragment mSlidebarAccountFragment = null;
	// 客服
	public SlidebarCustomFragment mSlidebarCustomFragment = null;

	/**
	 * Fallback labels; onCreateView replaces them with localized strings before the tabs are
	 * built.
	 */
	String forum = "论坛";
	String gift  = "礼品";
	String account   = "账户";
	String custom   = "客服";
	
	/**
	 * Maps a tab keyword to its position in list. A caller can pass that position to
	 * setCurrentPager to jump to a tab, as long as the keyword is present.
	 */
	public Map<String, Integer> fragment_index = new HashMap<String, Integer>(); 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs in onCreate, so User is set up before onCreateView reads the tab string.
		initUserData();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The labels must be loaded before initSliderBarTitleData, because it copies them into
		// title.
		forum = getActivity().getResources().getString(PPSResourcesUtil.getStringId(getActivity(),"slidebar_tab_title_forum"));
		gift = getActivity().getResources().getString(PPSResourcesUtil.getStringId(getActivity(),"slidebar_tab_title_gift"));
		account = getActivity().getResources().getString(PPSResourcesUtil.getStringId(getActivity(),"slidebar_tab_title_account"));
		custom = getActivity().getResources().getString(PPSResourcesUtil.getStringId(getActivity(),"slidebar_tab_title_custom"));

		initSliderBarTitleData();
		FragmentStatePagerAdapter adapter = new PPSViewpagerAdapter(getActivity().getSupportFragmentManager());
		View view = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(),"sliderbar_ppsgame_homefragment"), null);
		pager = (ViewPagerCompat) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),"sildebar_ppsgame_home_pager"));
		Button backToGameBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),"slidebar_ppsgame_back_to_game"));
		// Keeps up to four pages on each side of the current one alive, so pages such as the gift
		// list are not destroyed and rebuilt while the user swipes.
		pager.setOffscreenPageLimit(4);  
		pager.setAdapter(adapter);
        setRetainInstance(true);
		// 返回游戏按钮
		backToGameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFinish();
			}
		});
		
		TabPageIndicator indicator = (TabPageIndicator) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),"sildebar_ppsgame_home_indicator"));
		indicator.setViewPager(pager);
		
		// Set only after the indicator is bound, so the indicator shows the starting tab as
		// selected.
		pager.setCurrentItem(index);	
	    indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				index = position;
			}
	    	
        }); 
		return view;
	}
	
	private void initUserData(){
		Intent intent = getActivity().getIntent();
		if(intent != null){
			index = intent.getIntExtra("index", 0);
			// A non-null intent must carry a bundle extra named "bundle" that holds a serializable
			// User under "user".
			User mUser = (User) intent.getBundleExtra("bundle").getSerializable("user");
			User.init(mUser);
		}
	}

	
	
	private void initSliderBarTitleData() {
		// 保留的实例重建视图时，标签页从头再建
		title.clear();
		list.clear();
		fragment_index.clear();
		// The "隐藏" marker is removed and written back to User, and the rest is split on commas.
		// Each piece becomes at most one page, checked in the order forum, gift, account, custom.
		// For example, "论坛,礼包" gives a forum page at 0 and a gift page at 1, with fragment_index
		// {论坛:0, 礼包:1}. Pieces that match none of these are skipped.
		if(!StringUtil.isEmpty(User.getInstance().sliderBarTitleStr)){
			if (User.getInstance().sliderBarTitleStr.contains("隐藏")) {
				User.getInstance().sliderBarTitleStr = User.getInstance().sliderBarTitleStr.replace("隐藏", "");
			}
			String[] strs = User.getInstance().sliderBarTitleStr.split(",");
			if(strs != null && strs.length >0){
				for (int i = 0; i < strs.length; i++) {
					// 论坛
					boolean isShowForumPage = strs[i].contains("论坛");
					if(isShowForumPage) {
						title.add(forum);
						mSlidebarForumFragment = new  SlidebarForumFragment();
						list.add(mSlidebarForumFragment);
						fragment_index.put("论坛", list.size() -1);
					} else {
						boolean isShowGiftPage = strs[i].contains("礼包");
						if(isShowGiftPage) {
							title.add(gift);
							mSlidebarGiftFragment = new  SlidebarGiftFragment();
							list.add(mSlidebarGiftFragment);
							fragment_index.put("礼包", list.size() -1);
						} else {
							boolean isShowAccountPage = strs[i].contains("账户");
							if(isShowAccountPage) {
								title.add(account);
								list.add(new  SlidebarAccountFragment());
								fragment_index.put("账户", list.size() -1);
							}else {
								boolean isShowCustomPage = strs[i].contains("客服");
								if(isShowCustomPage) {
									title.add(custom);
									mSlidebarCustomFragment = new  SlidebarCustomFragment();
									list.add(mSlidebarCustomFragment);
									fragment_index.put("客服", list.size() -1);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Killing the process after finishing stops everything in it, and all static data such as the
	 * shared gift lists is lost.
	 */
	public void mFinish(){
		getActivity().finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	public void setCurrentPager(int n , boolean isSmooth){
		try {
			// Positions at or past the page count are ignored, and any exception is only printed.
			if(pager!=null && n < pager.getAdapter().getCount()){
				pager.setCurrentItem(n,isSmooth);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class PPSViewpagerAdapter extends FragmentStatePagerAdapter{

		public PPSViewpagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances that were built in advance, so the public fragment fields
			// point at the same objects the pager shows.
			return list.get(position);
		}
		
	    @Override  
	    public CharSequence getPageTitle(int position) {  
	       return title.get(position).toUpperCase();
	    }
	    
		@Override
		public int getCount() {
			// The count comes from title, which always has the same length as list because both
			// are appended together.
			return title.size();
		}
	}
}
