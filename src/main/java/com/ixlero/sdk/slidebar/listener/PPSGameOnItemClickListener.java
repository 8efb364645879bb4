/*
 * Receives a tap on a slidebar menu entry, given as an int item.
 */
package com.ixlero.sdk.slidebar.listener;

/**
 * 菜单项点击。
 */
public interface PPSGameOnItemClickListener {

	void onMenuItemClick(int item);
}
