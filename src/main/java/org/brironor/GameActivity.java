/*
 * Hosts the game on top of Cocos2dxActivity and bridges calls made from outside the UI thread to
 * Android UI, SDK, audio, video and browser features. onCreate sets the static s_GameActivity,
 * mUIHandler and s_context, and creates wrappersdk; the static entry points rely on these, so
 * onCreate has to get past the SD card check first. Most static entry points post a Runnable to
 * mUIHandler, so the real work runs on the main thread. Lifecycle callbacks and activity results
 * are passed on to wrappersdk. The missing-SD-card dialog and the confirmed back-key exit both end
 * the whole process.
 */
package org.brironor;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.obtarel.DeNASdkWrapper;
import com.obtarel.SdkDefine;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.brironor.dena.R;

public class GameActivity extends Cocos2dxActivity implements View.OnClickListener {
    
    private static final String TAG = "GameActivity";
    
    /**
     * Set in onCreate only after the SD card check passes; every static bridge method dereferences
     * it.
     */
    public static GameActivity s_GameActivity = null;
    /**
     * Created in onCreate on the main thread, so Runnables posted to it run on the UI thread
     * whichever thread posts them.
     */
    private static Handler mUIHandler = null;
    
    
    /**
     * Application context rather than the activity; isWifiConnected uses it to reach WifiManager.
     */
    private static Context s_context;
    

    /**
     * Implemented in the GameLauncher native library that the static block loads.
     */
    private native static void pauseAllBackgroundMusic();
    private native static void resumeBackgroundMusic();
    private native static void nativeInit();
    
   static {
        // Runs when the class is initialized, so the native methods below are bound before
        // onCreate calls nativeInit.
        System.loadLibrary("GameLauncher");
    }
    
