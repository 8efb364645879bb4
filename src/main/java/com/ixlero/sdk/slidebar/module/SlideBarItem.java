/*
 * Keeps one menu entry's id and its button name; only these two are read back through the getters.
 */
package com.ixlero.sdk.slidebar.module;

/**
 * 菜单项：服务端菜单列表的一项。
 */
public class SlideBarItem {

	private String ID;
	private String ICON_NAME;

	public SlideBarItem(String ID, String ICON_NAME, String ICON_URL, String JUMP_URL, String APK_NAME, int USAGE,
			String ACT_NAME) {
		this.ID = ID;
		this.ICON_NAME = ICON_NAME;
	}

	/** 菜单名：论坛、礼包、账户、客服或隐藏 */
	public String getBtnName() {
		return ICON_NAME;
	}

	public String getBtnID() {
		return ID;
	}
}
