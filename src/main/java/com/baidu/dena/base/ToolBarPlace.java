/*
 * Six toolbar positions; showToolBar sends a position's ordinal as its flag.
 */
package com.baidu.dena.base;

public enum ToolBarPlace {
	ToolBarAtTopLeft,
	ToolBarAtTopRight,
	ToolBarAtMiddleLeft,
	ToolBarAtMiddleRight,
	ToolBarAtBottomLeft,
	ToolBarAtBottomRight
}
