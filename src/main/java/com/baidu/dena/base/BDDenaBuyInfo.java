/*
 * Plain public-field holder for one purchase, passed to buyAsyn; nothing here checks or fills in
 * its values.
 */
package com.baidu.dena.base;

public class BDDenaBuyInfo {
	public String accessToken;
	public String signature;
	public String orderGuid;
	public String platformOrderId;
	public String productId;
	public String productName;
	public String commitTime;
	public int productCount;
	public float productPrice;
	public float productOrignalPrice;
	public String payDescription;
	public String buyInfoPic;
}
