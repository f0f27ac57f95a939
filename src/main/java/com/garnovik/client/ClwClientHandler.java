/*
 * Turns MINA session events for the gateway connection into shared client state. Each incoming
 * buffer becomes a ReceiveTask on the receive queue; successful sends and receives stamp the
 * activity time and reset the failure count; a closed session drops the authenticated flag; errors
 * raise the failure count.
 */
package com.garnovik.client;

import android.util.Log;

import com.garnovik.client.config.ReceiveTask;

import java.util.Date;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.FilterEvent;

public class ClwClientHandler implements IoHandler {

	private final String LTAG = ClwClientHandler.class.getSimpleName();

	public ClwClientHandler() {
	}

	/**
	 * session创建时候触发(已经连接上了服务器端)
	 */
	@Override
	public void sessionCreated(IoSession session) throws Exception {
		Log.d(LTAG, "服务端与客户端" + session.getRemoteAddress() + "创建连接...");
	}

	/**
	 * session打开的时候触发
	 */
	@Override
	public void sessionOpened(IoSession session) throws Exception {
		Log.d(LTAG, "服务端与客户端" + session.getRemoteAddress() + "连接打开...");
	}

	/**
	 * session收到消息的时候触发
	 */
	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		// AuthHandler compares this stamp against its ten-minute limit, so any traffic from the
		// server postpones re-authentication.
		ClientManage.lastActiveTime = System.currentTimeMillis();
        ClientManage.continueFailTimes=0;

        IoBuffer ioBuffer = (IoBuffer) message;
        // Copies the buffer's bytes into an array owned by the task, so the queued task does not
        // hold the buffer itself.
        byte[] b = new byte[ioBuffer.limit()];
        ioBuffer.get(b);

		ReceiveTask recTask = new ReceiveTask();
		recTask.setData(b);
		recTask.setTaskDate(new Date());

        ClientManage.receiveTasks.offer(recTask);
	}

	/**
	 * session发送消息的时候触发
	 */
	@Override
	public void messageSent(IoSession session, Object message) throws Exception {
		Log.d(LTAG, "客户端发送到服务端" + session.getRemoteAddress() + "信息成功...");

        ClientManage.lastActiveTime = System.currentTimeMillis();
        ClientManage.continueFailTimes=0;
	}

	/**
	 * session关闭的时候触发
	 * */
	@Override
	public void sessionClosed(IoSession session) throws Exception {
		Log.d(LTAG, "与服务端" + session.getRemoteAddress() + "断开连接！");

        // Clearing isAuth stops KeepAliveHandler's heartbeats and makes AuthHandler queue a new
        // authentication frame on its next cycle.
        ClientManage.isAuth = false;
        ClientManage.continueFailTimes=0;
	}

	/**
	 * session空闲的时候触发
	 * */
	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {

	}

	@Override
	public void inputClosed(IoSession session) throws Exception {
		session.closeNow();
	}

	@Override
	public void event(IoSession session, FilterEvent event) throws Exception {

	}

	/**
	 * session报错的时候触发
	 * */
	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		Log.d(LTAG, "客户端发送异常...", cause);

        // Counts errors since the last successful send, receive or close, each of which resets it
        // to zero.
        ClientManage.continueFailTimes++;
	}
}
