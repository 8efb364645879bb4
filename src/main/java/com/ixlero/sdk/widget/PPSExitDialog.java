/*
 * Shows an exit-guide dialog whose button text, picture and links come from a PPSExitInfo given
 * through setActivity. When the dialog is shown, it fills the action button and the picture and
 * reports a "GuideShow" event. Tapping close only dismisses it. Tapping exit, the action button or
 * the picture reports its own event, may open a link or the game center, and then logs out with
 * code 2 and dismisses. Cancelling also logs out.
 */
package com.ixlero.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixlero.sdk.platform.PPSUserManager;
import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.PPSExitInfo;
import com.ixlero.sdk.services.PPSGameApi;
import com.ixlero.sdk.util.AsyncImageLoader;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.util.StartApp;

public class PPSExitDialog extends Dialog implements View.OnClickListener {

	private Context context;

	private Button exitBtn;

	private Button actionBtn;

	private ImageView closeBtn;

	private ImageView picImage;

	private PPSExitInfo exitInfo;

	private Activity activity;

	public PPSExitDialog(Context context) {
		super(context);
		this.context = context;
	}

	public PPSExitDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Call this before show(): the show listener reads exitInfo, and every click and cancel path
	 * passes activity to logout.
	 */
	public void setActivity(Activity activity, PPSExitInfo exitInfo) {
		this.activity = activity;
		this.exitInfo = exitInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(context, "pps_exit_dialog"));
		exitBtn = (Button) findViewById(PPSResourcesUtil.getViewID(context,
				"ppsgame_exit"));
		exitBtn.setOnClickListener(this);
		actionBtn = (Button) findViewById(PPSResourcesUtil.getViewID(context,
				"ppsgame_exit_action"));
		actionBtn.setOnClickListener(this);
		closeBtn = (ImageView) findViewById(PPSResourcesUtil.getViewID(context,
				"ppsgame_exit_close"));
		closeBtn.setOnClickListener(this);
		picImage = (ImageView) findViewById(PPSResourcesUtil.getViewID(context,
				"ppsgame_exit_pic"));
		picImage.setOnClickListener(this);
		// Touches outside are ignored, so cancelling (for example with the back key) goes through
		// the listener below and logs out.
		setCanceledOnTouchOutside(false);

		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LoginService loginService = new LoginService();
				loginService.logout(activity, 2);
				dismiss();
			}
		});

		setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				actionBtn.setText(exitInfo.getBtnTxt());
				AsyncImageLoader.setImageViewFromUrl(exitInfo.getPic(), picImage);
				PPSGameApi.postExitGuideClick(activity, "GuideShow");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Close is the only path that dismisses without logging out.
		if (closeBtn.getId() == v.getId()) {
			dismiss();
		} else {
			if (exitBtn.getId() == v.getId()) {
				PPSGameApi.postExitGuideClick(activity, "Button2");
			}
			// When activity is null this branch is skipped, but the logout below still runs.
			if (actionBtn.getId() == v.getId() && activity != null) {
				Uri uri = Uri.parse(exitInfo.getBtnUrl());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(it);
				PPSGameApi.postExitGuideClick(activity, "Button1");
			}
			if (picImage.getId() == v.getId() && activity != null) {
				StartApp startApp = new StartApp(activity);
				// Any result other than -1 opens the game center with that type; -1 falls back to
				// opening the picture URL in a browser view.
				int type = startApp.checkAppclinet();
				if (type != -1) {
					// The last argument is GAME_ID joined directly to the host app's label.
					startApp.accessGameCenter(type, "", PPSUserManager.GAME_ID
							+ getApplicationName());
				} else {
					Uri uri = Uri.parse(exitInfo.getPicUrl());
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(it);
				}
				PPSGameApi.postExitGuideClick(activity, "Photo");
			}
			// Runs after exit, action and picture taps alike, so each of them ends the session and
			// closes the dialog.
			LoginService loginService = new LoginService();
			loginService.logout(activity, 2);
			dismiss();

		}
	}

	/**
	 * Reads the host app's label through the package manager; flag 0 asks for no extra metadata.
	 */
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = activity.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	/**
	 * Starts the package's default launch activity.
	 */
	public void startApp(String packeName) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(
				packeName);
		activity.startActivity(intent);
	}

	/**
	 * Starts an explicitly named activity in a new task.
	 */
	public void startApp(String packeName, String activityName) {
		ComponentName componentName = new ComponentName(packeName, activityName);
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(componentName);
		activity.startActivity(intent);
	}

}
