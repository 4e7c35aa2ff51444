/*
 * Receives datagrams on a fixed multicast group and port, joined on the interface owning the given
 * address, in its own thread. Each datagram whose first byte matches the marker is parsed into
 * PeerDetails and passed to the server. send() writes to the same group. close() sets the stop
 * flag and closes the socket, which ends a blocked receive so that run() exits.
 */
package com.norbero.collaber.internal.net.sock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

public class DatagramReceiver extends Thread {

	private MulticastSocket mc;
	private boolean stop;
	private Server server;
	private InetAddress group;
	private NetworkInterface ni;
	private static Logger LOG = Logger.getLogger(DatagramReceiver.class);

	public DatagramReceiver(InetAddress address, Server server) {
		this.server = server;
		try {
			mc = new MulticastSocket(7690);
			group = InetAddress.getByName("228.5.6.7");
			ni = NetworkInterface.getByInetAddress(address);
			mc.joinGroup(new InetSocketAddress(group, 7690), ni);
			mc.setLoopbackMode(false);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}
	}

	public void send(ByteBuffer bb) {
		// Sends the entire backing array, ignoring the buffer's position and limit.
		byte[] buff = bb.array();
		DatagramPacket hi = new DatagramPacket(buff, buff.length, group, 7690);
		try {
			if (ni != null) {
				mc.setNetworkInterface(ni);
			}
			mc.send(hi);
		} catch (IOException e) {
		}
	}

	@Override
	public void run() {
		try {
			while (!stop) {
				// Datagrams longer than 1024 bytes are truncated by receive.
				byte[] buf = new byte[1024];
				DatagramPacket recv = new DatagramPacket(buf, buf.length);
				mc.receive(recv);
				processDatagram(recv);
			}
		} catch (Exception e) {
			LOG.error("Exception", e);
		}
	}

	private void processDatagram(DatagramPacket recv) {
		ByteBuffer bb = ByteBuffer.wrap(recv.getData());
		if (bb.get() == 119) {
			bb.getInt();// skip the unused int field
			PeerDetails pd = new PeerDetails(bb);
			server.processLanBroadcast(pd);
		}
	}

	public void close() {
		stop = true;
		mc.close();

	}

}
