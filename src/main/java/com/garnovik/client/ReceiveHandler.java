package com.garnovik.client;

import com.garnovik.client.config.ReceiveTask;

/**
 * Drains every queued receive task, then sleeps one second, so a reply can wait up to a second.
 */
public class ReceiveHandler implements Runnable {

	private final String LTAG = ReceiveHandler.class.getSimpleName();
	private boolean stoped = false;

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
	}
}
