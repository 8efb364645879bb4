/*
 * Role and zone details with non-null defaults: empty strings, and "0" for role level and zone id.
 */
package com.baidu.dena.sdk.bean;

/**
 * 用户信息
 */
public class ExtendData2Sdk {
	public String roleId;
	public String roleName;
	public String roleLevel;
	public String zoneId;
	public String zoneName;
	public boolean isNewRole;

	public ExtendData2Sdk() {
		roleId = "";
		roleName = "";
		roleLevel = "0";
		zoneId = "0";
		zoneName = "";
		isNewRole = false;
	}
}
