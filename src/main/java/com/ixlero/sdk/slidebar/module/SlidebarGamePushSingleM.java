/*
 * Models one push message and builds lists of them from a JSON response. The list parser reads
 * status and last_updated from the envelope and hands both to the item parser for each entry in
 * "list", so all items from one response share those two values. The item parser fills the string
 * fields from upper-case keys and returns null when any key fails. The list parser drops those
 * null items. isRead and isNeedOpen are not touched by parsing; callers set them later.
 */
package com.ixlero.sdk.slidebar.module;

import com.ixlero.sdk.slidebar.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The string fields start empty, while last_updated starts null and status starts at 0 until a
 * parser copies the envelope values in.
 */
public class SlidebarGamePushSingleM implements Serializable{
	private String GAME_ID = "";
	private String MESSAGE_ID = "";
	private String TITLE = "";
	private String PUBLISH_TIME = "";
	private String OPEN_TYPE = "";
	private String ICON_URL = "";
	private String CLICK_URL = "";
	private String CONTENT = "";
	private String STATUS = "";
	private String GAME_FLAG = "";
	private String FREQUENCY = "";
	private String GAME_DOWNLOAD = "";
	/**
	 * Read marker that parsing never sets; it stays 0 unless setIsRead changes it.
	 */
	private int isRead = 0;
	private String last_updated;
	/**
	 * The envelope's numeric status, copied into every item of one response; it is distinct from
	 * STATUS, which is the item's own string field.
	 */
	private int status;
	private boolean isNeedOpen = false;

	public boolean isNeedOpen() {
		return isNeedOpen;
	}

	public void setNeedOpen(boolean isNeedOpen) {
		this.isNeedOpen = isNeedOpen;
	}

	public String getGAME_ID() {
		return GAME_ID;
	}

	public void setGAME_ID(String gAME_ID) {
		GAME_ID = gAME_ID;
	}

	public String getMESSAGE_ID() {
		return MESSAGE_ID;
	}

