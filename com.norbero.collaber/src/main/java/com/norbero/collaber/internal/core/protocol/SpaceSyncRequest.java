/*
 * Serializable snapshot used to sync a space: its id, each member's message count keyed by member
 * id, an upTo bound and the space's key dependency list.
 */
package com.norbero.collaber.internal.core.protocol;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ext.ICollaberSpace;
import com.norbero.collaber.internal.core.Member;

import java.io.Serializable;
import java.util.HashMap;

public class SpaceSyncRequest implements Serializable {
	private static final long serialVersionUID = 1L;
	public String space;
	public HashMap<String, Long> state = new HashMap<String, Long>();
	public long upTo;
	public String[] keys;

	public SpaceSyncRequest(ICollaberSpace space, long upTo) {
		this.space = space.getID();
		this.upTo = upTo;
		for (IMember mem : space.getMembers()) {
			// Every member must be a Member instance or this cast throws.
			Member member = (Member) mem;
			state.put(mem.getID(), member.getMsgCount());
		}
		keys = space.getKeyDependency();
	}

	@Override
	public String toString() {
		String result = "";
		// Writes one line per member, then the bound, for example Member ID: a count: 3 followed
		// by Sequence UpTo:10.
		for (String key : state.keySet().toArray(new String[0])) {
			result += "Member ID: " + key + " count: " + state.get(key) + "\n";
		}
		result += "Sequence UpTo:" + upTo;
		return result;
	}

}
