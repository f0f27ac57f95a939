package com.garnovik.client;

import com.garnovik.client.config.SendTask;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * Drains the send queue each cycle, then sleeps a second; each queued frame is written to the
 * session, or dropped when there is no session.
 */
public class SendHandler implements Runnable {

	private final String LTAG = SendHandler.class.getSimpleName();
	private volatile boolean stoped = false;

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
		if (ClientManage.session != null) {
			ClientManage.session.write(IoBuffer.wrap(task.getData()));
		}
	}
}
