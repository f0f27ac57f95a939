/*
 * Carries the bytes of one frame waiting to be sent together with a date stamp; only the bytes can
 * be read back.
 */
package com.garnovik.client.config;

import java.util.Date;

/**
 * 待发送的消息帧
 */
public class SendTask {

	/**
	 * Stays null until setData is called; a sender handed an unfilled task gets null.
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
