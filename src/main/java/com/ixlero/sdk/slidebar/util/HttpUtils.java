/*
 * Uploads the saved slidebar crash log with the game id and slidebar version, deleting the file
 * only after the server accepts it; a failed upload leaves the file for the next call.
 */
package com.ixlero.sdk.slidebar.util;

import android.content.Context;

import com.ixlero.sdk.http.AsyncHttpResponseHandler;
import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.ixlero.sdk.slidebar.http.RequestParams;
import com.ixlero.sdk.slidebar.module.User;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 上传侧边栏的崩溃日志。
 */
public class HttpUtils {

	private static final String CRASH_URL = "http://mobile.gamesite.example/api_sidebar/crashlog";

	/** 有崩溃日志时上传，上传成功后删除 */
	public static void checkWhetherNeedUploadCrashFile(Context context) {
		final File file = new File(SlidebarGlobleData.crashFileName);
		// A missing file also reports length 0, so nothing is sent.
		if (file.length() == 0) {
			return;
		}
		byte[] log = new byte[(int) file.length()];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(log);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure keeps the file and skips the upload.
			return;
		}
		RequestParams params = new RequestParams();
		params.put("game_id", User.getInstance().gameId);
		params.put("version", SlidebarGlobleData.sliderbar_version);
		// The bytes become text with the platform default charset.
		params.put("log", new String(log));
		new AsyncHttpClient().post(CRASH_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				file.delete();
			}
		});
	}
}
