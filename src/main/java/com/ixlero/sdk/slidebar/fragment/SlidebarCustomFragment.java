/*
 * Shows a support web page inside a fragment, with an animated loading indicator, a tap-to-retry
 * view for failed loads and a help button. onCreateView inflates a layout looked up by name, and
 * initCustomViews wires the views, WebView settings and click listeners. The inner WebViewClient
 * hides the progress views when a page finishes and shows the retry view on an error, saving the
 * failing URL. onClick loads the same address again, either from the retry view or from the help
 * button.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.util.GeneraryUsing;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PostDataUtil;
import com.ixlero.sdk.slidebar.util.Utils;

public class SlidebarCustomFragment extends Fragment implements View.OnClickListener {
	View customView;
	private WebView customWebview;
	private LinearLayout customProgressLayout;
	private View customProgressBar;
	private LinearLayout customEmptyText;
	
	private LinearLayout helpLayout;
	private Button helpBtn;
	
	
	private boolean isLoadCustomWebViewSuccessful = true;//默认加载成功
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout id is resolved by resource name at runtime, and inflation uses a null parent,
		// so the container's layout params are not applied.
		customView = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "sliderbar_ppsgame_activity_custom"), null);
		initCustomViews();
		return customView;
	}
	
	private void initCustomViews() {
				
		customWebview = (WebView) customView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_custom_webview"));
		customProgressLayout = (LinearLayout) customView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_custom_progress_layout"));
		helpLayout = (LinearLayout) customView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"ppsgame_slider_custom_help_layout"));
		helpBtn = (Button) customView.findViewById(PPSResourcesUtil.getViewID(getActivity(),"slidebar_custom_help"));
		customProgressBar = customView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "silder_load_more_anim"));
		
		// The cast requires the indicator's background to be an AnimationDrawable. It is started
		// here so it animates until onPageFinished hides the indicator.
		AnimationDrawable animationDrawable = (AnimationDrawable)customProgressBar.getBackground();
		animationDrawable.start();
		
		customEmptyText = (LinearLayout) customView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_custom_empty_txt"));
		WebSettings webSettings = customWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		
		// Network images stay blocked until the first page finishes, which keeps the initial text
		// render from waiting on images.
		webSettings.setUseWideViewPort(true);
		//设置缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		//设置js可以打开新窗口
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    
	    //页面加载完成前先不加载网络图片
	    webSettings.setBlockNetworkImage(true);
	    
		customWebview.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_ppsgame_bg"));
		// This client owns all visibility switching between progress, page and retry states.
		customWebview.setWebViewClient(new PPSGameSliderCustomWebViewClient());
		
		// Both views share this fragment as their listener, and onClick tells them apart.
		customEmptyText.setOnClickListener(this);
		helpBtn.setOnClickListener(this);
	}
	
	//启动页面的时候，先显示进度条，如果发现网络异常,就显示重新加载的图和文字
	private class PPSGameSliderCustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    // Every followed link is loaded in this same WebView, and returning true keeps the
		    // platform from handing it to another app.
		    view.loadUrl(url);
		    return true;
		}
		
	    @Override
		public void onPageFinished(WebView view, String url) {
	    	// onPageFinished also fires after an error page, so the progress views are hidden on
	    	// failure too, leaving the retry view visible.
	    	super.onPageFinished(view, url);
	    	//页面加载完成后去掉进度条
	    	customProgressLayout.setVisibility(View.GONE);
	    	customProgressBar.setVisibility(View.GONE);
	    	//页面加载完成后再加载网页中的图片
	    	customWebview.getSettings().setBlockNetworkImage(false);
		}
	    
	    @Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
	    	super.onReceivedError(view, errorCode, description, failingUrl);
	    	// Only the retry view is shown here, and the progress layout is left for
	    	// onPageFinished to hide.
	    	customEmptyText.setVisibility(View.VISIBLE);
	    	
	    	// 保存加载失败的信息到数据库中
	    	Utils.saveFailInfoToDB(getActivity(), failingUrl);
	    	
		}
	}

	@Override
	public void onClick(View v) {
		// The retry view is matched by id and the help button by reference.
		if(customEmptyText.getId() == v.getId()) {
			customEmptyText.setVisibility(View.GONE);
			customProgressLayout.setVisibility(View.VISIBLE);
			
			// Retry hides itself and shows progress before loading. Unlike the help button, it
			// does not check the network first.
			customWebview.loadUrl("http://m.53kf.com/KF_ACCOUNT_ID/54/1");
			
		} else if(helpBtn == v){
			
			// Without a network, only a toast is shown and the help layout stays visible.
			if(GeneraryUsing.isNetworkAvailable(getActivity())){
				customWebview.loadUrl("http://m.53kf.com/KF_ACCOUNT_ID/54/1");
				// The help layout is hidden only after a load has started.
				helpLayout.setVisibility(View.GONE);
				// 点击客服，需要把点击次数post到服务端
				PostDataUtil.post(getActivity(), "position", "13");
				
			}else{
				Toast.makeText(getActivity(), getActivity().getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "sliderbar_recharge_inquuiry_str8")),2).show();
			}
		}
	}
}
