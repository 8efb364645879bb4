/*
 * Runs an HTTP POST off the main thread and turns the reply into a flat result map. The entries of
 * the input map's info value become a JSON body for BDDenaHttpRequest.send. On success the
 * top-level JSON fields are copied into the result, and error fields are renamed so callers read
 * error and error_msg.
 */
package com.baidu.dena.sdk.net;

import android.os.AsyncTask;
import android.util.Log;

import com.baidu.dena.base.BDDena;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求，异步任务。会开启一个新的线程
 */
public class BDDenaAsynTask extends AsyncTask<HashMap<String, Object>, Integer, HashMap<String, Object>> {

	/**
	 * 打印区分
	 */
	String tag = "BDDenaAsynTask";

	protected HashMap<String, Object> doInBackground(HashMap<String, Object>... params) {

		HashMap<String, Object> info = params[0];
		String url = (String) info.get("url");
		// Must be present as an Integer; it is echoed into the result map before any response
		// fields are added.
		int callbackType = (Integer) info.get("callbackType");// 新旧接口
		@SuppressWarnings("unchecked")
		HashMap<String, Object> dic = (HashMap<String, Object>) info.get("info");// 参数集合
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("callbackType", callbackType);
		JSONObject jb = new JSONObject();
		try {
			for (Map.Entry<String, Object> e : dic.entrySet()) {
				jb.put(e.getKey(), e.getValue());
			}
			BDDenaHttpRequest.NetReuslt netResult = BDDenaHttpRequest.send(url, jb.toString());
			if (netResult.isSuc()) {
				Log.i(this.tag, "true Result : " + netResult.getResult());
			} else {
				Log.i(this.tag, "false ErrorCode : " + netResult.getErrorCode());
			}

			if (netResult.isSuc()) {
				JSONObject obj = new JSONObject(netResult.getResult());
				for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
					String key = keys.next();
					map.put(key, obj.get(key));
				}
				// Example: {"error_code":101,"error":"bad"} becomes error "101" and error_msg
				// "bad"; a lone error_code is just renamed to error as a string.
				if (map.containsKey("error_code") && map.containsKey("error")) {
					String error_code = String.valueOf(map.get("error_code"));
					String errorMsg = String.valueOf(map.get("error"));
					map.remove("error_code");
					map.remove("error");
					map.put("error", error_code);
					map.put("error_msg", errorMsg);
				} else if (map.containsKey("error_code") && !map.containsKey("error")) {
					String error_code = String.valueOf(map.get("error_code"));
					map.remove("error_code");
					map.put("error", error_code);
				}
			} else {
				// Here error is the int code from the request, not a string.
				map.put("error", netResult.getErrorCode());
				if (netResult.getError() != null && !netResult.getError().equals("")) {
					map.put("error_msg", netResult.getError());
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Fields copied before the parse failure stay in the map.
			map.put("error", BDDena.ResultCode.ERROR_DATA_PARSE_ERROR);
		}
		return map;
	}
}
