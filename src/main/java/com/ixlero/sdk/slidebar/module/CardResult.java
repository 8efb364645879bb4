/*
 * Holds the reply to one claim; a missing status stays 0, which is not success.
 */
package com.ixlero.sdk.slidebar.module;

/**
 * 领取礼包应答（Gson模型）：status为1时成功，code为礼包码。
 */
public class CardResult {

	private int status;
	private String code;
	private String msg;

	public int getStatus() {
		return status;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
