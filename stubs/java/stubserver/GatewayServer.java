// Stands in for the tracker gateway (gw.example:9601): reads the client's 0x7E frames, checks them, logs them
// and acknowledges an auth frame with a frame of the same form.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GatewayServer {

	public record Frame(int type, String deviceNO, boolean checkOk, byte[] data) {
	}

	public final List<Frame> frames = new CopyOnWriteArrayList<>();
	private final List<Socket> clients = new CopyOnWriteArrayList<>();
	private final ServerSocket socket;

	private GatewayServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static GatewayServer start(int port) throws IOException {
		GatewayServer g = new GatewayServer(port);
		Thread t = new Thread(g::accept, "GatewayServer");
		t.setDaemon(true);
		t.start();
		return g;
	}

	public void stop() throws IOException {
		socket.close();
		for (Socket c : clients) {
			c.close();
		}
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket c = socket.accept();
				clients.add(c);
				Thread t = new Thread(() -> serve(c), "GatewayServer " + c.getRemoteSocketAddress());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket c) {
		try (Socket s = c) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0; ) {
				if (b != 0x7E) {
					frame.write(b);
				} else if (frame.size() > 0) {
					byte[] ack = take(frame.toByteArray());
					frame.reset();
					if (ack != null) {
						out.write(ack);
						out.flush();
					}
				}
			}
		} catch (IOException e) {
			// the client went away or the server stopped
		} finally {
			clients.remove(c);
		}
	}

	// one frame between flags, still escaped; gives the acknowledgement to send, or null
	private byte[] take(byte[] escaped) {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		for (int i = 0; i < escaped.length; i++) {
			if (escaped[i] == 0x7D && i + 1 < escaped.length && (escaped[i + 1] == 2 || escaped[i + 1] == 1)) {
				f.write(escaped[++i] == 2 ? 0x7E : 0x7D);
			} else {
				f.write(escaped[i]);
			}
		}
		byte[] m = f.toByteArray();
		boolean ok = m.length >= 27 && xor(m, m.length - 1) == m[m.length - 1];
		String deviceNO = m.length >= 24 ? new String(m, 2, 22, StandardCharsets.US_ASCII).replace("\0", "") : "";
		Frame fr = new Frame(m[0], deviceNO, ok, m);
		frames.add(fr);
		StringBuilder hex = new StringBuilder();
		for (byte b : m) {
			hex.append(String.format("%02X", b));
		}
		System.out.println("GatewayServer: frame type=" + fr.type() + " device=" + deviceNO + " check=" + (ok ? "ok" : "bad") + " data=" + hex);
		if (!ok || fr.type() != 1) {
			return null;
		}
		ByteArrayOutputStream ack = new ByteArrayOutputStream();
		ack.write(0x7E);
		byte[] head = new byte[27];
		System.arraycopy(m, 0, head, 0, 26);
		head[26] = xor(head, 26);
		for (byte b : head) {
			if (b == 0x7E || b == 0x7D) {
				ack.write(0x7D);
				ack.write(b == 0x7E ? 2 : 1);
			} else {
				ack.write(b);
			}
		}
		ack.write(0x7E);
		return ack.toByteArray();
	}

	private static byte xor(byte[] b, int n) {
		byte x = 0;
		for (int i = 0; i < n; i++) {
			x ^= b[i];
		}
		return x;
	}
}
