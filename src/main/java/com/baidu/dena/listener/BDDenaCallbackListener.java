/*
 * Callback that receives a flag, a success result and a data map.
 */
package com.baidu.dena.listener;

import java.util.HashMap;

public interface BDDenaCallbackListener {
	void onDenaCallbackResult(int nFlag, boolean nSuccess, HashMap<String, Object> bundle);
}
