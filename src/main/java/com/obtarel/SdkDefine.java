/*
 * Integer ids for choosing a platform SDK; DeNASdkWrapper.initSDK switches on them and builds an
 * adapter only for 9999 and 9998.
 */
package com.obtarel;

public class SdkDefine {
	public static final int sdkid_baidu_dk_91_Android = 2001;
	public static final int sdkid_xiaomi_Android = 2002;
	public static final int sdkid_uc_Android = 2003;
	public static final int sdkid_downjoy_Android = 2004;	
	public static final int sdkid_wdj_Android = 2005;	

	public static final int sdkid_anysdk = 9999;
	public static final int sdkid_denasdklib = 9998;
}