	/**
	 * Posts the re-attachment of m_pkFrameView as the full-screen content view, but resumes music
	 * right away on the calling thread, so music can restart before the view is back.
	 */
	public void continueRootView(){		
		Log.i("game", "@@ GameActivity.continueRootView()");
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams pkParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				s_GameActivity.setContentView(s_GameActivity.m_pkFrameView, pkParams);
			}
		});
		resumeBackgroundMusic();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState){
		Log.d(TAG, "@@ GameActivity.onCreate() begin");
		
		// Clears any posted notification with id 0 each time the activity is created.
		NotificationManager mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotifMan.cancel(0);
		
        super.onCreate(savedInstanceState);
        nativeInit();
        // Without an SD card, onCreate returns early. wrappersdk then stays null, which is why the
        // lifecycle callbacks check it before use.
        if(utils.isSDCardCanUse()){
			Log.d(TAG, "@@ GameActivity.onCreate() has sdcard");
		}else{
			Log.d(TAG, "@@ GameActivity.onCreate() has not sdcard");
			DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Kills the process outright instead of finishing the activity, so nothing of
					// the game keeps running.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			};
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.dialog_exit_title_text))
					.setMessage(getString(R.string.dialog_exit_nosdcard_text))
					.setPositiveButton(
							getString(R.string.dialog_exit_nosdcardexit_text),
							onYes).show();
			return;
		}
        s_GameActivity = this;
        
        mUIHandler = new Handler();
        Context context = getApplication().getApplicationContext();
        s_context = context;
        wrappersdk = new DeNASdkWrapper();
        
        Log.d(TAG, "@@ GameActivity.onCreate() init sdk before id = 9998");
        // The SDK receives the activity, the application context, the game's frame view and the
        // SDK id from SdkDefine.
        wrappersdk.initSDK(this,context, m_pkFrameView, SdkDefine.sdkid_denasdklib);
        Log.d(TAG, "@@ GameActivity.onCreate() init sdk over");
        
        // Show the channel splash image when the SDK requires one
        if (wrappersdk.isNeedSplash()) {
            Bitmap image = null; 
            try {
                 
                // If the asset is missing or unreadable, the IOException is only printed, image
                // stays null and no splash is shown.
                InputStream is = this.getResources().getAssets().open("channel_splash.png");
                image = BitmapFactory.decodeStream(is);
                is.close();
                
            } catch (IOException e) {
                e.printStackTrace();
            } 
            
            if (image != null)
            {
                // This Handler belongs to the main thread, so the delayed message removes the
                // splash view on the UI thread.
                final Handler splashHandler = new Handler () {
            
                    @Override
                    public void handleMessage(Message msg) {
            
                        m_pkFrameView.removeView( s_SplashViewlayout );
                        
            
                    }
                } ;
                s_SplashViewlayout = new LinearLayout(context );        
                BitmapDrawable bd = new BitmapDrawable(image);
                s_SplashViewlayout.setBackgroundDrawable(bd);   
        
                m_pkFrameView.addView( s_SplashViewlayout  );
        
                // The splash stays on top of the frame view for 2000 ms. The message's what value
                // of 0 is ignored by the handler.
                splashHandler.sendEmptyMessageDelayed( 0 , 2000 ) ;
            }
        }
    }
         
    
    
    /**
     * Null until onCreate passes the SD card check.
     */
    DeNASdkWrapper wrappersdk = null;
    
    /**
     * Each account call is posted to the UI thread and then handed to the SDK wrapper without
     * changes.
     */
    public static void accountLogin() {
		mUIHandler.post(new Runnable(){
			@Override
			public void run() {
				s_GameActivity.wrappersdk.login();
			}
		});
	}
	
	public static void accountLogout() {
		mUIHandler.post(new Runnable(){
			@Override
			public void run() {
				s_GameActivity.wrappersdk.logout();
			}
		});
	}

	public static void accountSwitch() {
		mUIHandler.post(new Runnable(){
			@Override
			public void run() {
				s_GameActivity.wrappersdk.accountSwitch();
			}
		});
	}

	public static void onPurchase(final int nPrice, final int nOriPrice,
			final int nCount, final String strId,
			final String strName, final String strParam, final String strOrderId) {
		mUIHandler.post(new Runnable(){
			@Override
			public void run() {
				// The order id moves from the last parameter to the first when passed to the SDK.
				s_GameActivity.wrappersdk.onPurchase(strOrderId, nPrice, nOriPrice, nCount, strId, strName, strParam);
			}
		});
	}
	
	public static void SdkNotifyZone(final String strRoleId, final String strRoleName, final String strRoleLev, final String strSerId, final String strSerName) 
	{
		mUIHandler.post(new Runnable(){
			@Override
			public void run() {
			s_GameActivity.wrappersdk.SdkNotifyZone(strRoleId, strRoleName, strRoleLev, strSerId, strSerName);
			}
		});
	}

	public void onPause() {
		// Background music is paused before the base class pauses, and the SDK is told afterwards.
		pauseAllBackgroundMusic();
		super.onPause();
		if(wrappersdk != null)this.wrappersdk.onPause();
	}
	
	public void onResume() {
		resumeBackgroundMusic();
		super.onResume();
		if(wrappersdk != null)this.wrappersdk.onResume();
	}
	public void onStop() {
		Log.e(TAG, "@@ GameActivity.onStop()");
		super.onStop();
		if(wrappersdk != null)this.wrappersdk.onStop();
	}
	
	/**
	 * The Ok listener is empty, so the button just closes the dialog.
	 */
	public static void showNormalDialog(String title, String msg) {
		mUIHandler.post(new Runnable(){
			@Override
			public void run() {
				final AlertDialog.Builder normalDialog =   
		        new AlertDialog.Builder(s_GameActivity);
		        normalDialog.setTitle(title);
		        normalDialog.setMessage(msg);
		        normalDialog.setPositiveButton("Ok",  
		        new DialogInterface.OnClickListener() {  
		            @Override  
		            public void onClick(DialogInterface dialog, int which) {  

		            }  
		        });
		    // 显示  
		    normalDialog.create().show();  
			}
		});
	}
	
	public static void Exit(){
		s_GameActivity.finish();
		// finish() only asks for the activity to close, and System.exit(0) ends the process
		// straight after. onDestroy also exits if it is reached.
		System.exit(0);
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "GameActivity.onDestroy()");
		super.onDestroy();
		if(wrappersdk != null)this.wrappersdk.onDestroy();
		// Runs after the SDK's onDestroy, so the SDK is notified before the process ends.
		System.exit(0);
	}
	
	@Override
	public void onRestart(){
		Log.e(TAG, "GameActivity.onRestart()");
		super.onRestart();
		if(wrappersdk != null)this.wrappersdk.onRestart();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.wrappersdk.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Chooses which audio stream the hardware volume keys control: music when true, ring
	 * otherwise.
	 */
	public static void setMusicStream(boolean bMusic) {
		if(bMusic){
			s_GameActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}
		else
		{
			s_GameActivity.setVolumeControlStream(AudioManager.STREAM_RING);
		}
	}
	
	public static void raiseMusicStream() {
		// Acts only while the music stream is the controlled stream. FLAG_SHOW_UI shows the system
		// volume panel.
		if(AudioManager.STREAM_MUSIC == s_GameActivity.getVolumeControlStream())
		{
			AudioManager pkAudioManager = (AudioManager)s_GameActivity.getSystemService(Context.AUDIO_SERVICE);
			pkAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}
	}

	public static void lowerMusicStream() {
		if(AudioManager.STREAM_MUSIC == s_GameActivity.getVolumeControlStream())
		{
			AudioManager pkAudioManager = (AudioManager)s_GameActivity.getSystemService(Context.AUDIO_SERVICE);
			pkAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
	}
	
	// 1 : fullscreen IME
	// 0 : not fullscreen
	// -1 : no view or no input method manager
	private int isFullScreenIME() {
    	int ret = -1;
    	if (this.getView() != null) {
    		InputMethodManager imm = (InputMethodManager)this.getView().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    		if (imm != null) {
    			if (imm.isFullscreenMode())
    				ret = 1;
    			else
    				ret = 0;
    		}
    	}
    	Log.d("test", "@@ ime isFull: " + ret);
    	
		return ret;
	}

	/**
	 * Posted because reordering views and moving focus must happen on the UI thread.
	 */
	public static void notifyIMEOpenClose(final boolean bImeOpen) {
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				s_GameActivity.IMEOpenClose(bImeOpen);
			}
		});
	}
	
	public void IMEOpenClose(final boolean bImeOpen){
		Log.d("test", "@@ GameActivity.notifyIMEOpenClose(): " + (bImeOpen ? "open" : "close"));

		isFullScreenIME();

		// When open, the input box is raised above the game view and focused. When closed, the
		// game view goes back on top, takes focus and is laid out and redrawn.
		if (bImeOpen) {

			m_pkFrameView.bringChildToFront(mInputBox);
			mInputBox.requestFocus();

		} else {
			m_pkFrameView.bringChildToFront(this.getView());
			this.getView().requestFocus();
			this.getView().requestLayout();

			this.getView().invalidate();
            
		}
		
	}
	
	private static void bringLayoutToFront() {
		Log.d("test", "@@ bringLayoutToFront()");
    	// Matching children are collected first because bringChildToFront reorders the children
    	// and would shift the indices during the scan.
    	ArrayList<View> viewList = new ArrayList<View>();
    	int n = s_GameActivity.m_pkFrameView.getChildCount();
    	int i;
    	for (i = 0; i < n; ++i) {
    		View v = s_GameActivity.m_pkFrameView.getChildAt(i);
    		
    		// Matches by class name through toString, for example a child whose string starts with
    		// "android.widget.LinearLayout".
    		if (v.toString().indexOf("LinearLayout") != -1
    			|| v.toString().indexOf("RelativeLayout") != -1)
    			viewList.add(v);
    	}
    	
    	// Raised in scan order, so the last matching child ends up topmost.
    	for (i = 0; i < viewList.size(); ++i) {
    		s_GameActivity.m_pkFrameView.bringChildToFront(viewList.get(i));
    	}
    }

	public static String getTextFromStringXML(int nTextID) {
		return s_GameActivity.getResources().getString(nTextID);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	public static void ShowBankUi() {
	}

	public static void playVideo(final String strFile, final int bAllowSkip) {
		mUIHandler.post(new Runnable(){
			@Override
			public void run() {
				s_GameActivity.startVideoActivity(strFile, bAllowSkip);
			}
		});
	
		
	}
	
	private void startVideoActivity( String strFile, int bAllowSkip ) {
		Log.d("video", "@@ playVideo: " + strFile);
		// Background music is paused before the video screen opens.
		pauseAllBackgroundMusic();
		// VideoActivity reads the file and skip flag from static fields, so they are set before
		// startActivity.
		VideoActivity.mStrVideo = strFile;
		VideoActivity.bAllowSkip = bAllowSkip;
		Intent intent = new Intent(getApplication(), VideoActivity.class);
		startActivity(intent);
	}

	public static void stopVideo(String strFile) {

	}
	
	/**
	 * Not posted: it runs on the caller's thread and opens any app that can show the parsed URI.
	 */
	public static void openUrl(String strFile) {
		Intent intent = new Intent();        
        intent.setAction(Intent.ACTION_VIEW);    
        Uri content_url = Uri.parse(strFile);   
        intent.setData(content_url);  
        s_GameActivity.startActivity(intent); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The SDK can handle the back key first. The exit dialog appears only when there is no
			// SDK or onKeyBack returns false.
			if (wrappersdk == null || !wrappersdk.onKeyBack()) {
				DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The SDK is notified before the process is killed, because killProcess
						// skips the normal onDestroy.
						if(wrappersdk != null)wrappersdk.onDestroy();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				};
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.dialog_exit_title_text))
						.setMessage(getString(R.string.dialog_exit_content_text))
						.setPositiveButton(
								getString(R.string.dialog_exit_yes_text), onYes)
						.setNegativeButton(
								getString(R.string.dialog_exit_no_text), null)
						.show();
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Volume keys always switch control to the music stream before adjusting it. Returning
            // true stops the default volume handling.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            AudioManager pkAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            pkAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI); 
	        break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
            AudioManager pkAudioManager1 = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            pkAudioManager1.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
	        break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	public static int isWifiConnected() {
		WifiManager wifiMgr = (WifiManager) s_context
				.getSystemService(WIFI_SERVICE);
		// Returns 1 when the Wi-Fi radio state is enabled and 0 otherwise. This reflects the radio
		// state, not whether a network is joined.
		return (WifiManager.WIFI_STATE_ENABLED == wifiMgr.getWifiState()) ? 1
				: 0;
	}
	
	/**
	 * Instance field despite its prefix. It holds the splash view until splashHandler removes it.
	 */
	private LinearLayout s_SplashViewlayout = null;
}
