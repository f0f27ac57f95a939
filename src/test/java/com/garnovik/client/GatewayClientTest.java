/*
 * Tests the gateway client against a local stub gateway on port 9601. One test drives the main
 * screen from login until the client authenticates. It checks the auth and heartbeat frames the
 * stub recorded, and checks that the new handler threads end on stop. The other test feeds frames
 * straight into the receive queue and checks that only a valid auth frame authenticates. The
 * static ClientManage state is reset before and after each test, so runs do not carry over
 * authentication or queued tasks.
 */
package com.garnovik.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garnovik.AppTestBase;
import com.garnovik.client.config.MessageStruct;
import com.garnovik.client.config.ReceiveTask;
import com.garnovik.config.SysBaseData;
import com.garnovik.egocar.MainActivity;

import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubserver.GatewayServer;

public class GatewayClientTest extends AppTestBase {
	/**
	 * A 15-digit device number. Frames are filtered by it because other runs may share the
	 * gateway.
	 */
	private static final String NO = "867530912345678";
	private GatewayServer gateway;

	@Before
	public void startGateway() throws Exception {
		// The static client state would otherwise carry over from an earlier test in the same
		// process.
		reset();
		SysBaseData.getInstance().setDeviceNO(NO);
		// 9601 is fixed in the app: wait while another run holds it
		for (long end = System.currentTimeMillis() + 60000; gateway == null; ) {
			try {
				gateway = GatewayServer.start(9601);
			} catch (BindException e) {
				// Retries every 200 ms for up to 60 s, then rethrows the bind error.
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	@After
	public void stopGateway() throws Exception {
		reset();
		gateway.stop();
	}

	private static void reset() {
		ClientManage.stop();
		ClientManage.isAuth = false;
		ClientManage.sendTasks.clear();
		ClientManage.receiveTasks.clear();
	}

	// frames of this test's device only: other runs may reach this gateway too
	private List<GatewayServer.Frame> frames(int type) {
		return gateway.frames.stream().filter(f -> f.type() == type && NO.equals(f.deviceNO())).toList();
	}

	private static Set<Thread> handlerThreads() {
		// Picks threads with a run frame in a client class. Subtracting a snapshot taken before
		// the test isolates the threads this test started.
		return Thread.getAllStackTraces().entrySet().stream()
				.filter(e -> Arrays.stream(e.getValue()).anyMatch(s -> s.getMethodName().equals("run")
						&& s.getClassName().startsWith("com.garnovik.client.")))
				.map(e -> e.getKey()).collect(Collectors.toSet());
	}

	@Test
	public void mainScreenAuthenticatesSendsHeartbeatAndStops() throws Exception {
		Set<Thread> before = handlerThreads();
		login("13800000001", "123456");
		start(MainActivity.class, null);
		waitFor(() -> ClientManage.isAuth);
		assertTrue(ClientManage.isAuth);
		GatewayServer.Frame auth = frames(1).get(0);
		assertTrue(auth.checkOk());
		// Bytes 26 to 40 of the auth frame carry the 15 ASCII digits of the device number.
		assertEquals(NO, new String(auth.data(), 26, 15, StandardCharsets.US_ASCII));

		// The heartbeat task is triggered directly instead of waiting for its timer.
		new KeepAliveHandler().doTask();
		waitFor(() -> !frames(0).isEmpty());
		GatewayServer.Frame beat = frames(0).get(0);
		assertTrue(beat.checkOk());
		// The stub records 27 data bytes for a heartbeat.
		assertEquals(27, beat.data().length);

		Set<Thread> threads = handlerThreads();
		threads.removeAll(before);
		// Starting the main screen leaves exactly four new client threads. Each must end within 5
		// s after stop.
		assertEquals(4, threads.size());
		ClientManage.stop();
		for (Thread t : threads) {
			t.join(5000);
			assertFalse(t.isAlive());
		}
	}

	private static void receive(byte[]... frames) throws InterruptedException {
		for (byte[] f : frames) {
			ReceiveTask task = new ReceiveTask();
			task.setData(f);
			ClientManage.receiveTasks.offer(task);
		}
		ReceiveHandler handler = new ReceiveHandler();
		Thread thread = new Thread(handler);
		thread.start();
		// Waits until the handler has taken every queued frame, then stops and interrupts it so a
		// thread waiting for work also ends.
		waitFor(ClientManage.receiveTasks::isEmpty);
		handler.stop();
		thread.interrupt();
		thread.join();
	}

	private static byte[] frame(int type) {
		byte[] head = new byte[26];
		// Byte 0 selects the frame type; the rest of the 26-byte head stays zero apart from bytes
		// 1, 5 and 6.
		head[0] = (byte) type;
		head[1] = 2;
		// escaped on the way: the receiver must unescape before the check
		head[5] = 0x7E;
		head[6] = 0x10;
		MessageStruct ms = new MessageStruct();
		ms.setHead(head);
		return ms.toMessage();
	}

	@Test
	public void onlyCheckedAuthFrameAuthenticates() throws Exception {
		byte[] bad = frame(1);
		// The check byte sits just before the closing flag; flipping its low bit makes the
		// checksum fail.
		bad[bad.length - 2] ^= 1;
		// Neither a bad auth frame nor a type-0 frame may authenticate; the valid type-1 frame
		// that follows does.
		receive(bad, frame(0));
		assertFalse(ClientManage.isAuth);
		receive(frame(1));
		waitFor(() -> ClientManage.isAuth);
		assertTrue(ClientManage.isAuth);
	}
}
