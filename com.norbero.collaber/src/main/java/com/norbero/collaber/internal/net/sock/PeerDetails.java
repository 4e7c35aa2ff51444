/*
 * Holds one peer's contact ID and its list of socket addresses, filled either from a received
 * packet or from the local machine's network interfaces. getAddressData and write emit the same
 * layout that readAddressData parses: an IPv4 count byte with 8-byte entries, then an IPv6 count
 * byte with 20-byte entries. The list also drives connection attempts. getNextAddress hands out
 * addresses in turn and counts them as pending, connected and failed reorder the list, and
 * readyForConnection spaces attempts in time.
 */
package com.norbero.collaber.internal.net.sock;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class PeerDetails {
	private static Logger LOG = Logger.getLogger(PeerDetails.class);
	public InetSocketAddress active = null;
	private ArrayList<InetSocketAddress> failed = new ArrayList<InetSocketAddress>();
	public long lastTried;
	public ArrayList<InetSocketAddress> list = new ArrayList<InetSocketAddress>();
	public String contact;
	/**
	 * The counts must match the IPv4 and IPv6 entries in list, because getSize and getAddressData
	 * size their output from them.
	 */
	int ip4count = 0;
	int ip6count = 0;
	public RelayTransport rt;
	private int pendingConnections;
	private int connectionIndex;
	public int tryCount;

	/**
	 * Expects the buffer positioned at a 40-byte contact ID followed by an address block. If
	 * parsing throws, the error is logged and the object keeps whatever was read.
	 */
	public PeerDetails(ByteBuffer pckt) {
		byte[] buff = new byte[40];
		pckt.get(buff);
		this.contact = new String(buff);
		try {
			readAddressData(pckt);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}
	}

	private void readAddressData(ByteBuffer pckt) throws IOException {
		// The counts are read as signed bytes, so the loops run only for counts 0 to 127.
		ip4count = pckt.get();
		for (int x = 0; x < ip4count; x++) {
			byte[] data = new byte[4];
			pckt.get(data);
			// Each entry is the raw address followed by an int port: 4 + 4 bytes for IPv4, 16 + 4
			// for IPv6, matching getSize.
			this.list.add(new InetSocketAddress(InetAddress.getByAddress(data),
					pckt.getInt()));
		}
		ip6count = pckt.get();
		for (int x = 0; x < ip6count; x++) {
			byte[] data = new byte[16];
			pckt.get(data);
			this.list.add(new InetSocketAddress(InetAddress.getByAddress(data),
					pckt.getInt()));
		}
	}

	public PeerDetails(String contact, ByteBuffer pckt) {
		this.contact = contact;
		try {
			readAddressData(pckt);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}
	}

	/**
	 * With remote set, no interfaces are read and the address list stays empty; otherwise every
	 * non-loopback address of every interface is listed with listenPort.
	 */
	public PeerDetails(String contact, int listenPort, boolean remote) {
		this.contact = contact;
		if (!remote) {
			Enumeration<NetworkInterface> interfaces;
			try {
				interfaces = NetworkInterface.getNetworkInterfaces();
				while (interfaces.hasMoreElements()) {
					NetworkInterface network = interfaces.nextElement();
					Enumeration<InetAddress> address = network
							.getInetAddresses();
					while (address.hasMoreElements()) {
						InetAddress addr = address.nextElement();
						if (!addr.isLoopbackAddress()) {
							if (addr instanceof Inet4Address) {
								// Any address that is not Inet4Address is counted as IPv6.
								ip4count++;
							} else {
								ip6count++;
							}
							list.add(new InetSocketAddress(addr, listenPort));
						}
					}
				}
			} catch (SocketException e) {
				e.printStackTrace();
				LOG.error("Exception", e);
			}
		}
	}

	public void clearFailed() {
		failed.clear();
	}

	/**
	 * Moves the address that connected to the front so later rounds try it first, and lowers the
	 * pending count.
	 */
	public void connected(InetSocketAddress address) {
		pendingConnections--;
		int index = list.indexOf(address);
		if (index == 0)
			return;
		list.remove(index);
		list.add(0, address);
	}

	/**
	 * Moves a failing address to the end; it is left alone if already last or not in the list.
	 */
	public void failed(InetSocketAddress address) {
		pendingConnections--;
		int index = list.indexOf(address);
		if (index == (list.size() - 1) || index == -1)
			return;
		list.remove(index);
		list.add(address);
	}

	/**
	 * Round-robin over the list, wrapping to 0; e.g. with 3 addresses successive calls return
	 * indices 0, 1, 2, 0. The list must not be empty.
	 */
	public InetSocketAddress getNextAddress() {
		if (connectionIndex < 0) {
			connectionIndex = 0;
		}
		if (connectionIndex >= list.size()) {
			connectionIndex = 0;
		}
		InetSocketAddress addr = list.get(connectionIndex);
		connectionIndex++;
		pendingConnections++;
		lastTried = System.currentTimeMillis();
		return addr;
	}

	public int getSize() {
		return 40 + 1 + (8 * ip4count) + 1 + (20 * ip6count);
	}

	public boolean haveMoreConnectionsPending() {
		if (pendingConnections > 0) {
			return true;
		}
		return false;
	}

	public boolean isFailed(InetSocketAddress addr) {
		return failed.contains(addr);
	}

	/**
	 * Checks only that every address of pd is in this list, so a peer with an empty list always
	 * matches.
	 */
	public boolean isSame(PeerDetails pd) {
		for (int x = 0; x < pd.list.size(); x++) {
			if (!list.contains(pd.list.get(x)))
				return false;
		}
		return true;
	}

	/**
	 * Waits 500 ms after the last attempt, or 2000 ms once the index reaches the last entry. For
	 * example, with 3 addresses and connectionIndex 2, the longer wait applies before the round
	 * starts over.
	 */
	public boolean readyForConnection() {
		long waitTime = 500;
		if (connectionIndex >= list.size() - 1) {
			waitTime = 2000;
		}
		if (lastTried + waitTime < System.currentTimeMillis())
			return true;
		return false;
	}

	/**
	 * contact must encode to 40 bytes so that the output matches getSize().
	 */
	public void write(ByteBuffer pckt) {
		pckt.put(contact.getBytes());
		pckt.put(getAddressData());
	}

	public byte[] getAddressData() {
		int size = 1 + (8 * ip4count) + 1 + (20 * ip6count);
		byte[] data = new byte[size];
		ByteBuffer buff = ByteBuffer.wrap(data);
		buff.put((byte) ip4count);
		Iterator<InetSocketAddress> iterator = list.iterator();
		while (iterator.hasNext()) {
			InetSocketAddress sockAddr = iterator.next();
			InetAddress addr = sockAddr.getAddress();
			if (!(addr instanceof Inet4Address))
				continue;
			buff.put(addr.getAddress());
			buff.putInt(sockAddr.getPort());
		}
		buff.put((byte) ip6count);
		iterator = list.iterator();
		while (iterator.hasNext()) {
			InetSocketAddress sockAddr = iterator.next();
			InetAddress addr = sockAddr.getAddress();
			if (!(addr instanceof Inet6Address))
				continue;
			buff.put(addr.getAddress());
			buff.putInt(sockAddr.getPort());
		}
		return data;
	}

	public int count() {
		return ip4count + ip6count;
	}
}
