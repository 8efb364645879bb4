/*
 * Hosts a forum web page in a fragment, along with image upload for the page's file inputs, a
 * draggable refresh button and back navigation. The forum URL is built from a fid, which is either
 * read through GeneraryUsing.getFid or fetched from a server by game id, saved with PrefUtil and
 * then loaded. The WebViewClient records failure in isLoadForumWebViewSuccessful, and
 * onPageFinished, onTouch and reloadWebview read it to choose between showing the page, showing
 * the failure views or doing a fresh fid lookup. File-chooser requests store their callback in the
 * static mUploadMessage, open an image picker, and onActivityResult answers and clears that
 * callback.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.ixlero.sdk.slidebar.http.JsonHttpResponseHandler;
import com.ixlero.sdk.slidebar.http.RequestParams;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.ClipBoradUtil;
import com.ixlero.sdk.slidebar.util.DensityUtil;
import com.ixlero.sdk.slidebar.util.FileUtils;
import com.ixlero.sdk.slidebar.util.GeneraryUsing;
import com.ixlero.sdk.slidebar.util.LocalStorageProvider;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.PrefUtil;
import com.ixlero.sdk.slidebar.util.Utils;
import com.ixlero.sdk.slidebar.widget.BaseWebView;
import com.ixlero.sdk.slidebar.widget.ViewPagerCompat;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SlidebarForumFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {
	View forumView;
	ViewGroup layoutRootView;
	Button refreshBtn;
	private BaseWebView webView;
	// 论坛页面加载的进度条
	private LinearLayout forumProgressLayout;
	private View forumProgressBar;
	// 加载论坛失败，点击重新加载
	private TextView forumEmptyText;
	private ImageView emptyImg;
	
	/**
	 * Set false only by onReceivedError and reset to true only by reloadWebview, so a failure
	 * stays recorded across later page finishes until a full reload.
	 */
	private boolean isLoadForumWebViewSuccessful = true;// 默认加载论坛网页成功
	private boolean isFirstEnter = true;
	
	private String forumUrl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		forumView = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(), "sliderbar_ppsgame_activity_forum"), null);
		initForumViews();
		return forumView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result is taken only when the picker returned RESULT_OK with data; cancellation goes
		// to the else branch.
		Uri result = null;
		if (data != null && resultCode == Activity.RESULT_OK) {
			result = data.getData();
		}

		Uri uri = null;
		// 4.4获取值得方式跟以前不同，所以要分开进行请求响应
		if (result != null) {
			String path = "";
			// Request code 2 comes from choosePic on versions before KitKat and code 3 from later
			// ones, and each needs its own path resolver.
			if (requestCode == 2) {
				path = LocalStorageProvider.uri2Path(getActivity(), result);
			}

			if (requestCode == 3) {
				path = FileUtils.getPath(getActivity(), result);
			}
			File vFile = new File(path);
			// When the image is over the size limit, the page's callback receives null, so the
			// selection counts as cancelled.
			if (FileUtils.isLarge5M(vFile)) {
				//如果图片太大，只提示并结束本次选择
				ClipBoradUtil.showToast(getActivity(), "slidebar_photo_too_big");
				if (null != mUploadMessage) {
					mUploadMessage.onReceiveValue(null);
					// Clearing the callback after answering it lets openFileChooser accept the
					// next request, because it ignores requests while one is pending.
					mUploadMessage = null;
				}
			}else {
				uri = Uri.fromFile(vFile);
				if (null != mUploadMessage) {
					mUploadMessage.onReceiveValue(uri);
					mUploadMessage = null;
				}
			}

		} else {

			// On cancel, the pending callback is still answered and cleared, so the page's chooser
			// does not stay open and later requests are not ignored.
			data = new Intent();

			File vFile = new File("");
			uri = Uri.fromFile(vFile);

			if (null != mUploadMessage) {
				mUploadMessage.onReceiveValue(uri);
				mUploadMessage = null;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Static, so it is shared by all instances; non-null means a chooser request is still waiting
	 * for onActivityResult.
	 */
	public static ValueCallback<Uri> mUploadMessage;
	
	
	
	private void initForumViews() {
		// Any exception during setup is only printed, so the fragment still returns its view.
		try {
			layoutRootView = (ViewGroup)forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_forum_layout_root"));
			refreshBtn = (Button) forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_forum_refresh_btn"));
			
			webView = (BaseWebView) forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_forum_webview"));
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
			forumProgressLayout = (LinearLayout) forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_forum_progress_layout"));
			forumProgressBar = forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "silder_load_more_anim"));
			AnimationDrawable animationDrawable = (AnimationDrawable) forumProgressBar.getBackground();
			animationDrawable.start();
			forumEmptyText = (TextView) forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_forum_empty_txt"));
			emptyImg = (ImageView) forumView.findViewById(PPSResourcesUtil.getViewID(getActivity(), "sliderbar_forum_load_fail"));
			WebSettings webSettings = webView.getSettings(); 
			webSettings.setJavaScriptEnabled(true);

			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			// 设置缓存模式
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// 页面加载完成前先不加载网络图片
			webSettings.setBlockNetworkImage(true);

			// 网页中的js打开新窗口
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			// The cookie sync manager is created and all cookies are removed before any forum
			// load, so each setup starts without stored cookies.
			CookieSyncManager.createInstance(getActivity());
			CookieManager.getInstance().removeAllCookie();

			webView.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(), "slidebar_ppsgame_bg"));
			webView.setWebViewClient(new PPSGameSliderWebViewClient());
			webView.setWebChromeClient(new PPSGameSliderChromeClient());
			 
			
			String fidStr = GeneraryUsing.getFid(getActivity());
			// An empty fid triggers the asynchronous server lookup; otherwise the URL is built and
			// loaded at once.
			if(fidStr.equals("")){
				// 从服务端获取fid
				loadFidAndOpenWeb();
			}else{
				forumUrl = GeneraryUsing.get_forumUrl(fidStr);
				webView.loadUrl(forumUrl);
			}
			
			
			forumEmptyText.setOnClickListener(this);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		emptyImg.setOnClickListener(this);
		refreshBtn.setOnTouchListener(this);
	}
	
	private void loadFidAndOpenWeb(){
		// The request runs asynchronously, and its handler later updates this fragment's views.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("game_id", User.getInstance().gameId);
		// Sends game_id from the User singleton as a GET parameter and expects a JSON object with
		// a "fid" string.
		client.get("http://sidebar-api.example/api_sidebar/getgamefid", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				try {
					String fidStr = response.getString("fid");
					PrefUtil prefUtil = new PrefUtil(getActivity());
					// The fid is saved under the key "fid" before the forum URL is built from it.
					prefUtil.saveString("fid", fidStr);
					forumUrl = GeneraryUsing.get_forumUrl(fidStr);
					webView.loadUrl(forumUrl);
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A response without "fid" is treated like a network failure.
					showWebviewLoadFail();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				showWebviewLoadFail();
			}
		});
	}

	/**
	 * Keeps the progress layout visible because it holds the failure image and text, and hides
	 * only the animated bar.
	 */
	private void showWebviewLoadFail() {
		
		forumProgressLayout.setVisibility(View.VISIBLE);
		forumProgressBar.setVisibility(View.GONE);
		emptyImg.setVisibility(View.VISIBLE);
		forumEmptyText.setVisibility(View.VISIBLE);
	}

	// 启动页面的时候，先显示进度条，如果发现网络异常,就显示重新加载的图和文字
	private class PPSGameSliderWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Appends head_from=app to every followed link, so "a/t?id=5" becomes
			// "a/t?id=5&head_from=app". A link that already has the parameter gets a second copy.
			view.loadUrl(Uri.parse(url).buildUpon().appendQueryParameter("head_from", "app").build().toString());
			return true;
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	        // Any certificate error cancels the load, which ends in the error and failure-view
	        // path.
	        handler.cancel() ;    //证书有误时不继续加载
	    }

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The flag set in onReceivedError picks the failure views even though the page
			// finished loading.
			if (isLoadForumWebViewSuccessful) {
				forumProgressLayout.setVisibility(View.GONE);
			} else {
				forumProgressLayout.setVisibility(View.VISIBLE);
				forumProgressBar.setVisibility(View.GONE);
				emptyImg.setVisibility(View.VISIBLE);
				forumEmptyText.setVisibility(View.VISIBLE);
			}
			// 页面加载完成后再加载网页中的图片
			webView.getSettings().setBlockNetworkImage(false);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			isLoadForumWebViewSuccessful = false;
			// 如果遇到错误，就去掉url后面带#的地址
			if (failingUrl.contains("#")) {
				// Reloads the part before the first '#'; for example, "a/t?id=5#r" reloads
				// "a/t?id=5". The flag stays false, so that reload also ends with the failure
				// views.
				String[] temp = failingUrl.split("#");
				view.loadUrl(temp[0]);
			}
			Utils.saveFailInfoToDB(getActivity(), failingUrl);
		}
	}

	@Override
	public void onClick(View v) {
		// The failure text and image both trigger a full reload, including a fid lookup if needed.
		if (forumEmptyText == v || emptyImg == v) {
			reloadWebview();
		}
	}

	private void reloadWebview() {
		// The flag must be reset before loading, or onPageFinished would show the failure views
		// again.
		isLoadForumWebViewSuccessful = true;
		forumEmptyText.setVisibility(View.GONE);
		emptyImg.setVisibility(View.GONE);
		forumProgressBar.setVisibility(View.VISIBLE);
		String fidStr = GeneraryUsing.getFid(getActivity());
		if(fidStr.equals("")){
			// 从服务端获取fid
			loadFidAndOpenWeb();
		}else{
			forumUrl = GeneraryUsing.get_forumUrl(fidStr);
			webView.loadUrl(forumUrl);
		}
	}
	
	
	private class PPSGameSliderChromeClient extends WebChromeClient {

		/**
		 * These overloads override no declared method, and every form funnels into the
		 * two-argument version.
		 */
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// A second request while one is pending is dropped without answering its callback.
			if (mUploadMessage == null) {
				mUploadMessage = uploadMsg;
				choosePic();
			}
		}

		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}
	}

	private void choosePic() {
		Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); 
		String IMAGE_UNSPECIFIED = "image/*";
		innerIntent.setType(IMAGE_UNSPECIFIED); 
		Intent wrapperIntent = Intent.createChooser(innerIntent, getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "slidebar_select_upload")));
		// The request code is chosen by platform version and matched in onActivityResult to pick
		// the path resolver.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			startActivityForResult(wrapperIntent, 2);
		} else {
			startActivityForResult(wrapperIntent, 3);
		}
	}
	
	private int xDelta;
	private int yDelta;
	long currentTime = 0;
	long moveTime = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Raw screen coordinates are used so the offsets are not skewed as the button itself
		// moves.
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		// The drag bounds are the screen width and the root layout's height, minus the button's
		// own size.
		int leftMaxWidth = DensityUtil.getScreenWidth(getActivity()) - v.getWidth();
		int leftMaxHeight = layoutRootView.getHeight() - v.getHeight();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			// The static flag stays true from down to up, for the whole drag gesture.
			ViewPagerCompat.mViewTouchMode = true;
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) refreshBtn.getLayoutParams();
			// Stores the finger-to-margin offset so the button does not jump. With the finger at
			// X=300 and leftMargin 250, xDelta is 50, and moving to 400 gives a margin of 350.
			xDelta = X - lParams.leftMargin;
			yDelta = Y - lParams.topMargin;
			currentTime = System.currentTimeMillis();
			break;

		case MotionEvent.ACTION_UP:
			ViewPagerCompat.mViewTouchMode = false;
			// Counts as a tap when the last move came within 100 ms of the down. With no move at
			// all, moveTime is older than currentTime, the difference is negative, and the gesture
			// is still a tap.
			if(moveTime - currentTime < 100){
				// After a successful load, a tap simply reloads the page. After a failure, it goes
				// through reloadWebview to reset the flag and fid.
				if(isLoadForumWebViewSuccessful == true){
					forumProgressLayout.setVisibility(View.VISIBLE);
					forumProgressBar.setVisibility(View.VISIBLE);
					emptyImg.setVisibility(View.GONE);
					forumEmptyText.setVisibility(View.GONE);
					webView.reload();
				}else{
					reloadWebview();
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			break;

		case MotionEvent.ACTION_POINTER_UP:
			break;

		case MotionEvent.ACTION_MOVE: // a pointer was moved
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshBtn.getLayoutParams();
			layoutParams.leftMargin = X - xDelta;
			// The margins are clamped to at least 10 and at most the computed maximums. The
			// maximum checks run last, so they win when the button is wider than the space.
			layoutParams.topMargin = Y - yDelta;

			// 限制拖动范围，不让按钮超出边界
			if (layoutParams.leftMargin < 10) {
				layoutParams.leftMargin = 10;
			}
			if (layoutParams.topMargin < 10) {
				layoutParams.topMargin = 10;
			}
			if (layoutParams.leftMargin > leftMaxWidth) {
				layoutParams.leftMargin = leftMaxWidth;
			}
			if (layoutParams.topMargin > leftMaxHeight) {
				layoutParams.topMargin = leftMaxHeight;
			}
			refreshBtn.setLayoutParams(layoutParams);
			// The time of the last move is recorded for the tap test on ACTION_UP.
			moveTime = System.currentTimeMillis();
			break;
		}
		// Every event is consumed, so the button gets no separate click and acts only through this
		// handler.
		return true;
	}

	/**
	 * Called from outside this fragment. It goes back in the WebView history when possible;
	 * otherwise it finishes the activity and ends the whole process.
	 */
	public void onKeyDown() {
		if (webView.canGoBack()) {
			webView.goBack(); 
		} else {
			getActivity().finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
}
