package com.garnovik.client;

import com.garnovik.client.config.ReceiveTask;
import com.garnovik.client.config.SendTask;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.mina.core.session.IoSession;

/**
 * Shared state for the socket client: the queues link the network handler to the worker threads,
 * and the flags, written from several threads, are volatile so each thread sees the latest value.
 */
public class ClientManage {
	public static ConcurrentLinkedQueue<ReceiveTask> receiveTasks = new ConcurrentLinkedQueue<ReceiveTask>();
    public static ConcurrentLinkedQueue<SendTask> sendTasks = new ConcurrentLinkedQueue<SendTask>();

	public static volatile IoSession session = null;
	public static volatile boolean isAuth = false;
	public static volatile long lastActiveTime = 0;
	public static volatile int continueFailTimes = 0;

	private static Thread threadKeepAlive = null;
	private static Thread threadSend = null;
	private static Thread threadAuth = null;
	private static Thread threadReceive = null;

	private static KeepAliveHandler keepAliveHandler = null;
	private static AuthHandler authHandler = null;
	private static SendHandler sendHandler = null;
	private static ReceiveHandler receiveHandler = null;

	/**
	 * Connection is opened first so the worker threads start with a session in place; connect
	 * failures are only logged, so the threads still start.
	 */
	public static void start() {
		// 打开客户端
		ClwClient.getInstance().start();

		// 启动心跳线程
		keepAliveHandler = new KeepAliveHandler();
		threadKeepAlive = new Thread(keepAliveHandler);
		threadKeepAlive.start();

		// 启动登录线程
		authHandler = new AuthHandler();
		threadAuth = new Thread(authHandler);
		threadAuth.start();

		// 启动发送线程
		sendHandler = new SendHandler();
		threadSend = new Thread(sendHandler);
		threadSend.start();

		// 启动接收线程
		receiveHandler = new ReceiveHandler();
		threadReceive = new Thread(receiveHandler);
		threadReceive.start();
	}

	public static void stop() {
		// 关闭心跳线程
		if (threadKeepAlive != null) {
			// The handler's flag ends its loop; the interrupt wakes it from its sleep.
			keepAliveHandler.stop();
			threadKeepAlive.interrupt();
		}

		// 关闭登录线程
		if (threadAuth != null) {
			authHandler.stop();
			threadAuth.interrupt();
		}

		// 关闭发送线程
		if (threadSend != null) {
			sendHandler.stop();
			threadSend.interrupt();
		}

		// 关闭接收线程
		if (threadReceive != null) {
			receiveHandler.stop();
			threadReceive.interrupt();
		}

		threadKeepAlive = null;
		threadSend = null;
		threadAuth = null;
		threadReceive = null;

		// 关闭客户端
		ClwClient.getInstance().stop();
	}
}
