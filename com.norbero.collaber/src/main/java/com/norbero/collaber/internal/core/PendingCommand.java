/*
 * Groups a space ID, member ID, object ID and version; the constructor only stores them in
 * package-visible fields.
 */
package com.norbero.collaber.internal.core;

public class PendingCommand {
	String spaceID;
	String objectID;
	long version;
	String memberID;

	public PendingCommand(String spaceID, String memberID, String objectID,
			long version) {
		this.spaceID = spaceID;
		this.objectID = objectID;
		this.memberID = memberID;
		this.version = version;
	}
}
