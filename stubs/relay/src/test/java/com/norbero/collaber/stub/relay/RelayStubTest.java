package com.norbero.collaber.stub.relay;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.Adler32;

import org.junit.jupiter.api.Test;

/** Two peers register on the relay with raw frames; one stores a message, the other fetches it. */
public class RelayStubTest {

	static final byte[] A = "A".repeat(40).getBytes(), B = "B".repeat(40).getBytes();

	static class Peer implements AutoCloseable {
		final Socket s;
		final DataInputStream in;
		final DataOutputStream out;

		Peer(InetSocketAddress at) throws Exception {
			s = new Socket(at.getAddress(), at.getPort());
			in = new DataInputStream(s.getInputStream());
			out = new DataOutputStream(s.getOutputStream());
		}

		@Override
		public void close() throws Exception {
			s.close();
		}

		/** Sends one frame and returns the answer's payload after checking its type. */
		ByteBuffer ask(int type, int answer, byte[]... parts) throws Exception {
			int len = 5;
			for (byte[] p : parts)
				len += p.length;
			out.writeByte(type);
			out.writeInt(len);
			for (byte[] p : parts)
				out.write(p);
			out.flush();
			assertEquals(answer, in.readByte());
			byte[] payload = new byte[in.readInt() - 5];
			in.readFully(payload);
			return ByteBuffer.wrap(payload);
		}
	}

	static byte[] i32(int i) {
		return ByteBuffer.allocate(4).putInt(i).array();
	}

	@Test
	public void storeAndFetch() throws Exception {
		RelayStub relay = new RelayStub("relay");
		InetSocketAddress at = relay.listen(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
		try (Peer a = new Peer(at); Peer b = new Peer(at)) {
			a.ask(100, 111, A, new byte[498 + 256], i32(2), new byte[2]);
			byte[] addrB = { 1, 127, 0, 0, 1, 0, 0, 30, 20, 0 };
			b.ask(101, 108, B, new byte[] { 1 }, new byte[256], addrB);

			ByteBuffer status = a.ask(102, 112, B);
			assertEquals(40 + 1 + 8 + addrB.length, status.remaining());
			assertEquals(1, status.get(40));
			assertArrayEquals(addrB, Arrays.copyOfRange(status.array(), 49, status.limit()));

			byte[] body = "hello relay".getBytes();
			Adler32 ad = new Adler32();
			ad.update(body);
			byte[] header = ByteBuffer.allocate(40 * 3 + 1 + 2 + 4 + 4 + 8 + 8 + 8).put("M".repeat(40).getBytes()).put(A)
					.put(B).put((byte) 0).putShort((short) 1).putInt(body.length).putInt(1)
					.putLong(Long.MAX_VALUE).putLong(ad.getValue()).putLong(1).array();
			assertEquals(0, a.ask(104, 106, header).getInt());
			assertEquals(-1, a.ask(105, 106, i32(0), body).getInt());

			assertEquals(1, b.ask(103, 109).get());
			assertArrayEquals(header, b.ask(107, 104).array());
			ByteBuffer packet = b.ask(106, 105, i32(0), new byte[1]);
			assertEquals(0, packet.getInt());
			assertArrayEquals(body, Arrays.copyOfRange(packet.array(), 4, packet.limit()));
			b.ask(106, 114, i32(-1), new byte[1]);
			assertEquals(0, b.ask(103, 109).get());
		} finally {
			relay.close();
		}
	}
}
