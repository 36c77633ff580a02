/*
 * Stands in for the platform's push server: the TCP server that the app's XNService keeps a
 * connection to. It takes the app's login frame, checks the account and pushes that account's
 * alarms as 1004 frames; closeAll ends every session with 1005.
 *
 * Frame (big-endian): int32 Length (bytes after it), int32 CommandID, uint16 + Source,
 * uint16 + Target, payload.
 * 1001 login (C->S): payload UTF-8 "user,pass", the user being "V4.<serviceName>.<userName>"
 * as XNGlobal.UserLogin makes it, or a bare user name.
 * 1004 message (S->C): payload int32 Command (bit 0 set: UTF-8 text) + the text.
 * 1005 close (S->C): empty payload.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PushServer {
	public interface Accounts {
		boolean login(String userName, String psw);

		java.util.List<com.google.gson.JsonObject> pendingAlarms(String userName);
	}

	public static final int LOGIN = 1001;
	public static final int MESSAGE = 1004;
	public static final int CLOSE = 1005;
	private static final int MAX_LENGTH = 1024 * 1024;
	private static final byte[] SERVER_ID = "srv".getBytes(StandardCharsets.UTF_8);

	private final int port;
	private final Accounts accounts;
	private final List<Session> sessions = new ArrayList<Session>();
	private ServerSocket serverSocket;

	public PushServer(int port, Accounts accounts) {
		this.port = port;
		this.accounts = accounts;
	}

	/** Listens on the loopback address; each connection gets its own daemon thread. */
	public synchronized void start() {
		try {
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		final ServerSocket listening = serverSocket;
		daemon(new Runnable() {
			public void run() {
				try {
					while (true)
						serve(listening.accept());
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "PushServer-accept");
	}

	public void stop() {
		synchronized (this) {
			if (serverSocket != null)
				try {
					serverSocket.close();
				} catch (IOException e) {
				}
			serverSocket = null;
		}
		closeAll();
	}

	/** Pushes an alarm to every live session of that account; returns how many sessions got it. */
	public int push(String userName, JsonObject alarm) {
		List<Session> found = sessions(userName);
		for (Session session : found)
			session.sendAlarm(alarm);
		return found.size();
	}

	/** Sends 1005 to every session and closes it. */
	public void closeAll() {
		for (Session session : sessions(null)) {
			session.send(CLOSE, new byte[0]);
			session.close();
		}
	}

	private List<Session> sessions(String userName) {
		List<Session> found = new ArrayList<Session>();
		synchronized (sessions) {
			for (Session session : sessions)
				if (userName == null || userName.equals(session.userName))
					found.add(session);
		}
		return found;
	}

	private void serve(final Socket socket) {
		daemon(new Session(socket), "PushServer-" + socket.getPort());
	}

	private static void daemon(Runnable runnable, String name) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
	}

	/** "V4.<serviceName>.<userName>" names the account <userName>; a bare name is the account. */
	static String accountOf(String pushId) {
		if (pushId.startsWith("V4.")) {
			int dot = pushId.indexOf('.', 3);
			if (dot >= 0)
				return pushId.substring(dot + 1);
		}
		return pushId;
	}

	private class Session implements Runnable {
		private final Socket socket;
		private DataOutputStream out;
		private byte[] pushId = new byte[0];
		private String userName;

		Session(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				out = new DataOutputStream(socket.getOutputStream());
				// The first frame must be the login; later frames from the app are read and dropped.
				if (readFrame(in) != LOGIN)
					return;
				String login = new String(lastBody, StandardCharsets.UTF_8);
				int comma = login.indexOf(',');
				String user = comma < 0 ? login : login.substring(0, comma);
				String psw = comma < 0 ? "" : login.substring(comma + 1);
				pushId = user.getBytes(StandardCharsets.UTF_8);
				String account = accountOf(user);
				if (!accounts.login(account, psw)) {
					send(CLOSE, new byte[0]);
					return;
				}
				userName = account;
				synchronized (sessions) {
					sessions.add(this);
				}
				List<JsonObject> pending = accounts.pendingAlarms(account);
				if (pending != null)
					for (JsonObject alarm : pending)
						sendAlarm(alarm);
				while (true)
					readFrame(in);
			} catch (IOException e) {
				// the app or closeAll ended the connection
			} finally {
				close();
			}
		}

		private byte[] lastBody;

		/** Reads one frame, keeps its payload in lastBody and returns its CommandID. */
		private int readFrame(DataInputStream in) throws IOException {
			int length = in.readInt();
			if (length < 8 || length > MAX_LENGTH)
				throw new IOException("bad frame length " + length);
			byte[] frame = new byte[length];
			in.readFully(frame);
			ByteBuffer buffer = ByteBuffer.wrap(frame);
			int command = buffer.getInt();
			try {
				for (int id = 0; id < 2; id++) {
					int idLength = buffer.getShort() & 0xffff;
					buffer.position(buffer.position() + idLength);
				}
			} catch (RuntimeException e) {
				throw new IOException("bad frame ids");
			}
			lastBody = new byte[buffer.remaining()];
			buffer.get(lastBody);
			return command;
		}

		void sendAlarm(JsonObject alarm) {
			JsonObject message = new JsonObject();
			message.addProperty("infoType", "1");
			JsonArray datas = new JsonArray();
			datas.add(alarm);
			message.add("datas", datas);
			byte[] text = message.toString().getBytes(StandardCharsets.UTF_8);
			byte[] payload = new byte[4 + text.length];
			payload[3] = 1; // Command 1: UTF-8 text
			System.arraycopy(text, 0, payload, 4, text.length);
			send(MESSAGE, payload);
		}

		synchronized void send(int command, byte[] payload) {
			if (out == null)
				return;
			try {
				out.writeInt(4 + 2 + SERVER_ID.length + 2 + pushId.length + payload.length);
				out.writeInt(command);
				out.writeShort(SERVER_ID.length);
				out.write(SERVER_ID);
				out.writeShort(pushId.length);
				out.write(pushId);
				out.write(payload);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			synchronized (sessions) {
				sessions.remove(this);
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
