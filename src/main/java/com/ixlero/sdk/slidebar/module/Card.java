/*
 * Holds one gift pack from the list reply, with every value kept as a string, including the flags
 * and the counts. Only the code, the claimed flag and the remaining count have setters, so those
 * three can change on the held object while the rest stay as received.
 */
package com.ixlero.sdk.slidebar.module;

/**
 * 礼包（Gson模型，字段名即JSON键）。
 */
public class Card {

	private String CARD_ID;
	private String CARD_NAME;
	private String TPL_CONTENTS;
	private String USE_METHOD;
	/** 礼包码 */
	private String CARD_NUMBER;
	/** "1"已领取，"0"未领取 */
	private String FLAG;
	/**
	 * Counts arrive as strings and must be parsed before any arithmetic.
	 */
	private String REMAIN_NUM;
	private String TOTAL_NUM;
	/** "1"须先绑定手机 */
	private String IS_MOBILE_MSG;
	/** "1"须输入验证码 */
	private String SHOW_CAPTCHA;

	public String getCARD_ID() {
		return CARD_ID;
	}

	public String getCARD_NAME() {
		return CARD_NAME;
	}

	public String getTPL_CONTENTS() {
		return TPL_CONTENTS;
	}

	public String getUSE_METHOD() {
		return USE_METHOD;
	}

	public String getCARD_NUMBER() {
		return CARD_NUMBER;
	}

	public void setCARD_NUMBER(String cARD_NUMBER) {
		CARD_NUMBER = cARD_NUMBER;
	}

	public String getFLAG() {
		return FLAG;
	}

	public void setFLAG(String fLAG) {
		FLAG = fLAG;
	}

	public String getREMAIN_NUM() {
		return REMAIN_NUM;
	}

	public void setREMAIN_NUM(String rEMAIN_NUM) {
		REMAIN_NUM = rEMAIN_NUM;
	}

	public String getTOTAL_NUM() {
		return TOTAL_NUM;
	}

	public String getIS_MOBILE_MSG() {
		return IS_MOBILE_MSG;
	}

	public String getSHOW_CAPTCHA() {
		return SHOW_CAPTCHA;
	}
}
