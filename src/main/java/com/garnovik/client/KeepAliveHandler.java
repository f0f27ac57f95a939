/*
 * Queues a heartbeat frame every three minutes, but only while the client is authenticated. The
 * frame uses the same 26-byte header layout as authentication, with message type 0 and the device
 * number ending at index 23.
 */
package com.garnovik.client;

import com.garnovik.client.config.MessageStruct;
import com.garnovik.client.config.SendTask;
import com.garnovik.config.SysBaseData;
import com.garnovik.utils.ByteUtil;

import java.util.Date;

public class KeepAliveHandler implements Runnable {

	private final String LTAG = KeepAliveHandler.class.getSimpleName();
	private volatile boolean stoped = false;

	public void stop() {
		stoped = true;
	}

	@Override
	public void run() {
		while (!stoped) {
			if (ClientManage.isAuth) {
				// 验证成功后才发心跳包
				doTask();
			}

			try {
				Thread.sleep(180000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void doTask() {
		MessageStruct ms = new MessageStruct();
		// byte:8bit
		byte[] head = new byte[26];
		//消息类型：心跳
		head[0] = 0;
		//设备类型
		head[1] = 2;

		String DeviceNO = SysBaseData.getInstance().getDeviceNO();
		byte[] imei = ByteUtil.toByteArray(DeviceNO);
		System.arraycopy(imei, 0, head, 20 - imei.length + 4, imei.length);

		// No body is set, so the heartbeat is the header alone.
		ms.setHead(head);
		
		SendTask sendTask = new SendTask();
		sendTask.setData(ms.toMessage());
		sendTask.setTaskDate(new Date());

        ClientManage.sendTasks.offer(sendTask);
	}
}
