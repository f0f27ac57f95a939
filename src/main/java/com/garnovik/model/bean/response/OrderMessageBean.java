/*
 * Plain holder for one SIM card order message. Amounts and times stay as strings; only messageType
 * is numeric.
 */
package com.garnovik.model.bean.response;

/**
 * SIM卡订单消息
 */
public class OrderMessageBean {

	private String title;
	private String describe;
	/**
	 * The getter and setter keep the spelling prepaidMoblie, so anything mapping by name must use
	 * that spelling.
	 */
	private String prepaidMoblie;
	private String orderId;
	/**
	 * Kept as text, so no rounding happens here; convert it before doing arithmetic.
	 */
	private String payAmount;
	/**
	 * A string as received; no format is enforced.
	 */
	private String createTime;
	/**
	 * 0 when never set.
	 */
	private int messageType;
	private String productName;
	private String realAuthID;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getPrepaidMoblie() {
		return prepaidMoblie;
	}

	public void setPrepaidMoblie(String prepaidMoblie) {
		this.prepaidMoblie = prepaidMoblie;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getRealAuthID() {
		return realAuthID;
	}

	public void setRealAuthID(String realAuthID) {
		this.realAuthID = realAuthID;
	}
}
