/*
 * Mutable bean for the exit guide. Each field is set through its setter and read back through its
 * getter, with no checks, so every String is null and status is 0 until set.
 */
package com.ixlero.sdk.services;

/**
 * The exit guide: a picture with its link and an action button with its link.
 */
public class PPSExitInfo {

	/**
	 * Set from the server's reply; nothing here restricts its range.
	 */
	private int status;
	private String gameId;
	private String pic;
	private String picUrl;
	private String btnTxt;
	private String btnUrl;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getBtnTxt() {
		return btnTxt;
	}

	public void setBtnTxt(String btnTxt) {
		this.btnTxt = btnTxt;
	}

	public String getBtnUrl() {
		return btnUrl;
	}

	public void setBtnUrl(String btnUrl) {
		this.btnUrl = btnUrl;
	}
}
