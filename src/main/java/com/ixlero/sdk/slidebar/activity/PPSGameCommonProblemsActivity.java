/*
 * Shows a list of FAQ entries fetched from the server and expands or collapses each entry's answer
 * when it is tapped. onCreate builds the views, installs the click listener and starts a GET
 * request. The JSON callback then switches between a loading animation, the list and a retry view.
 * Each entry is a map holding a title, the answer text and an isShow flag. listItemState holds the
 * same map objects that are given to the adapter, and a tap rewrites isShow there before the list
 * is passed back through updateData. A single ViewExpandAnimation instance is reused for every
 * row, and bAnimationState blocks taps while it runs.
 */
package com.ixlero.sdk.slidebar.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.adapter.PPSGameCommonProblemsAdapter;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.ixlero.sdk.slidebar.http.JsonHttpResponseHandler;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常见问题界面Activity，实现了浏览常见问题列表界面。点击后展开问题答案。
 * @see BaseActivity
 * @see JsonHttpResponseHandler
 */
public class PPSGameCommonProblemsActivity extends BaseActivity 
{
	private TextView title;
	private ImageView forumProgressBar;
    private ListView lv;
    /**
     * Holds the same map instances as the adapter's data, so isShow changes made here show in
     * both; it is cleared and refilled on each successful response.
     */
    private List<Map<String, String>> listItemState;
    /**
     * Direction chosen by the last tap: true when the tapped answer was just opened.
     */
    private Boolean bItemShow;
    private PPSGameCommonProblemsAdapter CommonProblemsAdapter;
    private ViewExpandAnimation AnimationView;
    /**
     * True while no row animation is running; item clicks are ignored when it is false, so the
     * shared animation is not restarted mid-run.
     */
    private Boolean bAnimationState;
    private ImageView ListItemImageview;
    private View viewNetError;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        InitCommonProblemsActivity();
        SetListListenerAndAnimationView();
        HttpRequestData();
        // The success callback clears and fills this list, so it must exist before any response is
        // handled.
        listItemState = new ArrayList<Map<String, String>>();
        bItemShow = false;
    }

    /**
     * 向服务器请求常见问题列表数据。
     */
    private void HttpRequestData()
    {
        SetRequestActivity();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get("http://games.example/api/ginterface/getFaqInfo", null, CommonProblemsCallBack);  
    }
    
    /**
     * 常见问题列表请求回调函数
     */
    private JsonHttpResponseHandler CommonProblemsCallBack = new JsonHttpResponseHandler() {
        
		@Override
		public void onSuccess(JSONObject res){
			forumProgressBar.setVisibility(View.GONE);
            viewNetError.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
        	try{
        		// Status "0" returns with the list shown but no adapter set; any other status is
        		// parsed as carrying a data array.
        		String status = res.getString("status");
        		if(status.equals("0"))
        		{
        			return;
        		}
        		else{
        			List<Map<String, String>> Webdata = new ArrayList<Map<String, String>>();
        			JSONArray jsonArray = res.getJSONArray("data");
        			listItemState.clear();
        			// Every row starts collapsed ("No"), and the same map object goes into both
        			// lists.
        			for(int n = 0; n < jsonArray.length(); n++)
        			{
        				JSONObject jsonObject = (JSONObject) jsonArray.opt(n);
        				Map<String, String> item = new HashMap<String, String>();
        				item.put("title", jsonObject.getString("title"));
        				item.put("data", jsonObject.getString("content"));
        				item.put("isShow", "No");
        				Webdata.add(item);
        				listItemState.add(item);
        			}
        			CommonProblemsAdapter = new PPSGameCommonProblemsAdapter(PPSGameCommonProblemsActivity.this, Webdata);
        			lv.setAdapter(CommonProblemsAdapter);
        		}
			
        	}
        	catch(Exception e){
			    forumProgressBar.setVisibility(View.GONE);
			    lv.setVisibility(View.GONE);
			    viewNetError.setVisibility(View.VISIBLE);
        	}
        
        }
        
        @Override
        public void onFailure(Throwable error){
			Toast.makeText(PPSGameCommonProblemsActivity.this, PPSResourcesUtil.getStringId(PPSGameCommonProblemsActivity.this,"network_not_available") , Toast.LENGTH_SHORT).show();
		    forumProgressBar.setVisibility(View.GONE);
		    lv.setVisibility(View.GONE);
		    // A failure leaves the retry view visible; tapping it calls HttpRequestData again.
		    viewNetError.setVisibility(View.VISIBLE);
        	Utils.saveFailInfoToDB(PPSGameCommonProblemsActivity.this, "http://games.example/api/ginterface/getFaqInfo");
			return;
        }
    };

    /**
     * 向服务器请求数据时，开启请求界面动画，关闭常见问题列表界面。
     */
    private void SetRequestActivity()
    {
	    lv.setVisibility(View.GONE);
	    viewNetError.setVisibility(View.GONE);
	    forumProgressBar.setVisibility(View.VISIBLE);
	    // The progress view's background must be an AnimationDrawable, or this cast throws
	    // ClassCastException.
	    final AnimationDrawable animationDrawable = (AnimationDrawable) forumProgressBar.getBackground();
	    animationDrawable.start();
    }
    
    /**
     * 设置常见问题列表响应事件及列表元素点击动画事件。
     */
    private void SetListListenerAndAnimationView()
    {
        AnimationView = new ViewExpandAnimation();
        bAnimationState = true;
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			@SuppressLint("NewApi")
			public void onItemClick(AdapterView<?> parent, View view, int position,   
        			long id) {
        		if(bAnimationState)
        		{
        		    // Row views are expected to carry the adapter's ViewHolder as their tag; its
        		    // footer is the part that slides.
        		    PPSGameCommonProblemsAdapter.ViewHolder vh = (PPSGameCommonProblemsAdapter.ViewHolder) view.getTag();
        		    TextView extend = (TextView)view.findViewById(ResgetViewId("slidebar_common_problems_extend"));
        		    ListItemImageview = (ImageView) view.findViewById(ResgetViewId("item_image"));
        	        if(AnimationView != null){ 
        	        	// setAnimationView re-reads the footer's bottom margin on each tap, so the
        	        	// same animation object alternates between collapsing and expanding.
        	        	AnimationView.setAnimationView(vh.footer);  
        	        	AnimationView.setAnimationListener(new Animation.AnimationListener(){
        	        	    
	    					@Override
	    					public void onAnimationStart(Animation animation) {
		        				bAnimationState = false;
		        			}
		        			
		        			@Override
		        			public void onAnimationRepeat(Animation animation) {
	
		        			}
		        			
		        			@Override
		        			public void onAnimationEnd(Animation animation) {
			        			bAnimationState = true;
		        			} 
        	            });
        	       vh.footer.startAnimation(AnimationView);  
        	            
        	        }     
        	        // Drawables are compared by constant state: a row showing the down arrow is
        	        // open, so this tap closes it, and any other arrow opens it.
        	        if(ListItemImageview.getDrawable().getConstantState().equals(getResources().getDrawable(
        	        		PPSResourcesUtil.getDrawableId(PPSGameCommonProblemsActivity.this, "slidebar_common_problems_arrows_down")).getConstantState())){ 
        	        	SetItemImage("slidebar_common_problems_arrows_right");
        	        	extend.setVisibility(View.GONE); 
        	    	    bItemShow=false; 
        	        }else{ 
        	        	SetItemImage("slidebar_common_problems_arrows_down");
        	        	extend.setVisibility(View.VISIBLE); 
        	    	    bItemShow=true; 
        	        }
        	        // Runs only once a response has built the adapter; before that, taps change
        	        // the views but record no state.
        	        if(CommonProblemsAdapter != null){
        	        	TextView TextTitle = (TextView)view.findViewById(ResgetViewId("item_title"));
        	        	String nTitle;
        	        	// Rows are matched by title text, so every entry whose title equals the
        	        	// tapped one gets the same isShow value.
        	        	for(int i = 0; i < listItemState.size(); i++){
        	        		nTitle = listItemState.get(i).get("title");
        	        		if(nTitle.equals(TextTitle.getText().toString())){
            	        	    if(bItemShow){
                	        		listItemState.get(i).put("isShow", "Yes");
	        	        		}
	        	        		else{
	        	        			listItemState.get(i).put("isShow", "No");
	        	        		}
        	        		}
        	        	}
        	        	CommonProblemsAdapter.updateData(listItemState);
        	        }
        	        
        		}

        		}
        	});
    }
    
    /**
     * 根据View名字获取对应ID。
     */
    private int ResgetViewId(String strViewName)
    {
    	return PPSResourcesUtil.getViewID(PPSGameCommonProblemsActivity.this, strViewName);
    }
    
    /**
     * 设置列表元素显示或隐藏时，列表元素右侧图标。
     */
    private void SetItemImage(String strImageName)
    {
        // Uses the ImageView captured by the latest tap, so it must be called after onItemClick
        // has set ListItemImageview.
        ListItemImageview.setImageResource(PPSResourcesUtil.getDrawableId(PPSGameCommonProblemsActivity.this, strImageName));
    }
    
	/**
	 * 设置界面布局及各控件响应事件。
	 */
	private void InitCommonProblemsActivity()
	{
		setContentView(PPSResourcesUtil.getLayoutId(this, "sliderbar_ppsgame_activity_common_problems"));
		lv = (ListView) findViewById(PPSResourcesUtil.getViewID(this, "ListCommonProblems"));
		title = (TextView)findViewById(PPSResourcesUtil.getViewID(this, "slidebar_common_problems_title"));
		title.setText(PPSResourcesUtil.getStringId(this, "slidebar_common_problems_title"));
		findViewById(ResgetViewId("slidebar_common_problems_back")).setOnClickListener(new View.OnClickListener(){
        	    
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		findViewById(ResgetViewId("slidebar_common_problems_back_to_game")).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// finishAll closes this page and makes every other BaseActivity finish when it
				// next resumes.
				finishAll();
			}
			
		});
		viewNetError = findViewById(ResgetViewId("sliderbar_net_fail"));
        viewNetError.setOnClickListener(new View.OnClickListener(){
            
            @Override
            public void onClick(View v) {
                // The error view doubles as a retry button.
                HttpRequestData();
            }
        });
        viewNetError.setVisibility(View.GONE);
        // Fetched last; SetRequestActivity uses it, and that only runs after this method returns.
        forumProgressBar = (ImageView)findViewById(ResgetViewId("silder_load_more_anim"));
		
	}
	
    /**
     * 自定义View的展开动画animation,
     * @see Animation
     */
	public class ViewExpandAnimation extends Animation {
		private View mAnimationView = null;
		/**
		 * The view must sit in a LinearLayout, or the cast in animationSettings throws.
		 */
		private LinearLayout.LayoutParams mViewLayoutParams = null;
		private int mStart = 0;
		private int mEnd = 0;
		
		/**
		 * Leaves the view unset, so setAnimationView must be called before the animation starts.
		 */
		public ViewExpandAnimation(){
			
		}
	
		/**
		 * 手动设置动画的控制类，默认动画时间为300毫秒。
		 * @param view 动画对象的View
		 */
		public ViewExpandAnimation(View view){
			this(view, 300);
		}
	
		/**
		 * 手动设置动画的控制类，并设置动画时间。
		 * @param view 动画对象的View
		 * @param duration 动画时间
		 */
		public ViewExpandAnimation(View view, int duration){
			animationSettings(view, duration);
		}
		
		/**
		 * 设置展开动画对象。
		 * @param view 动画对象的View
		 */
		public void setAnimationView(View view){
			animationSettings(view, 300);
		}
		
		/**
		 * 设置动画对象及动画播放时间。
		 * @param view 动画对象的View
		 * @param duration 动画时间
		 */
		private void animationSettings(View view, int duration){ 
			setDuration(duration); 
			 
			mAnimationView = view; 
			mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams(); 

      		mStart = mViewLayoutParams.bottomMargin; 
      		// A margin of 0 means open, so the target becomes minus the height; any other margin
      		// opens back to 0. For a 120 px footer, the first call animates 0 to -120 and the next
      		// call animates -120 to 0.
      		mEnd = (mStart == 0) ? mStart - view.getHeight() : 0; 
			 
			// The view is made visible up front so that an expand starting from a GONE footer can
			// be seen; a collapse hides it again when it finishes.
			view.setVisibility(View.VISIBLE); 
		} 
	
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t){ 
			super.applyTransformation(interpolatedTime, t); 
			if(interpolatedTime < 1.0f){ 
				// Linear step, for example going from 0 toward -120 at time 0.5 gives 0 +
				// (int)(-120 * 0.5) = -60.
				mViewLayoutParams.bottomMargin = mStart 
					+ (int)((mEnd - mStart) * interpolatedTime);	
					mAnimationView.requestLayout(); 
			}else{ 
				// The last frame sets the exact target, so no rounding remainder is left; a
				// collapse (non-zero end) then hides the view.
				mViewLayoutParams.bottomMargin = mEnd; 
				mAnimationView.requestLayout(); 
				if(mEnd != 0){ 
					mAnimationView.setVisibility(View.GONE); 
				} 
			}
		}
	}

}
