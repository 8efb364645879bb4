/*
 * Two version-check modes, strict and normal.
 */
package com.baidu.dena.base;

public enum BDDenaVerdionCheckFlag {
	BDDENA_VERSION_CHECK_FLAG_STRICT,
	BDDENA_VERSION_CHECK_FLAG_NORMAL
}
