package com.garnovik.client;

import com.garnovik.client.config.SendTask;

/**
 * Drains the send queue each cycle, then sleeps a second; doTask has an empty body, so queued
 * messages are taken off the queue without being written anywhere.
 */
public class SendHandler implements Runnable {

	private final String LTAG = SendHandler.class.getSimpleName();
	private boolean stoped = false;

	public void stop() {
		stoped = true;
	}

	@Override
	public void run() {
		while (!stoped) {
			SendTask task = ClientManage.sendTasks.poll();
			while (task != null) {

				doTask(task);

                task = ClientManage.sendTasks.poll();
			}

			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void doTask(SendTask task) {
	}
}
