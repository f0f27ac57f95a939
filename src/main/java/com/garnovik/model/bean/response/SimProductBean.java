/*
 * Data plan entry: an identifier, a display name and a price as a double. A double can carry
 * binary rounding error; for example, 0.1 is not exact.
 */
package com.garnovik.model.bean.response;

/**
 * 流量套餐
 */
public class SimProductBean {

	private String id;
	private String name;
	private double price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
