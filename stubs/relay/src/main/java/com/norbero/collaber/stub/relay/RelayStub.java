package com.norbero.collaber.stub.relay;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Adler32;

/**
 * Stand-in for the Collaber relay server, which cannot be had: the server that
 * 001 internal.net.sock.RelayTransport / Server / PacketUtils reach by the relay's
 * host name on TCP port 7689 (then 443). Written from the client's side of the
 * protocol: frames [u8 type][i32 total length][payload]; REGISTER_PEER / HELLO
 * keep the connection and address data per identity id; GET_PEER_STATUS and PING
 * report presence; HEADER / PACKET / ACC are stored split by split and handed on
 * after the addressee's GET_MESSAGES (group messages to every named member but the
 * sender); QUICK frames are forwarded to the connected addressee and acknowledged.
 * State is kept in memory. No signature is checked or made (the client checks none).
 * <p>
 * Usage: {@code java -jar collaber.relay.stub.jar [ports, e.g. 7689,443] [bindAddress]}
 * or {@code -Drelay.port=7689 -Drelay.bind=127.0.0.1 -Drelay.name=NAME}.
 */
public class RelayStub {

	static final byte QUICK = 50, QUICK_ACC = 51, REGISTER_PEER = 100, HELLO = 101,
			GET_PEER_STATUS = 102, PING = 103, HEADER = 104, PACKET = 105, ACC = 106,
			GET_MESSAGES = 107, HELLO_RESP = 108, PING_RESP = 109, REGISTER_RESP = 111,
			STATUS_RESP = 112, NO_CLIENT_FOUND = 113, NO_MORE_MSGS = 114,
			SPACE_DETAILS = 117, SPACE_DETAILS_RESP = 118;
	static final int SPLITSIZE = 512 * 1024, ID = 40;
	static final byte[] NO_ADDRESS = { 0, 0 };

	/** A stored message: the HEADER body as sent, its splits and who still has to fetch it. */
	static class Msg {
		final byte[] header;
		final String id, from, to;
		final List<String> members;
		final short priority;
		final int size;
		final long[] digests;
		final byte[][] splits;

		Msg(byte[] header) {
			this.header = header;
			ByteBuffer b = ByteBuffer.wrap(header);
			id = id(b);
			from = id(b);
			to = id(b);
			members = new ArrayList<>();
			if (b.get() > 0) {
				for (int n = b.getInt(); n > 0; n--)
					members.add(id(b));
			}
			priority = b.getShort();
			size = b.getInt();
			digests = new long[b.getInt()];
			b.getLong(); // validity
			for (int x = 0; x < digests.length; x++)
				digests[x] = b.getLong();
			splits = new byte[digests.length][];
		}

		/** The addressees: every member named but the sender, or the one contact. */
		List<String> addressees() {
			if (members.isEmpty())
				return List.of(to);
			List<String> l = new ArrayList<>(members);
			l.remove(from);
			return l;
		}

		int splitSize(int x) {
			return Math.min(SPLITSIZE, size - x * SPLITSIZE);
		}

		/** The first split not held yet, -1 when complete. */
		int next() {
			for (int x = 0; x < splits.length; x++)
				if (splits[x] == null)
					return x;
			return -1;
		}
	}

	final String name;
	final Map<String, Conn> online = new ConcurrentHashMap<>();
	final Map<String, byte[]> addresses = new ConcurrentHashMap<>();
	/** Per identity: the ids it asked about, with the state last reported to it (true = on line). */
	final Map<String, Map<String, Boolean>> watches = new ConcurrentHashMap<>();
	final Set<String> known = ConcurrentHashMap.newKeySet();
	final Map<String, Msg> partial = new ConcurrentHashMap<>();
	/** Per identity: complete messages waiting for its GET_MESSAGES, highest priority first. */
	final Map<String, LinkedList<Msg>> boxes = new HashMap<>();
	final List<ServerSocket> sockets = new ArrayList<>();

	public RelayStub(String name) {
		this.name = name;
	}

