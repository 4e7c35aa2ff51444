/*
 * Holds a member id with that member's version and a space version, used for synchronizing a
 * space.
 */
package com.norbero.collaber.internal.core;

public class SpaceSyncCommand {
	public String memberID;
	public long memberVersion;
	protected long spaceVersion;

	public SpaceSyncCommand(String memID, long memVersion, long spaceVersion) {
		this.memberID = memID;
		this.memberVersion = memVersion;
		this.spaceVersion = spaceVersion;
	}
}