	public void setMESSAGE_ID(String mESSAGE_ID) {
		MESSAGE_ID = mESSAGE_ID;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getPUBLISH_TIME() {
		return PUBLISH_TIME;
	}

	public void setPUBLISH_TIME(String pUBLISH_TIME) {
		PUBLISH_TIME = pUBLISH_TIME;
	}

	public String getOPEN_TYPE() {
		return OPEN_TYPE;
	}

	public void setOPEN_TYPE(String oPEN_TYPE) {
		OPEN_TYPE = oPEN_TYPE;
	}

	public String getICON_URL() {
		return ICON_URL;
	}

	public void setICON_URL(String iCON_URL) {
		ICON_URL = iCON_URL;
	}

	public String getCLICK_URL() {
		return CLICK_URL;
	}

	public void setCLICK_URL(String cLICK_URL) {
		CLICK_URL = cLICK_URL;
	}

	public String getCONTENT() {
		return CONTENT;
	}

	public void setCONTENT(String cONTENT) {
		CONTENT = cONTENT;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}

	public String getGAME_FLAG() {
		return GAME_FLAG;
	}

	public void setGAME_FLAG(String gAME_FLAG) {
		GAME_FLAG = gAME_FLAG;
	}

	public String getFREQUENCY() {
		return FREQUENCY;
	}

	public void setFREQUENCY(String fREQUENCY) {
		FREQUENCY = fREQUENCY;
	}

	/**
	 * A missing status, last_updated or list key, or a value of the wrong type, throws
	 * JSONException, which makes the whole result null rather than a partial list.
	 */
	public static List<SlidebarGamePushSingleM> getSlidebarGamePushSingleMListFromJSONObject(
			JSONObject jsonObject) {
		List<SlidebarGamePushSingleM> list = null;
		try {
			if (jsonObject == null
					|| StringUtil.isEmpty(jsonObject.toString())) {
				return null;
			}
			int status = jsonObject.getInt("status");
			String last_updated = jsonObject.getString("last_updated");
			JSONArray jsonArray = jsonObject.getJSONArray("list");
			if (jsonArray == null && StringUtil.isEmpty(jsonArray.toString())) {
				return null;
			}
			list = new ArrayList<SlidebarGamePushSingleM>();
			int count = jsonArray.length();
			System.out.println("array.length()=" + count);
			// Items whose parse fails come back null and are skipped, so the list can be shorter
			// than the array; for example, three entries where one lacks TITLE give two models.
			for (int i = 0; i < count; i++) {
				SlidebarGamePushSingleM model = getSlidebarGamePushSingleMFromJSONObject(
						jsonArray.optJSONObject(i), status, last_updated);
				if (model != null) {
					list.add(model);
				}
			}
		} catch (JSONException e) {
			list = null;
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * Status and last_updated are set before any key is read. Each key is read with getString,
	 * which throws when the key is absent, and the catch turns any such failure into a null
	 * result, so one bad field drops the whole item.
	 */
	public static SlidebarGamePushSingleM getSlidebarGamePushSingleMFromJSONObject(
			JSONObject jsonObject, int status, String last_updated) {

		SlidebarGamePushSingleM slidebarGamePushSingleM = new SlidebarGamePushSingleM();
		slidebarGamePushSingleM.setStatus(status);
		slidebarGamePushSingleM.setLast_updated(last_updated);
		try {
			slidebarGamePushSingleM
					.setGAME_ID(jsonObject.getString("GAME_ID") == null ? ""
							: jsonObject.getString("GAME_ID"));
			// The message id is read from the key "ID", not "MESSAGE_ID".
			slidebarGamePushSingleM
					.setMESSAGE_ID(jsonObject.getString("ID") == null ? ""
							: jsonObject.getString("ID"));
			slidebarGamePushSingleM.setTITLE(jsonObject.getString("TITLE") == null ? ""
					: jsonObject.getString("TITLE"));
			slidebarGamePushSingleM
					.setPUBLISH_TIME(jsonObject.getString("PUBLISH_TIME") == null ? ""
							: jsonObject.getString("PUBLISH_TIME"));
			slidebarGamePushSingleM
					.setOPEN_TYPE(jsonObject.getString("OPEN_TYPE") == null ? ""
							: jsonObject.getString("OPEN_TYPE"));
			slidebarGamePushSingleM
					.setICON_URL(jsonObject.getString("ICON_URL") == null ? ""
							: jsonObject.getString("ICON_URL"));
			slidebarGamePushSingleM
					.setCLICK_URL(jsonObject.getString("CLICK_URL") == null ? ""
							: jsonObject.getString("CLICK_URL"));
			slidebarGamePushSingleM
					.setCONTENT(jsonObject.getString("CONTENT") == null ? ""
							: jsonObject.getString("CONTENT"));
			slidebarGamePushSingleM
					.setSTATUS(jsonObject.getString("STATUS") == null ? ""
							: jsonObject.getString("STATUS"));
			slidebarGamePushSingleM
					.setGAME_FLAG(jsonObject.getString("GAME_FLAG") == null ? ""
							: jsonObject.getString("GAME_FLAG"));
			slidebarGamePushSingleM
					.setFREQUENCY(jsonObject.getString("FREQUENCY") == null ? ""
							: jsonObject.getString("FREQUENCY"));
			slidebarGamePushSingleM
					.setGAME_DOWNLOAD(jsonObject.getString("GAME_DOWNLOAD") == null ? ""
							: jsonObject.getString("GAME_DOWNLOAD"));
		} catch (JSONException e) {
			slidebarGamePushSingleM = null;
			e.printStackTrace();
		}
		return slidebarGamePushSingleM;

	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getLast_updated() {
		return last_updated;
	}

	public void setLast_updated(String last_updated) {
		this.last_updated = last_updated;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getGAME_DOWNLOAD() {
		return GAME_DOWNLOAD;
	}

	public void setGAME_DOWNLOAD(String gAME_DOWNLOAD) {
		GAME_DOWNLOAD = gAME_DOWNLOAD;
	}

}