	public static void main(String[] args) throws IOException {
		String ports = args.length > 0 ? args[0] : System.getProperty("relay.port", "7689");
		String bind = args.length > 1 ? args[1] : System.getProperty("relay.bind");
		InetAddress addr = bind == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(bind);
		RelayStub relay = new RelayStub(System.getProperty("relay.name", "relay"));
		for (String p : ports.split(","))
			System.out.println("Relay stand-in listening on " + relay.listen(new InetSocketAddress(addr, Integer.parseInt(p.trim()))));
	}

	/** Opens a listening socket and accepts on it in its own thread; returns the bound address. */
	public InetSocketAddress listen(InetSocketAddress at) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(at);
		sockets.add(ss);
		Thread t = new Thread(() -> {
			try {
				while (true)
					new Conn(ss.accept()).start();
			} catch (IOException e) {
				// closed
			}
		}, "relay accept " + ss.getLocalPort());
		t.start();
		return (InetSocketAddress) ss.getLocalSocketAddress();
	}

	public void close() throws IOException {
		for (ServerSocket ss : sockets)
			ss.close();
		for (Conn c : online.values())
			c.socket.close();
	}

	static String id(ByteBuffer b) {
		byte[] buff = new byte[ID];
		b.get(buff);
		return new String(buff, StandardCharsets.ISO_8859_1);
	}

	static byte[] bytes(String id) {
		return id.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** One client connection, served by its own thread. */
	class Conn extends Thread {
		final Socket socket;
		final DataInputStream in;
		final DataOutputStream out;
		String id;
		Msg incoming, outgoing;

		Conn(Socket socket) throws IOException {
			super("relay conn " + socket.getRemoteSocketAddress());
			this.socket = socket;
			in = new DataInputStream(socket.getInputStream());
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream(), 65536));
		}

		@Override
		public void run() {
			try {
				while (true) {
					byte type = in.readByte();
					int len = in.readInt();
					if (len < 5)
						break;
					byte[] payload = new byte[len - 5];
					in.readFully(payload);
					handle(type, payload);
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					// ignore
				}
				if (id != null && online.remove(id, this))
					System.out.println("Off line: " + id);
			}
		}

		synchronized void send(byte type, byte[]... parts) throws IOException {
			int len = 5;
			for (byte[] p : parts)
				len += p.length;
			out.writeByte(type);
			out.writeInt(len);
			for (byte[] p : parts)
				out.write(p);
			out.flush();
		}

		void handle(byte type, byte[] payload) throws IOException {
			ByteBuffer b = ByteBuffer.wrap(payload);
			switch (type) {
				case REGISTER_PEER : {
					String who = id(b);
					b.position(b.position() + 498 + 256);
					byte[] addr = new byte[b.getInt()];
					b.get(addr);
					login(who, addr);
					send(REGISTER_RESP);
					break;
				}
				case HELLO : {
					String who = id(b);
					byte[] addr = null;
					if (b.get() > 0) {
						b.position(b.position() + 256);
						addr = Arrays.copyOfRange(payload, b.position(), payload.length);
					}
					login(who, addr);
					byte[] n = name.getBytes(StandardCharsets.UTF_8);
					send(HELLO_RESP, ByteBuffer.allocate(2).putShort((short) n.length).array(), n, new byte[256]);
					break;
				}
				case GET_PEER_STATUS : {
					ByteArrayOutputStream bout = new ByteArrayOutputStream();
					DataOutputStream r = new DataOutputStream(bout);
					while (b.remaining() >= ID) {
						String who = id(b);
						boolean found = online.containsKey(who);
						watch().put(who, found);
						r.write(bytes(who));
						r.writeByte(found ? 1 : 0);
						if (found) {
							r.writeLong(System.currentTimeMillis());
							r.write(addresses.getOrDefault(who, NO_ADDRESS));
						}
					}
					send(STATUS_RESP, bout.toByteArray());
					break;
				}
				case PING : {
					List<String> on = new ArrayList<>(), off = new ArrayList<>();
					for (Map.Entry<String, Boolean> e : watch().entrySet()) {
						boolean now = online.containsKey(e.getKey());
						if (now != e.getValue()) {
							(now ? on : off).add(e.getKey());
							e.setValue(now);
						}
					}
					ByteBuffer r = ByteBuffer.allocate(9 + (on.size() + off.size()) * ID);
					synchronized (boxes) {
						r.put((byte) (box().isEmpty() ? 0 : 1));
					}
					r.putInt(on.size());
					on.forEach(s -> r.put(bytes(s)));
					r.putInt(off.size());
					off.forEach(s -> r.put(bytes(s)));
					send(PING_RESP, r.array());
					break;
				}
				case SPACE_DETAILS :
					send(SPACE_DETAILS_RESP);
					break;
				case HEADER : {
					Msg m = new Msg(payload);
					if (m.addressees().stream().noneMatch(known::contains)) {
						send(NO_CLIENT_FOUND, bytes(m.to));
						break;
					}
					incoming = partial.computeIfAbsent(m.id, k -> m);
					received();
					break;
				}
				case PACKET : {
					int x = b.getInt();
					Msg m = incoming;
					if (m == null)
						break;
					if (x >= 0 && x < m.splits.length && b.remaining() == m.splitSize(x)) {
						Adler32 a = new Adler32();
						a.update(payload, 4, b.remaining());
						if (a.getValue() == m.digests[x])
							m.splits[x] = Arrays.copyOfRange(payload, 4, payload.length);
					}
					received();
					break;
				}
				case GET_MESSAGES :
					deliverNext();
					break;
				case ACC : {
					int x = b.getInt(); // the stop flag is ignored: nothing is pushed unasked
					Msg m = outgoing;
					if (m == null)
						break;
					if (x == -1) {
						synchronized (boxes) {
							box().remove(m);
						}
						outgoing = null;
						deliverNext();
					} else if (x < m.splits.length) {
						send(PACKET, ByteBuffer.allocate(4).putInt(x).array(), m.splits[x]);
					}
					break;
				}
				case QUICK : {
					Conn to = online.get(id(b));
					send(QUICK_ACC);
					if (to != null && to != this)
						to.send(QUICK, payload);
					break;
				}
				default : // NO_MORE_MSGS, QUICK_ACC and unknown frames need no answer
			}
		}

		void login(String who, byte[] addr) {
			id = who;
			known.add(who);
			if (addr != null)
				addresses.put(who, addr);
			online.put(who, this);
			// after a reconnect the client holds all contacts off line
			watch().replaceAll((k, v) -> false);
			System.out.println("On line: " + who + " from " + socket.getRemoteSocketAddress());
		}

		Map<String, Boolean> watch() {
			return watches.computeIfAbsent(String.valueOf(id), k -> new ConcurrentHashMap<>());
		}

		LinkedList<Msg> box() {
			synchronized (boxes) {
				return boxes.computeIfAbsent(String.valueOf(id), k -> new LinkedList<>());
			}
		}

		/** Acknowledges the incoming message's state; a complete one goes to its addressees' boxes. */
		void received() throws IOException {
			Msg m = incoming;
			int next = m.next();
			if (next == -1 && partial.remove(m.id, m)) {
				synchronized (boxes) {
					for (String to : m.addressees()) {
						LinkedList<Msg> box = boxes.computeIfAbsent(to, k -> new LinkedList<>());
						int x = 0;
						while (x < box.size() && box.get(x).priority >= m.priority)
							x++;
						box.add(x, m);
					}
				}
				incoming = null;
			}
			send(ACC, ByteBuffer.allocate(5).putInt(next).array());
		}

		/** Hands on the next waiting message's HEADER, or NO_MORE_MSGS. */
		void deliverNext() throws IOException {
			Msg m;
			synchronized (boxes) {
				m = box().peek();
			}
			outgoing = m;
			if (m == null)
				send(NO_MORE_MSGS);
			else
				send(HEADER, m.header);
		}
	}
}
