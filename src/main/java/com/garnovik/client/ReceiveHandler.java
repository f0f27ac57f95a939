/*
 * Drains the receive queue filled by ClwClientHandler once a second and marks the client
 * authenticated when a frame passes its checks.
 */
package com.garnovik.client;

import com.garnovik.client.config.GarnoVikData;
import com.garnovik.client.config.ReceiveTask;

public class ReceiveHandler implements Runnable {

	private final String LTAG = ReceiveHandler.class.getSimpleName();
	private volatile boolean stoped = false;

	public void stop() {
		stoped = true;
	}

	@Override
	public void run() {
		while (!stoped) {
			ReceiveTask task = ClientManage.receiveTasks.poll();
			while (task != null) {

				doTask(task);

                task = ClientManage.receiveTasks.poll();
			}

			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void doTask(ReceiveTask task) {
		byte[] data = GarnoVikData.FromESC(task.getData());
		// 校验通过且消息类型为认证(1)，即认证应答
		if (data.length > 3 && GarnoVikData.CheckSum(data) && data[1] == 1) {
			ClientManage.isAuth = true;
		}
	}
}
