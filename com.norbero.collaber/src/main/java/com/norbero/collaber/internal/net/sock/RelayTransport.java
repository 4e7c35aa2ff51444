/*
 * Endpoint for a relay reached by host name. A single shared background thread resolves that name
 * and stores two socket addresses, and connections alternate between them. The transport keeps the
 * contacts reached through this relay and a queue of contact IDs whose status is still to be asked
 * for. That queue is drained by getNextStatusRequests and updated by proceeStatus. When a contact
 * becomes reachable, shiftMessages hands it the relay's queued messages.
 */
package com.norbero.collaber.internal.net.sock;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.ext.IExtentionData;
import com.norbero.collaber.internal.core.CollaberContact;
import com.norbero.collaber.internal.core.CollaberIdentity;
import com.norbero.collaber.internal.net.Endpoint;
import com.norbero.collaber.internal.net.FileMessage;
import com.norbero.collaber.storage.ISavedObject;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class RelayTransport extends Endpoint {

	private static Logger LOG = Logger.getLogger(RelayTransport.class);

	/**
	 * Shared resolver thread that starts itself on construction and loops forever. It takes queued
	 * transports, resolves their name and calls setAddress. An unresolvable name is put back on
	 * the queue at once, so it is retried.
	 */
	static class Resolver extends Thread {
		public Resolver() {
			start();
		}

		LinkedBlockingQueue<RelayTransport> queue = new LinkedBlockingQueue<RelayTransport>();

		@Override
		public void run() {
			while (true) {
				try {
					RelayTransport rt = queue.take();
					try {
						InetAddress addr = InetAddress.getByName(rt.name);
						rt.setAddress(addr);
					} catch (UnknownHostException e) {
						queue.put(rt);
						continue;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					LOG.error("Exception", e);
				}
			}
		}

		/**
		 * A transport already waiting in the queue is not added again, so repeated isResolved
		 * calls don't pile up lookups.
		 */
		public synchronized void add(RelayTransport rt) {
			if (queue.contains(rt))
				return;
			try {
				queue.put(rt);
			} catch (InterruptedException e) {
				e.printStackTrace();
				LOG.error("Exception", e);
			}
		}
	}

	private static Resolver resolver = new Resolver();
	public String name;
	private Server server;
	LinkedList<String> requestQueue = new LinkedList<String>();
	private ArrayList<CollaberContact> contacts = new ArrayList<CollaberContact>();
	private InetSocketAddress addressSSL;
	private boolean ourRelay;
	private boolean registered;
	private InetSocketAddress addressCollaber;
	private boolean trySSL;
	public long lastConnectionAttempt;

	/**
	 * The relay counts as ours when its name is among the identity's relays, and as registered
	 * only if it is ours and a file with its name exists in the relay folder.
	 */
	public RelayTransport(CollaberIdentity network, String relay) {
		this.name = relay;
		this.network = network;
		this.server = this.network.server;
		for (String rel : this.network.getRelays()) {
			if (rel.equals(relay)) {
				ourRelay = true;
				break;
			}
		}
		if (ourRelay) {
			File file = new File(network.getRelayFolder(), relay);
			if (file.exists()) {
				registered = true;
			}
		}
	}

	/**
	 * Synchronized with getSocketAddress and isResolved because the resolver thread writes these
	 * fields.
	 */
	public synchronized void setAddress(InetAddress addr) {
		this.addressCollaber = new InetSocketAddress(addr, 7689);
		this.addressSSL = new InetSocketAddress(addr, 443);
	}

	public String toString() {
		return "RendzTransport:" + this.hashCode();
	}

	public boolean isOurRelay() {
		return ourRelay;
	}

	public boolean isRegistered() {
		return registered;
	}

	/**
	 * Queues a status request for the new contact without checking for duplicates, unlike
	 * requestStatus.
	 */
	public void addContact(CollaberContact contact) {
		contacts.add(contact);
		requestQueue.add(contact.getID());
	}

	/**
	 * Skips contacts that are connected directly or already queued.
	 */
	public void requestStatus(CollaberContact contact) {
		if (contact.isOnDirect()) {
			return;
		}
		if (requestQueue.contains(contact.getID())) {
			return;
		}
		requestQueue.add(contact.getID());
	}
	
	/**
	 * Status 0 also drops the packet being sent and the outgoing message, then calls stopWaiting.
	 */
	public void setStatus(short status) {
		this.status = status;
		if(this.status == 0) {
			sendingPacket = false;
			outMessage = null;
			stopWaiting();
		}
	}

	public boolean authenticate(String contactName, byte[] sign) {
		// TODO Authenticate this contact
		return true;
	}

	public boolean haveStatusRequests() {
		if (requestQueue.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns every queued ID and empties the queue, so each request is handed out once.
	 */
	public String[] getNextStatusRequests() {
		String[] ret = requestQueue.toArray(new String[requestQueue.size()]);
		requestQueue.clear();
		return ret;
	}

	/**
	 * The buffer must hold a long last-seen time followed by the contact's address data, read in
	 * that order. The contact is then marked with status 5.
	 */
	public void proceeStatus(String contact, ByteBuffer pckt) {
		requestQueue.remove(contact);

		CollaberContact con = this.network.getContact(contact);
		con.lastSeen = pckt.getLong();
		con.processAddress(pckt);

		con.setStatus((short) 5);
	}

	/**
	 * Alternates between the two addresses, starting with addressCollaber since trySSL begins
	 * false.
	 */
	public synchronized InetSocketAddress getSocketAddress() {
		if (trySSL) {
			trySSL = false;
			return addressSSL;
		}
		trySSL = true;
		return addressCollaber;
	}

	/**
	 * A null addressSSL means the name is not resolved yet; the transport is then queued for the
	 * resolver and false is returned.
	 */
	public synchronized boolean isResolved() {
		if (addressSSL == null) {
			resolver.add(this);
			return false;
		}
		return true;
	}

	public ISavedObject getSavedObject() {
		return null;
	}

	public boolean sendExtentionData(IContact contact, IExtentionData data,
			short priority, Date validity) {
		return false;
	}

	public List<CollaberContact> getContacts() {
		return contacts;
	}

	/**
	 * Moves messages addressed to con from the relay queue to con. A direct message is moved
	 * outright. A group message is enqueued for con if it still needs sending, but leaves the
	 * relay queue only once allMembersOnline holds. Decrementing x after a removal makes the next
	 * pass read the element that shifted into the freed slot.
	 */
	public synchronized void shiftMessages(CollaberContact con) {
		for (int x = 0; x < this.queue.size(); x++) {
			FileMessage msg = this.queue.get(x);
			if (msg.isGroup()) {
				if (!msg.members.contains(con.getID())) {
					continue;
				}
				if (msg.haveToSend(con)) {
					con.enque(msg);
				}
				if (allMembersOnline(msg)) {
					queue.remove(x);
					x--;
				}
			} else {
				if (!msg.dest.equals(con.getID())) {
					continue;
				}
				queue.remove(x--);
				con.enque(msg);
			}
		}
	}

	/**
	 * Only members who still need the message and are contacts of this relay are checked, and all
	 * of them must be directly online. If no member qualifies the result is true.
	 */
	private boolean allMembersOnline(FileMessage msg) {
		boolean allOnline = true;
		for (String mem : msg.members) {
			CollaberContact con = this.network.getContact(mem);
			if (!msg.haveToSend(con)) {
				continue;
			}
			if (this.contacts.contains(con)) {
				allOnline &= con.isOnDirect();
			}
		}
		return allOnline;
	}

	public void removeContact(CollaberContact con) {
		contacts.remove(con);
	}
}
