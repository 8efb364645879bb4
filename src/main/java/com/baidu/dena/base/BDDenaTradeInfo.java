/*
 * Plain holder of a trade's own order id, the platform's order id and the buy info. Each field has
 * a getter; the platform order id is the only one with no setter.
 */
package com.baidu.dena.base;

/**
 * A finished trade, handed to the pay listener under "trade_info".
 */
public class BDDenaTradeInfo {
	private String orderId;
	private String platformOrderId;
	private BDDenaBuyInfo buyInfo;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPlatformOrderId() {
		return platformOrderId;
	}

	public BDDenaBuyInfo getBuyInfo() {
		return buyInfo;
	}

	public void setBuyInfo(BDDenaBuyInfo buyInfo) {
		this.buyInfo = buyInfo;
	}
}
