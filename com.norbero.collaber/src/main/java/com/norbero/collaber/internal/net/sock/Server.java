/*
 * Runs the networking for one identity: a selector thread drives an acceptor for incoming sockets,
 * connectors for outgoing peer and relay links, and packet channels whose callbacks land in this
 * class. A timer posts processConnections onto the selector thread every 100 ms. That pass starts
 * relay and peer connections, asks relays for contact status, sends LAN broadcasts, and moves
 * queued messages or pings on idle endpoints. Incoming packets are dispatched on their leading
 * type byte, and most handlers answer with one packet and mark the endpoint as waiting, recording
 * the request in lastSent. start must run first, because it creates the selector thread that every
 * other path posts to.
 */
package com.norbero.collaber.internal.net.sock;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.internal.core.CollaberContact;
import com.norbero.collaber.internal.core.CollaberIdentity;
import com.norbero.collaber.internal.net.Endpoint;
import com.norbero.collaber.internal.net.FileMessage;
import com.norbero.collaber.internal.net.MessageHeader;
import com.norbero.collaber.utils.ContactDetails;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import net.sbbi.upnp.impls.InternetGatewayDevice;
import net.sbbi.upnp.messages.UPNPResponseException;

import org.apache.log4j.Logger;

/**
 * One object receives accept, packet and connect callbacks, and the periodic work reaches it
 * through st.invokeLater.
 */
