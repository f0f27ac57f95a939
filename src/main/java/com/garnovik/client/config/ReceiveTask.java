/*
 * Carries the bytes of one received message together with a date stamp; only the bytes can be read
 * back.
 */
package com.garnovik.client.config;

import java.util.Date;

/**
 * 收到的消息数据
 */
public class ReceiveTask {

	/**
	 * Stays null until setData is called; a reader handed an unfilled task gets null.
	 */
	private byte[] data = null;
	private Date taskDate = null;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setTaskDate(Date taskDate) {
		this.taskDate = taskDate;
	}
}
