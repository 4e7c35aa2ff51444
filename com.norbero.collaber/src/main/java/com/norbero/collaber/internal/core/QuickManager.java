/*
 * Routes quick messages between contacts and subscribed processors. sendQuick encodes a message
 * and queues it on the contact's direct connection or relay. processQuick parses incoming packets
 * onto a queue, which a thread started by the constructor drains: it looks up processors by key,
 * decodes, and calls each one. The key-to-processors map is guarded by this object's monitor.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IQuickManager;
import com.norbero.collaber.core.IQuickProcessor;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class QuickManager implements IQuickManager, Runnable {

	private static Logger LOG = Logger.getLogger(QuickManager.class);
	private CollaberIdentity identity;
	@SuppressWarnings("rawtypes")
	private HashMap<String, ArrayList<IQuickProcessor>> map = new HashMap<String, ArrayList<IQuickProcessor>>();
	private boolean shutdown;
	private LinkedBlockingQueue<Quick> queue = new LinkedBlockingQueue<Quick>();

	public QuickManager(CollaberIdentity identity) {
		this.identity = identity;
		new Thread(this, "Quick Processing Thread").start();
	}

	@SuppressWarnings("unused")
	@Override
	public void sendQuick(IContact contact, String key, Serializable data) {
		CollaberContact con = (CollaberContact) contact;
		// Messages to the local identity itself are dropped.
		if (con.getID().equals(identity.getID())) {
			return;
		}
		// Dropped silently when the contact is reachable neither directly nor by relay; a direct
		// connection wins over the relay when both exist.
		if (!con.isOnDirect() && !con.isOnRelay()) {
			return;
		}
		Quick q = new Quick(con, key, data);
		if (!q.encode())
			return;
		if (con.isOnDirect()) {
			con.enque(q);
		} else {
			con.getRelay().enque(q);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public synchronized void subscribe(String key, IQuickProcessor processor) {
		ArrayList<IQuickProcessor> list = map.get(key);
		if (list == null) {
			list = new ArrayList<IQuickProcessor>(2);
			map.put(key, list);
		}
		// A processor subscribes at most once per key.
		if (!list.contains(processor)) {
			list.add(processor);
		}
	}

	@Override
	public synchronized void unsubscribe(String key, IQuickProcessor processor) {
		ArrayList<IQuickProcessor> list = map.get(key);
		if (list == null) {
			return;
		}
		list.remove(processor);
		// Empty lists are removed, so a key with no processors has no map entry.
		if (list.size() == 0) {
			map.remove(key);
		}
	}

	public synchronized void processQuick(CollaberContact con, ByteBuffer pckt) {
		Quick q = new Quick(con, pckt);
		queue.add(q);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void run() {
		while (!shutdown) {
			Quick q = null;
			try {
				q = queue.take();
			} catch (InterruptedException e) {
				// An interrupt just restarts the loop; shutdown is checked only between messages.
				continue;
			}
			ArrayList<IQuickProcessor> list;
			// The list is copied under the lock so processors run outside it and can subscribe or
			// unsubscribe meanwhile.
			synchronized (this) {
				list = map.get(q.key);
				if (list != null) {
					list = new ArrayList<IQuickProcessor>(list);
				}
			}
			if (list == null || list.size() == 0) {
				continue;
			}
			// Decoding happens only when some processor wants the key, so unwanted messages are
			// never deserialized.
			if (!q.decode()) {
				continue;
			}
			if (list == null) {
				continue;
			}
			for (IQuickProcessor processor : list) {
				try {
					processor.processQuick(q.key, q.con, q.data);
				} catch (Exception e) {
					LOG.error("Exception Processing Quick", e);
				}
			}
		}
	}

}
