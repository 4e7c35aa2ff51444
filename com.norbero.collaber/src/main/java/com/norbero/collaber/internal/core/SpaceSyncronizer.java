/*
 * Runs a background thread, started by the constructor, that wakes after up to thirty minutes or
 * when syncNow notifies it, then asks an online member to sync. syncNow records a target space,
 * member and upTo value under the object's lock. doSync uses these values and then clears them, so
 * a timed wake-up with no target syncs every space of the identity.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ext.AbstractSpace;
import com.norbero.collaber.ext.ICollaberSpace;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class SpaceSyncronizer extends Thread {
	private Logger LOG = Logger.getLogger(SpaceSyncronizer.class);
	private static final long THIRTY_MINUTES = 1000 * 60 * 30;
	private CollaberIdentity identity;
	private boolean close;
	private ICollaberSpace space;
	private IMember mem;
	private HashMap<String, Long> lastTime;
	private long upTo;

	public SpaceSyncronizer(CollaberIdentity identity) {
		this.lastTime = new HashMap<String, Long>();
		this.identity = identity;
		start();
	}

	@Override
	public void run() {
		// close only sets the flag and does not notify, so the loop ends at the next wake-up; the
		// second check skips the sync that this wake-up would otherwise run.
		while (!close) {
			synchronized (this) {
				try {
					this.wait(THIRTY_MINUTES);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!close) {
				doSync();
			}
		}
	}

	private void doSync() {
		LOG.info("Syncronizing Spaces now..processing");
		if (this.space == null) {
			ISpace[] spaces = identity.getSpaces();
			for (ISpace sp : spaces) {
				AbstractSpace space = (AbstractSpace) sp;
				IMember onlineMember = null;
				if (mem != null) {
					onlineMember = mem;
				} else {
					onlineMember = getOnlineMember(space);
				}
				if (onlineMember != null) {
					identity.sendSpaceSyncRequest(space,
							onlineMember.getContact(), upTo);
				}
			}
		} else {
			AbstractSpace space = (AbstractSpace) this.space;
			IMember onlineMember = null;
			if (mem != null) {
				onlineMember = mem;
			} else {
				onlineMember = getOnlineMember(space);
			}
			if (onlineMember != null) {
				identity.sendSpaceSyncRequest(space, onlineMember.getContact(),
						upTo);
			}
		}
		// Resetting the target makes the next timed wake-up cover all spaces again, with upTo set
		// to -1.
		this.mem = null;
		this.space = null;
		this.upTo = -1;
	}

	private IMember getOnlineMember(AbstractSpace space) {
		for (IMember mem : space.getMembers()) {
			// The first member other than the identity's own whose status text is not "Offline" is
			// chosen; a space with no such member gets no request.
			if (mem != space.getIdentityMember()
					&& !mem.getContact().getStatusText().equals("Offline")) {
				return mem;
			}
		}
		return null;
	}

	public synchronized void syncNow(ICollaberSpace sp, IMember member,
			long upTo) {
		if (member == null) {
			return;
		}
		String id = sp.getID() + member.getID();
		// skip if this space and member were synced within the last minute
		if (lastTime.containsKey(id)) {
			long time = lastTime.get(id);
			// Example: a sync at time t blocks further calls for the same space and member until t
			// plus 60000 ms, so a call 30 s later returns and one 61 s later proceeds.
			if ((time + (1000 * 60)) > System.currentTimeMillis()) {
				return;
			}
		}
		lastTime.put(id, System.currentTimeMillis());
		this.space = sp;
		this.mem = member;
		this.upTo = upTo;
		LOG.info("Syncronizing Spaces now..notifying");
		notify();
	}

	public void close() {
		close = true;
	}

}