public class Server
		implements
			AcceptorListener,
			PacketChannelListener,
			ConnectorListener {

	/**
	 * An idle endpoint is pinged once more than 10 s pass without anything received on its
	 * channel; WAIT_DELAY is three times this, 30 s.
	 */
	private static final long PING_DELAY = 10000;
	/**
	 * Period of the processConnections timer, 100 ms; connectToRelays also uses DELAY_CYCLE * 600
	 * = 60000 ms as the gap between attempts on one relay.
	 */
	private static final long DELAY_CYCLE = 100;
	/**
	 * The periodic pass sends a LAN broadcast at most once per 50 s; processLanBroadcast can send
	 * one earlier and resets the clock.
	 */
	private static final long MULTICAST_DELAY = 50000;

	private static Logger LOG = Logger.getLogger(Server.class);

	/**
	 * Created in start; every timer task and public entry point posts its work through it, so it
	 * must exist before those are used.
	 */
	private SelectorThread st;
	public CollaberIdentity identity;

	int st_relayTryingIndex = 0; // Index of the next relay server to try.
	int st_relay_trying_count = 0;
	int st_peer_reconnect_delay = 15000; // 15 seconds.

	/**
	 * Our id, listening port and address list; a UPnP external address is put at the front, and
	 * the whole record is broadcast on the LAN and returned by getAddressData.
	 */
	private PeerDetails ourDetails;

	/**
	 * Runs on its own thread; its tasks only post runnables to the selector thread instead of
	 * touching state directly.
	 */
	private Timer timer = new Timer("Timer Tasks: Collaber Network");

	public boolean shutdown = false;
	public boolean boot_connected = false;

	private InetAddress publicAddress;

	private PacketChannel relayChannel;

	private boolean isIP6Enabled;
	private boolean isIP4Enabled;
	private Server self;
	/**
	 * Connection attempts started in the current pass, reset at the start of each
	 * processConnections and compared against NOTCPS; notcs adds up these counts across passes.
	 */
	private int notcps = 0;
	private int notcs = 0;
	private ArrayList<DatagramReceiver> datagramReceivers = new ArrayList<>();
	/**
	 * Starts at 0, so the first pass always broadcasts.
	 */
	private long lastMulticast;
	private InetSocketAddress address;
	private TimerTask timerTask;
	/**
	 * Static, so the factories are shared by every Server and replaced whenever start runs.
	 */
	private static ChannelFactory serverChannelFactory;
	private static ChannelFactory clientChannelFactory;
	private static final String KEYSTORE = "keystore.ks";
	private static final String KEYSTORE_PASSWORD = "password";
	static final int SIGNATURE_LENGTH = 256;
	/**
	 * With a limit of 1, processUnconnectedTransports starts at most one peer connection per pass;
	 * connectToRelays also stops after starting one relay.
	 */
	private static final int NOTCPS = 1;
	public static final int ENCRYPTION_KEY_LENGTH = 498;
	/**
	 * A contact's peer details are dropped once their tryCount goes past this value.
	 */
	private static final int MAX_TRIES = 5;
	/**
	 * 3 × 10000 = 30000 ms of silence on a waiting or handshaking endpoint before its channel is
	 * closed.
	 */
	private static final long WAIT_DELAY = PING_DELAY * 3;

	/**
	 * Only stores the bind address and identity; nothing is opened until start.
	 */
	public Server(InetSocketAddress bindAddr, CollaberIdentity network) {
		this.identity = network;
		address = bindAddr;
		self = this;
	}

	/**
	 * The order matters: ourDetails must exist before createUPNPMapping and the family checks read
	 * its list, and the timers start last so the first pass sees the receivers and flags already
	 * set.
	 */
	public void start() throws Exception {
		serverChannelFactory = new PlainChannelFactory();
		clientChannelFactory = new PlainChannelFactory();

		st = new SelectorThread();
		Acceptor acceptor = new Acceptor(address, st, this);
		// The port actually bound is what goes into ourDetails and becomes the local target of the
		// UPnP mappings.
		int port = acceptor.openServerSocket();

		// Create the list of local ip addresses which is to be used
		// later on when multicasting.
		ourDetails = new PeerDetails(identity.getID(), port, false);

		// UPnP may put an external address at the front of the list, so it runs before the family
		// checks that scan that list.
		createUPNPMapping(port);
		// check the ip families.

		// check ip6 is enabled.
		isIP4Enabled = haveIPv4Enabled();
		isIP6Enabled = haveIPv6Enabled();

		createMulticaseSockets();
		createTimers();
	}

	/**
	 * Starts one DatagramReceiver for each IPv4 address the local host name resolves to, and skips
	 * IPv6 addresses. Any exception ends the loop, but receivers already started stay in the list.
	 */
	private void createMulticaseSockets() {
		try {
			InetAddress local = InetAddress.getLocalHost();
			for (InetAddress address : InetAddress
					.getAllByName(local.getHostName())) {
				if (address instanceof Inet4Address) {
					DatagramReceiver dr = new DatagramReceiver(address, this);
					dr.start();
					datagramReceivers.add(dr);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}
	}

	/**
	 * For each of our addresses, this discovers gateways with a 5 s timeout and uses the first one
	 * found. It tries external ports from the current value of port up to 7749, each mapped to
	 * localPort on that address. port is shared across addresses and moved past each success. For
	 * example, with listening port 7700 the first address maps 7700 and the next address starts
	 * trying at 7701. When port is already 7750 or more, no mapping is tried.
	 */
	private void createUPNPMapping(int port) {
		int discoveryTimeout = 5000; // 5 secs to receive a response from
		// devices
		int localPort = port;
		// Iterates over an array copy because a successful mapping inserts into ourDetails.list
		// during the loop.
		for (InetSocketAddress addr : ourDetails.list
				.toArray(new InetSocketAddress[0])) {
			try {
				InternetGatewayDevice[] IGDs = InternetGatewayDevice
						.getDevices(discoveryTimeout);
				if (IGDs != null) {
					// let's use the first device found
					InternetGatewayDevice testIGD = IGDs[0];
					// now let's open the port
					String localHostIP = addr.getAddress().getHostAddress();
					for (; port < 7750; port++) {
						boolean mapped = testIGD
								.addPortMapping("Collaber", "TCP", null,
										port, localHostIP, localPort, 0);
						if (mapped) {
							LOG.info("Port " + port + " mapped to "
									+ localHostIP);
							// get the address assigned by the
							// ISP
							String str = testIGD.getExternalIPAddress();
							LOG.info("Our External IP Address Found to be :"
									+ str);
							if (str != null) {
								// Index 0 puts the external address ahead of the local ones, and
								// ip4count is raised to count it.
								ourDetails.list.add(0, new InetSocketAddress(
										str, port));
								ourDetails.ip4count++;
							}
							port++;
							break;
						} else {
							LOG.info("Unable to map " + port + " at "
									+ localHostIP);
						}
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				LOG.error("Exception", ex);
			} catch (UPNPResponseException respEx) {
				respEx.printStackTrace();
				LOG.error("Exception", respEx);
			}
		}

	}

	/**
	 * True as soon as any address in ourDetails.list is IPv6; false for an empty list.
	 */
	public boolean haveIPv6Enabled() {
		for (InetSocketAddress addr : ourDetails.list) {
			if (addr.getAddress() instanceof Inet6Address) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True as soon as any address in ourDetails.list is IPv4; false for an empty list.
	 */
	public boolean haveIPv4Enabled() {
		for (InetSocketAddress addr : ourDetails.list) {
			if (addr.getAddress() instanceof Inet4Address) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both tasks only post to the selector thread, so the work runs there and not on the timer
	 * thread. The first runs the connection pass every 100 ms after a 100 ms delay. The second
	 * pushes PacketChannel's in and out counters into the identity's speed once a second.
	 */
	private void createTimers() {
		timerTask = new TimerTask() {
			public void run() {
				st.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							// Catching here keeps a failure in one pass from propagating into the
							// selector thread; the next tick runs a fresh pass.
							processConnections();
						} catch (Exception e) {
							e.printStackTrace();
							LOG.error("Exception", e);
						}
					}
				});

			}
		};
		timer.schedule(timerTask, 100, DELAY_CYCLE);

		// start the timer now.
		timerTask = new TimerTask() {
			public void run() {
				st.invokeLater(new Runnable() {
					@Override
					public void run() {
						identity
								.setSpeed(PacketChannel.getIn(),
										PacketChannel.getOut());
					}
				});
			}
		};

		timer.schedule(timerTask, 1000, 1000);
	}

	/**
	 * notcps is reset first so each pass gets its own connection budget. Relays are handled before
	 * peers, and status requests go out before queued traffic is moved.
	 */
	private void processConnections() {
		notcps = 0;
		connectToRelays();
		getPeerDetailsOfContacts();
		processUnconnectedTransports();
		sendMulticast();
		keepPeerTransportsAlive();
		notcs += notcps;
	}

	/**
	 * Each idle relay that is not waiting and has queued status requests sends one GET_PEER_STATUS
	 * batch and then waits; processPeerStatus handles the reply.
	 */
	private void getPeerDetailsOfContacts() {
		for (RelayTransport rt : identity.getRelayTransports()) {
			if (rt.getStatus() == Endpoint.IDLE
					&& !rt.waitingForAcc) {
				if (!rt.haveStatusRequests()) {
					continue;
				}
				String[] ids = rt.getNextStatusRequests();
				rt.waitForAcc();
				rt.lastSent = PacketUtils.GET_PEER_STATUS;
				LOG.info("Asking for STATUS of " + Arrays.toString(ids));
				rt.channel.sendPacket(PacketUtils.makeGetStatus(ids));
			}
		}
	}

	/**
	 * For each idle contact, one step is taken in this priority: close it if the wait has timed
	 * out, else send a quick, else start the next message, else ping. A contact in CONNECTED,
	 * which is mid-handshake, is only checked for timeout, unless it is streaming a packet. Relays
	 * then follow the same order, except that group messages send space details before their
	 * header.
	 */
	private void keepPeerTransportsAlive() {
		IContact[] pts = identity.getKnownContacts();
		for (IContact cona : pts) {
			CollaberContact con = (CollaberContact) cona;
			if (con.getStatus() == Endpoint.IDLE) {
				if (con.waitingForAcc) {
					// The timeout is measured from the last time anything arrived on the channel,
					// not from when the wait began.
					if (isTimeOut(con)) {
						LOG.info("We have been waiting for long time...closing connection to: "
								+ con);
						con.channel.close();
						con.stopWaiting();
						// peerDisconnected puts the unsent message back and moves the contact's
						// whole queue to its relay.
						peerDisconnected(con.channel);
					}
					continue;
				}

				if (con.haveQuicksToSend()) {
					sendQuicks(con);
					continue;
				}

				if (con.hasMoreToSend()) {
					// send the next message.
					String id1 = identity.getID();
					String id2 = con.getID();
					// Only the side with the greater id sends headers directly;
					// the other side asks for permission first.
					if (id1.compareTo(id2) > 0) {
						FileMessage msg = con.next();
						// A message that no longer needs sending or is deleted gets no header and
						// no wait, so the next pass takes the following message.
						if (msg.haveToSend(con) && !msg.isDeleted()) {
							LOG.info("Sending Msg HEADER :" + msg);
							con.waitForAcc();
							con.lastSent = PacketUtils.HEADER;
							con.channel.sendPacket(PacketUtils.makeHeader(msg));
						} else {
							LOG.error("Message Already Deleted Or Sent:" + msg);
						}
					} else {
						// The side with the smaller id asks first; the reply CAN_SEND_RESP makes
						// processCanSendResp send the header. For example, with ids "b" and "a",
						// "b".compareTo("a") > 0, so "b" sends headers directly and "a" sends
						// CAN_SEND.
						con.waitForAcc();
						con.lastSent = PacketUtils.CAN_SEND;
						con.channel.sendPacket(PacketUtils.makeCanSend());
					}
				} else {
					// if does not have any messages to send then we have ping
					// the other end.
					if (isPingTime(con) && !con.channel.isIncomming) {
						con.waitForAcc();
						con.lastSent = PacketUtils.PING;
						con.channel.sendPacket(PacketUtils.makePing());
					}

				}
			} else if (con.getStatus() == Endpoint.CONNECTED) {
				// if it has been long time tried to connect...close it and
				// setstate to disconnected.
				if (con.sendingPacket) {
					// While a packet is being streamed, no timeout is applied.
					continue;
				}
				if (isTimeOut(con)) {
					LOG.info("We have been waiting for long time...closing connection to: "
							+ con);
					con.channel.close();
					con.stopWaiting();
					peerDisconnected(con.channel);
				}
			}
		}
		RelayTransport[] transports = identity.getRelayTransports();
		for (RelayTransport rt : transports) {
			if (rt.getStatus() == Endpoint.IDLE) {
				if (rt.waitingForAcc) {
					if (isTimeOut(rt)) {
						rt.channel.close();
						rt.stopWaiting();
						relayDisconnected(rt.channel);
					}
					continue;
				}

				if (rt.haveQuicksToSend()) {
					sendQuicks(rt);
					continue;
				}

				if (rt.hasMoreToSend()) {
					FileMessage msg = rt.next();
					if (!msg.isDeleted()) {
						if (msg.isGroup()) {
							ISpace sp = identity.getSpace(msg.dest);
							// When the space no longer exists the message is deleted and the
							// method returns, so relays later in the array wait for the next pass.
							if (sp == null) {
								identity.diskManager.delete(msg);
								return;
							}
							// Group messages first send the space details; SPACE_DETAILS_RESP then
							// makes processSpaceCreated send the header.
							rt.lastSent = PacketUtils.SPACE_DETAILS;
							rt.waitForAcc();
							rt.channel.sendPacket(PacketUtils
									.makeSpaceDetails(sp));
						} else {
							LOG.info("Sending Msg HEADER :" + msg);
							rt.waitForAcc();
							rt.lastSent = PacketUtils.HEADER;
							rt.channel.sendPacket(PacketUtils.makeHeader(msg));
						}
					} else {
						LOG.error("Message Already Deleted: " + msg);
					}
				} else {
					// if does not have any messages to send then we have ping
					// the other end.
					if (isPingTime(rt)) {
						rt.lastSent = PacketUtils.PING;
						rt.waitForAcc();
						rt.channel.sendPacket(PacketUtils.makePing());
					}
				}
			}
		}

	}

	/**
	 * Sends one quick per call; each QUICK_ACC in processQuickAcc sends the next until the
	 * endpoint's quick queue is empty.
	 */
	private void sendQuicks(Endpoint ep) {
		ep.waitForAcc();
		ep.lastSent = PacketUtils.QUICK;
		ep.channel.sendPacket(PacketUtils.makeQuick(ep.nextQuick(),
				identity.getID()));

	}

	private boolean isPingTime(Endpoint con) {
		// Example: lastReceived 1000 and now 11001 gives 1000 + 10000 < 11001, so it is time to
		// ping.
		if (con.channel.lastReceived + PING_DELAY < System.currentTimeMillis()) {
			return true;
		}
		return false;
	}

	private boolean isTimeOut(Endpoint con) {
		// Same test as isPingTime but with the 30 s WAIT_DELAY.
		if ((con.channel.lastReceived + WAIT_DELAY) < System
				.currentTimeMillis()) {
			return true;
		}
		return false;
	}

	private void sendMulticast() {
		// The same packet built from ourDetails goes out through every IPv4 receiver.
		if ((lastMulticast + MULTICAST_DELAY) < System.currentTimeMillis()) {
			lastMulticast = System.currentTimeMillis();
			for (DatagramReceiver dr : datagramReceivers) {
				dr.send(PacketUtils.makeLanBroadcast(ourDetails));
			}
		}
	}

	// Find out unconnected contacts/relays and then connect if we have any
	// details about those contacts/relays
	private void processUnconnectedTransports() {
		// No more than predefined number of transports can have there
		// connections in CONNECTING links.
		if (notcps >= NOTCPS) {
			return;
		}
		// A contact qualifies only if it is not ourselves, is NOT_CONNECTED or CONNECTING, and has
		// peer details with addresses that are ready and under the retry limit. Details with no
		// addresses or too many tries are cleared, so the contact waits for fresh details;
		// processLanBroadcast only supplies them when getPeerDetails is null.
		IContact[] pts = identity.getKnownContacts();
		for (IContact cona : pts) {
			CollaberContact con = (CollaberContact) cona;
			// skip myselft
			if (con == identity.getContact()) {
				continue;
			}
			if (con.queue.size() < 0 && con.getType() == 0) {
				continue;
			}
			if (notcps >= NOTCPS) {
				break;
			}
			int status = con.getStatus();

			if (status != Endpoint.NOT_CONNECTED
					&& status != Endpoint.CONNECTING) {
				continue;
			}

			PeerDetails pd = con.getPeerDetails();
			if (pd == null) {
				continue;
			}

			// No addresses are left to try, so the details are dropped.
			if (pd.count() == 0) {
				con.details = null;
				continue;
			}

			if (!pd.readyForConnection()) {
				continue;
			}

			if (pd.tryCount > MAX_TRIES) {
				con.details = null;
				continue;
			}

			// Now try to connect.
			InetSocketAddress inetsock = pd.getNextAddress();
			notcps++;
			con.setStatus(Endpoint.CONNECTING);
			LOG.info("Connecting to peer: " + con.getName() + " at "
					+ inetsock.toString());
			new Connector(st, inetsock, this, con, Connector.PEER);
			pd.tryCount++;
		}
	}

	// -------------Acceptor Callback Functions --------------
	@Override
	public void socketConnected(Acceptor acceptor, SocketChannel sc) {
		// Incoming channels start with no attachment and type UNKNOWN; processHelloOwn attaches
		// the contact and sets the type to PEER once the handshake checks out.
		try {
			// Both socket buffers are set to 2048 bytes.
			sc.socket().setReceiveBufferSize(2048);
			sc.socket().setSendBufferSize(2048);
			// After connection establishment, a new Socket Channel is
			// returned, then that is passed to packet/message channel.
			@SuppressWarnings("unused")
			PacketChannel pc = new PacketChannel(sc, serverChannelFactory, st,
					null, this, PacketChannel.UNKNOWN);
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}
	}

	@Override
	public void socketError(Acceptor acceptor, Exception ex) {
	}

	// -------------------------------------------------------
	// ---------- PacketChannelListener callbacks ------------
	// -------------------------------------------------------
	@Override
	public void packetArrived(PacketChannel pc, ByteBuffer pckt, boolean fresh) {
		try {
			// A fresh packet starts with a one-byte type and an int length, followed by the body.
			// A non-fresh packet is more data for the file message being received on that
			// endpoint.
			if (fresh) {
				Object ep = pc.getAttachment();
				byte type = pckt.get();
				@SuppressWarnings("unused")
				int length = pckt.getInt();
				// Each handler is responsible for the channel's next step, either a sendPacket or
				// a resumeReading; an unknown type skips the switch and resumes reading.
				switch (type) {
					// ------- Protocol Constants -------------
					case PacketUtils.HELLO_OWN :
						LOG.info("Identified as 'HELLO_OWN' From: " + ep);
						processHelloOwn(pc, pckt);
						return;
					case PacketUtils.HELLO_OWN_RESP :
						LOG.info("Identified as 'HELLO_OWN_RESP' From: " + ep);
						processHelloOwnResp(pc, pckt);
						return;
					case PacketUtils.CAN_SEND :
						LOG.info("Identified as 'CAN_SEND' From: " + ep);
						processCanSend(pc, pckt);
						return;
					case PacketUtils.CAN_SEND_RESP :
						LOG.info("Identified as 'CAN_SEND_RESP' From: " + ep);
						processCanSendResp(pc, pckt);
						return;
					case PacketUtils.HEADER :
						LOG.info("Identified as 'HEADER' From: " + ep);
						processHeader(pc, pckt);
						return;
					case PacketUtils.PACKET :
						LOG.info("Identified as 'PACKET' From: " + ep);
						processPacket(pc, pckt);
						return;
					case PacketUtils.ACC :
						LOG.info("Identified as 'ACC' From: " + ep);
						processAcc(pc, pckt);
						return;
					case PacketUtils.HELLO_RESP :
						LOG.info("Identified as 'HELLO_RELAY_RESP' From: " + ep);
						processHelloRelayResp(pc, pckt);
						return;
					// Ping and pong are dispatched without logging, since they recur every 10 s
					// per endpoint.
					case PacketUtils.PING_RESP :
						processPong(pc, pckt);
						return;
					case PacketUtils.PING :
						processPing(pc);
						return;
					case PacketUtils.NO_CLIENT_FOUND :
						LOG.info("Identified as 'NO_CLIENT_FOUND' From: " + ep);
						processNoClientFound(pc, pckt);
						return;
					case PacketUtils.INVALID_SIGNATURE :
						LOG.info("Identified as 'VALIDATION_FAILED' From: "
								+ ep);
						processValidationFailed(pc, pckt);
						return;
					case PacketUtils.REGISTER_RESP :
						LOG.info("Identified as 'REGISTER_RESP' From: " + ep);
						processRegResp(pc, pckt);
						return;
					case PacketUtils.STATUS_RESP :
						LOG.info("Identified as 'STATUS_RESP' From: " + ep);
						processPeerStatus(pc, pckt);
						return;
					case PacketUtils.NO_MORE_MSGS :
						LOG.info("Identified as 'NO_MORE_MSGS' From: " + ep);
						processNoMoreMessages(pc, pckt);
						return;
					case PacketUtils.SPACE_DETAILS_RESP :
						LOG.info("Identified as 'SPACE_DETAILS_RESP' From: "
								+ ep);
						processSpaceCreated(pc, pckt);
						return;
					case PacketUtils.NO_SUCH_SPACE :
						LOG.info("Identified as 'NO_SUCH_SPACE' From: " + ep);
						processNoSuchSpace(pc, pckt);
						return;
					case PacketUtils.ACCOUNT_STATUS :
						LOG.info("Identified as 'ACCOUNT_STATUS' From: " + ep);
						processAccountStatus(pc, pckt);
						return;
					case PacketUtils.QUICK :
						LOG.info("Identified as 'QUICK' From: " + ep);
						processQuick(pc, pckt);
						return;
					case PacketUtils.QUICK_ACC :
						LOG.info("Identified as 'QUICK_ACC' From: " + ep);
						processQuickAcc(pc, pckt);
						return;

				}
				// Since we have an unknown packet, we need to start
				// reading next
				// transmission.
				pc.resumeReading();
			} else {
				// Packets follow up
				Endpoint ep = (Endpoint) pc.getAttachment();
				// A continuation on a channel with no endpoint attached cannot be matched to a
				// message, so the channel is closed.
				if (ep == null) {
					// It has been closed. we do not know that.
					pc.close();
					return;
				}

				FileMessage msg = ep.incommingMsg;
				// Once processPacket reports the current packet complete, the ACK asks for the
				// next missing packet index. Relays get the lowest clear bit, giving sequential
				// order; peers get a random clear bit.
				if (msg.processPacket(pckt, ep)) {
					// This means the file was transferred completly and
					// successfully
					// We need to send an acc back
					int index = 0;
					if (ep instanceof RelayTransport) {
						index = msg.ourStatus.nextClearBit();
					} else {
						index = msg.ourStatus.nextRandomClearBit();
					}
					ByteBuffer reply = PacketUtils.makeAcc(index,
							ep.haveHighPriorityMessages(msg));
					ep.waitForAcc();
					ep.lastSent = PacketUtils.ACC;
					pc.sendPacket(reply);
				} else {
					// This means we have not received whole
					// file yet. so read next packet.
					pc.resumeReading();
				}
			}
		} catch (Exception e) {
			// Any failure while handling a packet closes the channel and runs the same disconnect
			// handling as a socket error.
			e.printStackTrace();
			LOG.error("Exception", e);
			pc.close();
			LOG.info("Closing Packet Channel. Because of exception");
			socketException(pc, e);
		}
	}

	/**
	 * Each QUICK_ACC clears the wait and either sends the next quick or goes back to reading.
	 */
	private void processQuickAcc(PacketChannel pc, ByteBuffer pckt)
			throws IOException {
		Endpoint ep = (Endpoint) pc.getAttachment();
		if (ep == null) {
			pc.close();
			return;
		}
		ep.stopWaiting();
		if (ep.haveQuicksToSend()) {
			sendQuicks(ep);
		} else {
			pc.resumeReading();
		}
	}

	/**
	 * The body holds a 40-byte field that is skipped, the sender's 40-byte contact id, and then
	 * the quick payload. If the sender is not a known contact, nothing more is done. The
	 * acknowledgement is sent without marking the endpoint as waiting.
	 */
	private void processQuick(PacketChannel pc, ByteBuffer pckt)
			throws IOException {
		Endpoint ep = (Endpoint) pc.getAttachment();
		if (ep == null) {
			pc.close();
			return;
		}
		byte[] buff = new byte[40];
		// Lets skip union id
		pckt.get(buff);

		// 2. Read the contact id of sender.
		pckt.get(buff);
		// Ids are decoded from the fixed 40-byte field with the platform default charset.
		String from = new String(buff);
		CollaberContact con = identity.getContact(from);
		if (con == null) {
			return;
		}

		identity.getQuickManager().processQuick(con, pckt);

		pc.sendPacket(PacketUtils.makeQuickAcc());
	}

	/**
	 * The relay's account status ends the session: the status is stored under the relay's name,
	 * and the relay is closed and handled as disconnected.
	 */
	private void processAccountStatus(PacketChannel pc, ByteBuffer pckt)
			throws IOException {
		RelayTransport rt = (RelayTransport) pc.getAttachment();
		int status = pckt.getInt();
		rt.stopWaiting();
		pc.close();
		identity.updateRelayStatus(rt.name, status);
		relayDisconnected(pc);
	}

	/**
	 * The 40-byte id names either a contact or a space. For a contact, the relay drops it and the
	 * relay's current out message is queued on that contact. For a space, this is done for every
	 * member. The relay's out message is then cleared.
	 */
	private void processNoClientFound(PacketChannel pc, ByteBuffer pckt)
			throws IOException {
		RelayTransport rt = (RelayTransport) pc.getAttachment();
		byte[] buff = new byte[40];
		// Now we should have the id of the contact or space.
		pckt.get(buff);
		String id = new String(buff);
		CollaberContact con = identity.getContact(id);
		if (con == null) {
			ISpace sp = identity.getSpace(id);
			for (IMember mem : sp.getMembers()) {
				con = (CollaberContact) mem.getContact();
				rt.removeContact(con);
				con.enque(rt.outMessage);
			}
			rt.outMessage = null;
		} else {
			rt.removeContact(con);
			con.enque(rt.outMessage);
			rt.outMessage = null;
		}
		rt.stopWaiting();
		pc.resumeReading();
	}

	/**
	 * The relay now knows the space, so the header of the group message held in outMessage
	 * follows.
	 */
	private void processSpaceCreated(PacketChannel pc, ByteBuffer pckt) {
		RelayTransport rt = (RelayTransport) pc.getAttachment();
		FileMessage msg = rt.outMessage;
		LOG.info("Sending Msg HEADER :" + msg);
		rt.lastSent = PacketUtils.HEADER;
		rt.channel.sendPacket(PacketUtils.makeHeader(msg));
	}

	/**
	 * The relay does not know the 40-byte space id, so the space's details are sent again.
	 */
	private void processNoSuchSpace(PacketChannel pc, ByteBuffer pckt) {
		RelayTransport rt = (RelayTransport) pc.getAttachment();
		byte[] buff = new byte[40];
		pckt.get(buff);
		String id = new String(buff);
		ISpace sp = identity.getSpace(id);
		rt.lastSent = 104;
		rt.channel.sendPacket(PacketUtils.makeSpaceDetails(sp));
	}

	/**
	 * The peer granted permission: send the next header, or tell it there is nothing more and set
	 * the contact back to IDLE.
	 */
	private void processCanSendResp(PacketChannel pc, ByteBuffer pckt) {
		// ChannelCallBack called for 'CAN_SEND_RESP'.
		CollaberContact con = (CollaberContact) pc.getAttachment();
		if (con.hasMoreToSend()) {
			FileMessage msg = con.next();
			LOG.info("Sending Msg HEADER :" + msg);
			con.waitForAcc();
			con.lastSent = PacketUtils.HEADER;
			con.channel.sendPacket(PacketUtils.makeHeader(msg));
		} else {
			con.setStatus(Endpoint.IDLE);
			con.lastSent = PacketUtils.NO_MORE_MSGS;
			pc.sendPacket(PacketUtils.makeNoMoreMsgs());
		}
	}

	/**
	 * If we already sent a HEADER and are waiting for its ACK, the request is dropped and reading
	 * resumes, because that ACK drives the exchange. Otherwise permission is granted and we wait
	 * for the header.
	 */
	private void processCanSend(PacketChannel pc, ByteBuffer pckt)
			throws IOException {
		Endpoint ep = (Endpoint) pc.getAttachment();
		if (ep.waitingForAcc && ep.lastSent == PacketUtils.HEADER) {
			pc.resumeReading();
		} else {
			ep.waitForAcc();
			ep.lastSent = PacketUtils.CAN_SEND_RESP;
			ep.channel.sendPacket(PacketUtils.makeCanSendResp());
		}
	}

	/**
	 * Registration succeeded: the identity is marked as relay-connected and a status request is
	 * queued for every contact of this relay; getPeerDetailsOfContacts sends them on later passes.
	 */
	private void processRegResp(PacketChannel pc, ByteBuffer pckt)
			throws IOException {
		RelayTransport ep = (RelayTransport) pc.getAttachment();
		// We have been registered
		ep.stopWaiting();
		pc.resumeReading();
		identity.setRelayConnection(true);
		for (CollaberContact con : ep.getContacts()) {
			ep.requestStatus(con);
		}
	}

	/**
	 * The other side has nothing more to send, so the wait ends and reading resumes.
	 */
	private void processNoMoreMessages(PacketChannel pc, ByteBuffer pckt)
			throws IOException {
		Endpoint ep = (Endpoint) pc.getAttachment();
		ep.stopWaiting();
		pc.resumeReading();
	}

	/**
	 * The body is an int packet index and an optional byte, where 1 asks us to stop sending. Index
	 * -1 means the receiver holds the whole message, which processHeader also sends for messages
	 * it already processed. Any other index is checked in this order: a direct link to the
	 * destination, a stop request, a higher-priority message, and finally the requested packet.
	 * Falling through leads to GET_MESSAGES, the next header, or NO_MORE_MSGS.
	 */
	private void processAcc(PacketChannel pc, ByteBuffer pckt)
			throws IOException {
		// ChannelCallBack called for 'ACC_PKT'.
		Endpoint ep = (Endpoint) pc.getAttachment();
		// we no longer waiting. it has been received.
		ep.stopWaiting();
		FileMessage msg = ep.outMessage;

		int index = pckt.getInt();
		boolean stopSending = false;
		if (pckt.hasRemaining()) {
			stopSending = pckt.get() == 1;
		}
		if (!msg.isDeleted()) {

			// The message is complete at this endpoint; its file is removed only once the identity
			// is no longer processing it.
			if (index == -1) {
				msg.processAcc(ep);
				LOG.info("Msg Sent " + msg + " to " + ep);
				// remove the file & delete the file sent on relay.
				if (!identity.isProcessing(msg)) {
					// Body has been processed. Lets delete it from our DB.
					msg.checkAndDelete();
				}
			} else {

				// When a one-to-one message on a relay can now reach its destination directly, it
				// moves to the contact's queue and the relay exchange is ended.
				if (ep instanceof RelayTransport && !msg.isGroup()) {
					RelayTransport rt = (RelayTransport) ep;
					CollaberContact con = identity.getContact(msg.dest);
					if (con.isOnDirect()) {
						rt.outMessage = null;
						con.enque(msg);
						ep.setStatus(Endpoint.IDLE);
						ep.lastSent = PacketUtils.NO_MORE_MSGS;

						pc.sendPacket(PacketUtils.makeNoMoreMsgs());
						return;
					}
				}

				// The message goes back on the queue, so it resumes later from the receiver's next
				// ACK.
				if (stopSending) {
					ep.pushBack(msg);
					// we should have processed all the packets we can
					// process. so lets pause next transfers.
					LOG.info("Sending GET_MESSAGES To " + ep);
					ep.waitForAcc();
					ep.lastSent = PacketUtils.GET_MESSAGES;
					pc.sendPacket(PacketUtils.makeGetMessages());
					return;
				}

				// The current message is pushed back and the higher-priority one is started with
				// its header.
				if (ep.haveHighPriorityMessages(msg)) {
					FileMessage newMsg = ep.next();
					ep.pushBack(msg);
					msg = newMsg;

					LOG.info("Sending Msg HEADER :" + msg);
					ep.waitForAcc();
					ep.lastSent = PacketUtils.HEADER;
					pc.sendPacket(PacketUtils.makeHeader(msg));
					return;
				}

				// Send the Requested Packet
				if (msg.ourStatus.get(index)) {
					LOG.info("Sending Pckt " + index + " in " + msg + " to "
							+ ep);
					ByteBuffer next = msg.getPacket(ep, index);
					ep.waitForAcc();
					ep.lastSent = PacketUtils.PACKET;
					pc.sendPacket(next);
					return;
				}

			}
		}

		if (stopSending) {
			// we should have processed all the packets we can
			// process. so lets pause next transfers.
			LOG.info("Sending GET_MESSAGES To " + ep);
			ep.waitForAcc();
			ep.lastSent = PacketUtils.GET_MESSAGES;
			pc.sendPacket(PacketUtils.makeGetMessages());
		} else if (ep.hasMoreToSend()) {
			// No file is ready. so we send a new header.
			msg = ep.next();
			LOG.info("Sending Msg HEADER :" + msg);
			ep.waitForAcc();
			ep.lastSent = 105;
			pc.sendPacket(PacketUtils.makeHeader(msg));
		} else {
			ep.setStatus(Endpoint.IDLE);
			ep.lastSent = PacketUtils.NO_MORE_MSGS;
			pc.sendPacket(PacketUtils.makeNoMoreMsgs());
		}
	}

	/**
	 * A PACKET body starts with an int split index, unlike the untyped continuation path in
	 * packetArrived. When that packet is complete, the next missing index is requested with the
	 * same relay-sequential or peer-random choice.
	 */
	private void processPacket(PacketChannel pc, ByteBuffer pckt)
			throws IOException {
		int splitIndex = pckt.getInt();
		FileMessage msg = null;
		Endpoint ep = (Endpoint) pc.getAttachment();
		msg = ep.incommingMsg;

		LOG.info("Receiving Packet " + splitIndex + " of msg:" + msg
				+ " from " + ep);
		if (msg.processPacket(splitIndex, pckt, ep)) {
			// This means the file was transferred completely
			// We need to send an acc back
			int index = 0;
			if (ep instanceof RelayTransport) {
				index = msg.ourStatus.nextClearBit();
			} else {
				index = msg.ourStatus.nextRandomClearBit();
			}

			pckt = PacketUtils.makeAcc(index, ep.haveHighPriorityMessages(msg));
			ep.lastSent = PacketUtils.ACC;
			pc.sendPacket(pckt);
		} else {
			// This means we have not received whole
			// file yet. so read next packet.
			pc.resumeReading();
		}
	}

	/**
	 * A header for a message we did not send and have not processed creates the message or reuses
	 * the stored one, and the reply asks for its lowest missing packet. Our own or already
	 * processed messages get ACK -1, so the sender treats them as delivered.
	 */
	private void processHeader(PacketChannel pc, ByteBuffer pckt)
			throws IOException {
		MessageHeader header = new MessageHeader(pckt);
		Endpoint ep = (Endpoint) pc.getAttachment();
		ep.stopWaiting();
		if (!header.from.equals(identity.getID())
				&& !identity.diskManager.isProcessed(header.id)) {
			FileMessage msg = null;
			msg = identity.diskManager.getMessage(header);
			if (msg == null) {
				msg = identity.diskManager.createMessage(header, ep);
			} else if (ep instanceof CollaberContact) {
				if (msg.isGroup()) {
					CollaberContact con = (CollaberContact) ep;
					// For a group message that arrives again from a contact, that contact's bit is
					// set in the message's status.
					msg.status.set(msg.getIndex(con.getID()));
				}
			}
			ep.incommingMsg = msg;

			ep.waitForAcc();
			ep.lastSent = PacketUtils.ACC;
			pc.sendPacket(PacketUtils.makeAcc(msg.ourStatus.nextClearBit(),
					ep.haveHighPriorityMessages(msg)));
		} else {
			LOG.info("We alredy Processed this msg: " + header.id);
			ep.waitForAcc();
			ep.lastSent = PacketUtils.ACC;
			pc.sendPacket(PacketUtils.makeAcc(-1, false));
		}
	}

	/**
	 * The body is a series of records, each a 40-byte contact id and a flag byte; a positive flag
	 * means proceeStatus reads the rest of that record. The loop stops when fewer than 40 bytes
	 * remain, and GET_MESSAGES is then sent.
	 */
	private void processPeerStatus(PacketChannel pc, ByteBuffer pckt)
			throws IOException {
		RelayTransport rt = (RelayTransport) pc.getAttachment();
		rt.stopWaiting();

		byte[] buff = new byte[40];
		while (pckt.remaining() >= 40) {
			pckt.get(buff);

			String contact = new String(buff);
			if (pckt.get() > 0) {
				rt.proceeStatus(contact, pckt);
			}

		}
		// We need to send get messages now
		rt.waitForAcc();
		rt.lastSent = PacketUtils.GET_MESSAGES;
		pc.sendPacket(PacketUtils.makeGetMessages());
	}

	/**
	 * The body is a byte saying whether messages are waiting, then two lists, each an int count
	 * followed by 40-byte ids. The first list is contacts available on the relay, which also join
	 * the request queue once each; the second is contacts not available. When GET_MESSAGES is
	 * sent, reading still resumes at the end.
	 */
	private void processPong(PacketChannel pc, ByteBuffer pckt)
			throws IOException {
		Endpoint ep = (Endpoint) pc.getAttachment();
		boolean haveMsgs = pckt.get() > 0;
		ep.stopWaiting();
		if (haveMsgs) {
			// lets ask for the pending messages.
			ep.waitForAcc();
			ep.lastSent = PacketUtils.GET_MESSAGES;
			pc.sendPacket(PacketUtils.makeGetMessages());
		}

		int count = pckt.getInt();
		byte[] buff = new byte[40];
		for (int x = 0; x < count; x++) {
			pckt.get(buff);
			String id = new String(buff);
			if (!((RelayTransport) ep).requestQueue.contains(id)) {
				((RelayTransport) ep).requestQueue.add(id);
			}
			identity.getContact(id).setStatus(CollaberContact.AVAILABLE_ON_RELAY);
		}

		count = pckt.getInt();
		for (int x = 0; x < count; x++) {
			pckt.get(buff);
			String id = new String(buff);
			identity.getContact(id).setStatus(CollaberContact.NOTAVAILABLE_ON_RELAY);
		}
		pc.resumeReading();
	}

	/**
	 * Only the channel is closed; no disconnect handling runs here.
	 */
	private void processValidationFailed(PacketChannel pc, ByteBuffer pckt) {
		pc.close();
		// Probably we should set somethings and mark us Unregistered.
		LOG.info("Closing Packet Channel. Because Validation Failed");
	}

	/**
	 * A pong is sent only when the endpoint is IDLE; a channel with no attachment has not shaken
	 * hands and is closed.
	 */
	private void processPing(PacketChannel pc) {
		Endpoint pt = (Endpoint) pc.getAttachment();
		if (pt != null) {
			int status = pt.getStatus();
			if (status == Endpoint.IDLE) {
				pt.lastSent = PacketUtils.PING_RESP;
				pc.sendPacket(PacketUtils.makePong());
			}
		} else {
			// I got a ping without handshake. I must close it.
			pc.close();
			LOG.info("Closing Packet Channel. Because Transport is null at processPing");
		}

	}

	/**
	 * The body is a 2-byte name length, the name, and a 256-byte signature. The relay moves to
	 * IDLE only if authenticate accepts them; otherwise it is closed and set to NOT_CONNECTED.
	 */
	private void processHelloRelayResp(PacketChannel pc, ByteBuffer pckt)
			throws IOException {
		RelayTransport rt = (RelayTransport) pc.getAttachment();
		assert rt != null : "Peer Transport should now be null";

		rt.stopWaiting();

		short len = pckt.getShort();
		byte[] buff = new byte[len];
		pckt.get(buff);
		String name = new String(buff);
		byte[] sign = new byte[SIGNATURE_LENGTH];
		pckt.get(sign);
		if (!rt.authenticate(name, sign)) {
			// authentication failed.
			pc.close();
			rt.setStatus(Endpoint.NOT_CONNECTED);
		} else {
			rt.setStatus(Endpoint.IDLE);
			pc.resumeReading();
		}
	}

	/**
	 * Completes a handshake we started: the body is the peer's 40-byte id and a 256-byte
	 * signature. On a valid signature the contact becomes IDLE, and messages its relay held for it
	 * are shifted to the direct link.
	 */
	private void processHelloOwnResp(PacketChannel pc, ByteBuffer pckt)
			throws IOException {
		CollaberContact con = (CollaberContact) pc.getAttachment();
		if (con == null) {
			pc.close();
			LOG.info("Closing Packet Channel. as transport is null at processHelloOwnResp");
			return;
		}

		con.stopWaiting();

		byte[] buff = new byte[40];
		pckt.get(buff);
		String div = new String(buff);
		assert div.equals(con.getID());

		buff = new byte[SIGNATURE_LENGTH];
		pckt.get(buff);

		if (con.validateSignature(buff)) {
			con.setStatus(Endpoint.IDLE);
			RelayTransport rt = con.getRelay();
			rt.shiftMessages(con);
			pc.resumeReading();
		} else {
			pc.close();
		}
	}

	/**
	 * Handles a handshake started by the other side. The body is an int size with serialized
	 * ContactDetails, a 40-byte transport name that is read and not used, a 256-byte signature,
	 * and then the peer's addresses. An unknown sender gets a new contact built from the details.
	 * The signature decides whether the link is kept.
	 */
	private void processHelloOwn(PacketChannel pc, ByteBuffer pckt)
			throws Exception {
		int size = pckt.getInt();
		byte[] data = new byte[size];
		pckt.get(data);

		// Deserialization goes through the class check below, so classes outside the permitted
		// names abort readObject.
		ObjectInputStream in = createContactDetailsStream(data);
		ContactDetails details = (ContactDetails) in.readObject();
		CollaberContact contact = identity.getContact(details.contactId);
		if (contact == null) {
			contact = identity.createContact(details);
		}

		int status = contact.getStatus();
		// Resolves two links to the same contact. An existing incoming link is dropped in favour
		// of this one. An existing outgoing link is kept when our id is greater and this one is
		// closed; otherwise this one is kept and we stop waiting on ours. Example: we are "b" and
		// the contact is "a", so our outgoing link stays.
		if (status == Endpoint.CONNECTED
				|| status == Endpoint.IDLE) {
			// If we already have connected or connecting to it.
			// then close this connection.
			boolean isIncommingAlready = contact.channel != null
					&& contact.channel.isIncomming;
			if (isIncommingAlready) {
				peerDisconnected(contact.channel);
			} else {
				// We are connecting to this guy.
				String id1 = identity.getID();
				String id2 = contact.getID();

				if (id1.compareTo(id2) > 0) {
					// We are connecting to his. so we close this incoming
					// connection
					LOG.info("Closing Connection to "
							+ contact
							+ " as we have alredy connected to it");
					pc.close();
					return;
				} else {
					contact.stopWaiting();
				}
			}
		}

		// Now read the transport name.
		data = new byte[40];
		pckt.get(data);

		// And then his signature bytes.
		data = new byte[SIGNATURE_LENGTH];
		pckt.get(data);

		// On success the channel becomes this contact's PEER channel, queued relay messages move
		// to it, and HELLO_OWN_RESP goes out.
		if (contact.validateSignature(data)) {
			// Now lets get his inteface addresses.
			contact.processAddress(pckt);

			contact.setStatus(Endpoint.IDLE);
			pc.setAttachment(contact);
			contact.channel = pc;

			pc.type = PacketChannel.PEER;
			contact.lastSent = PacketUtils.HELLO_OWN_RESP;
			RelayTransport rt = contact.getRelay();
			rt.shiftMessages(contact);

			pc.sendPacket(PacketUtils.makeHelloOwnResp(identity));
		} else {
			pc.close();
		}
	}

	/**
	 * Every class descriptor and every proxy interface name is checked before it is resolved.
	 */
	private static ObjectInputStream createContactDetailsStream(byte[] data)
			throws IOException {
		return new ObjectInputStream(new ByteArrayInputStream(data)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				checkContactDetailsClass(desc.getName());
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces)
					throws IOException, ClassNotFoundException {
				for (String name : interfaces) {
					checkContactDetailsClass(name);
				}
				return super.resolveProxyClass(interfaces);
			}
		};
	}

	/**
	 * Array prefixes are stripped first. A one-letter element left after stripping is a primitive
	 * array and is allowed. "L...;" wrappers are removed, and only names under java. or
	 * com.norbero.collaber. pass. Examples: "[[I" passes, and "[Ljava.lang.String;" becomes
	 * "java.lang.String" and passes. A bare "I" fails, because element is then still the same
	 * String object as name.
	 */
	private static void checkContactDetailsClass(String name)
			throws InvalidClassException {
		String element = name;
		while (element.startsWith("[")) {
			element = element.substring(1);
		}
		if (element.length() == 1 && element != name) {
			// array of primitives
			return;
		}
		if (element.startsWith("L") && element.endsWith(";")) {
			element = element.substring(1, element.length() - 1);
		}
		if (element.startsWith("java.")
				|| element.startsWith("com.norbero.collaber.")) {
			return;
		}
		throw new InvalidClassException(name,
				"Class not permitted in contact details");
	}

	/**
	 * A relay qualifies when it is not connected, its address has resolved, and more than 60 s
	 * have passed since its last attempt. Only the first qualifying relay is tried in a pass.
	 * Example: after an attempt at time 0, the next one cannot start before 60000 ms.
	 */
	private void connectToRelays() {
		// Only NOTCPS number of transports can be in connecting mode.
		if (notcps >= NOTCPS) {
			return;
		}

		RelayTransport[] transports = identity.getRelayTransports();
		for (RelayTransport rt : transports) {
			if (rt.getStatus() == Endpoint.NOT_CONNECTED
					&& rt.getStatus() != Endpoint.CONNECTING
					&& rt.isResolved()
					&& (rt.lastConnectionAttempt + DELAY_CYCLE * 600) < System
							.currentTimeMillis()) {
				rt.lastConnectionAttempt = System.currentTimeMillis();
				// Marking it CONNECTED keeps later passes from retrying; relayConnected sets it to
				// IDLE, and connectionFailed sets it back to NOT_CONNECTED.
				rt.setStatus(Endpoint.CONNECTED);
				InetSocketAddress addr = rt.getSocketAddress();
				new Connector(st, addr, this, rt, Connector.RELAY);
				// One try at a time.
				return;
			}
		}
	}

	/**
	 * Exceptions get the same handling as a disconnect, chosen by channel type; UNKNOWN channels
	 * get none.
	 */
	@Override
	public void socketException(PacketChannel pc, Exception ex) {
		socketDisconnected(pc);
	}

	@Override
	public void socketDisconnected(PacketChannel pc) {
		switch (pc.getType()) {
			case PacketChannel.PEER :
				peerDisconnected(pc);
				break;
			case PacketChannel.RELAY :
				relayDisconnected(pc);
				break;
		}
	}

	/**
	 * The unsent message goes back to the front of the relay queue, and every contact except
	 * ourselves is marked not available on the relay. The channel itself is not closed here.
	 */
	private void relayDisconnected(PacketChannel pc) {
		RelayTransport rt = (RelayTransport) pc.getAttachment();
		if (rt.isOurRelay()) {
			identity.setRelayConnection(false);
		}
		if (rt.outMessage != null) {
			// Message has to be sent.
			rt.queue.addFirst(rt.outMessage);
		}
		rt.setStatus(Endpoint.NOT_CONNECTED);
		for (CollaberContact con : rt.getContacts()) {
			if (con != identity.getContact()) {
				con.setStatus(CollaberContact.NOTAVAILABLE_ON_RELAY);
			}
		}
	}

	/**
	 * Only the contact's current channel counts; a stale channel, for example one replaced in
	 * processHelloOwn, is ignored. The unsent message is requeued if still needed, the channel is
	 * detached, and the whole contact queue moves to its relay and is cleared.
	 */
	private void peerDisconnected(PacketChannel pc) {
		CollaberContact con = (CollaberContact) pc.getAttachment();
		if (con.channel == null || con.channel != pc) {
			return;
		}
		assert con != null : "Transport is null. If transport is null then type must be UNKNOWN.";
		// If message has to be sent. lets put it back.
		if (con.outMessage != null && con.outMessage.haveToSend(con)) {
			con.queue.addFirst(con.outMessage);
		}
		con.setStatus(Endpoint.NOT_CONNECTED);
		pc.setAttachment(null);
		RelayTransport rt = con.getRelay();
		for (FileMessage msg : con.queue) {
			rt.enque(msg);
		}
		con.queue.clear();
	}

	/**
	 * Pending writes on the channel are finished first. While the endpoint is streaming, each
	 * completed write sends the next chunk of its out message; otherwise the channel switches back
	 * to reading.
	 */
	@Override
	public void packetSent(PacketChannel pc, ByteBuffer pckt) {
		try {
			if (pc.havePending()) {
				pc.sendPending();
				return;
			}

			Endpoint ep = (Endpoint) pc.getAttachment();
			if (ep != null && ep.sendingPacket) {
				FileMessage msg = ep.outMessage;
				ByteBuffer next = msg.getPacket(ep);
				pc.sendPacket(next);
			} else {
				pc.resumeReading();
			}
		} catch (Exception e) {
			pc.close();
			socketException(pc, e);
		}

	}

	@Override
	public void connectionEstablished(Connector connector, SocketChannel sc) {
		switch (connector.getType()) {
			case Connector.PEER :
				peerConnected(connector, sc);
				break;
			case Connector.RELAY :
				relayConnected(connector, sc);
				break;

		}
	}

	/**
	 * The relay is set to IDLE before the channel exists. Our own relay gets a registration packet
	 * if we are not registered yet; any other case gets a HELLO.
	 */
	private void relayConnected(Connector connector, SocketChannel sc) {
		RelayTransport rt = (RelayTransport) connector.getAttachment();
		LOG.info("Connected to RelayDest: " + rt.name + " at "
				+ connector.getAddress());
		rt.setStatus(Endpoint.IDLE);
		try {
			PacketChannel pc = new PacketChannel(sc, clientChannelFactory, st,
					rt, this, PacketChannel.RELAY);
			rt.channel = pc;

			ByteBuffer bb;
			if (rt.isOurRelay() && !rt.isRegistered()) {
				bb = PacketUtils.makeRegisterPeerPacket(identity);
				rt.waitForAcc();
				rt.lastSent = PacketUtils.REGISTER_PEER;
				pc.sendPacket(bb);
			} else {
				bb = PacketUtils.makeHelloRelayPacket(identity,
						rt.isOurRelay());
				rt.waitForAcc();
				rt.lastSent = PacketUtils.HELLO;
				pc.sendPacket(bb);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}
	}

	/**
	 * If the contact left NOT_CONNECTED or CONNECTING meanwhile, for example because an incoming
	 * handshake won, the new socket is closed. Otherwise the contact becomes CONNECTED, the
	 * successful address is recorded, and HELLO_OWN opens the handshake.
	 */
	private void peerConnected(Connector connector, SocketChannel sc) {
		CollaberContact pt = (CollaberContact) connector.getAttachment();
		LOG.info("Connected to Peer: " + pt.getName() + " at "
				+ connector.getAddress());

		int status = pt.getStatus();

		if (status != Endpoint.NOT_CONNECTED
				&& status != Endpoint.CONNECTING) {
			try {
				sc.close();
				LOG.info("Closing Socket Channel. as we alredy connected at peerConnected");
			} catch (Exception e) {
				e.printStackTrace();
				LOG.error("Exception", e);
			}
			// We are not disconnected. Someone else has already connected it.
			return;
		}

		pt.setStatus(Endpoint.CONNECTED);
		PeerDetails pd = pt.getPeerDetails();
		if (pd != null) {
			pd.connected(connector.getAddress());
		}

		try {
			PacketChannel pc = new PacketChannel(sc, clientChannelFactory, st,
					pt, this, PacketChannel.PEER);
			pt.channel = pc;
			pt.waitForAcc();
			pt.lastSent = PacketUtils.HELLO_OWN;
			pc.sendPacket(PacketUtils.makeHelloOwnPacket(identity));
		} catch (Exception e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}

	}

	/**
	 * For a peer, the address is marked failed, and the contact returns to NOT_CONNECTED only when
	 * no other attempts are pending and it is still CONNECTING. For a relay, NOT_CONNECTED lets
	 * connectToRelays retry after the 60 s gap.
	 */
	@Override
	public void connectionFailed(Connector connector, Exception cause) {
		switch (connector.getType()) {
			case Connector.PEER : {
				CollaberContact pt = (CollaberContact) connector
						.getAttachment();
				LOG.info("Failed to : " + pt.getName() + " at "
						+ connector.getAddress());
				PeerDetails pd = pt.getPeerDetails();
				assert pd != null : "PeerDetails can not be null If there is a connection failure.";
				if (pd != null) {
					pd.failed(connector.getAddress());
					if (!pd.haveMoreConnectionsPending()
							&& pt.getStatus() == Endpoint.CONNECTING) {
						pt.setStatus(Endpoint.NOT_CONNECTED);
					}
				}
				break;
			}
			case Connector.RELAY : {
				RelayTransport rt = (RelayTransport) connector.getAttachment();
				rt.setStatus(Endpoint.NOT_CONNECTED);
				// We need to verify the possible failure modes.
				// for now we'll just ignore them.
				break;
			}
		}
	}

	/**
	 * Called with a broadcast from a datagram receiver, and handled on the selector thread.
	 * Unknown senders and ourselves are ignored, and details are applied only when the contact has
	 * none. We then broadcast at once and reset the clock, so the sender learns our addresses too.
	 */
	public void processLanBroadcast(final PeerDetails read) {
		st.invokeLater(new Runnable() {

			@Override
			public void run() {

				CollaberContact con = identity.getContact(read.contact);
				if (con == null) {
					return;
				}
				// Should we trust the data in lan.
				// Can't we check the given list and queue the list
				// and ping them and check if they are the actual peer.
				// now process the details
				if (con != identity.getContact()
						&& con.getPeerDetails() == null) {
					// Lets auto Connect
					con.processDetails(read);

					// lets send the multicast. for all the ips we have.
					lastMulticast = System.currentTimeMillis();
					for (DatagramReceiver dr : datagramReceivers) {
						dr.send(PacketUtils.makeLanBroadcast(ourDetails));
					}
				}
			}
		});

	}

	public byte[] getAddressData() {
		return ourDetails.getAddressData();
	}

	public void removeSpace(ISpace sp) {
		sp.getMemberCount();
		final String id = sp.getID();
		// Deletes queued group messages for this space from every contact and relay queue. x--
		// keeps the index on the element that shifted into the removed slot. Example: in [g, m]
		// removing g at 0 moves m to 0, and x-- then x++ checks index 0 again.
		st.invokeLater(new Runnable() {
			@Override
			public void run() {
				for (IContact cona : identity.getKnownContacts()) {
					CollaberContact con = (CollaberContact) cona;
					for (int x = 0; x < con.queue.size(); x++) {
						FileMessage msg = con.queue.get(x);
						if (msg.isGroup() && msg.dest.equals(id)) {
							identity.diskManager.delete(msg);
							con.queue.remove(x);
							x--;
						}
					}
				}
				for (RelayTransport rt : identity.getRelayTransports()) {
					for (int x = 0; x < rt.queue.size(); x++) {
						FileMessage msg = rt.queue.get(x);
						if (msg.isGroup() && msg.dest.equals(id)) {
							identity.diskManager.delete(msg);
							rt.queue.remove(x);
							x--;
						}
					}
				}
			}
		});

	}

	/**
	 * Cancelling the timer stops new passes, and the selector thread is asked to close.
	 */
	public void stop() {
		shutdown = true;
		timer.cancel();
		st.requestClose();
	}
}
