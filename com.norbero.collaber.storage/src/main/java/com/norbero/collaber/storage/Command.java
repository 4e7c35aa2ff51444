package com.norbero.collaber.storage;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One replayable operation from a member; serializable, so field changes affect stored or sent
 * instances.
 */
public class Command implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 until a version is assigned; the four-argument constructor never sets it.
	 */
	public long version = -1;
	public int command;
	public String arg1;
	public String arg2;
	public Serializable next;
	public String memberID;
	public final Timestamp date;

	/**
	 * Creates a command stamped with the current time.
	 * 
	 * @param memberID
	 *            id of the member
	 * @param command
	 *            command ID
	 * @param arg1
	 *            first command argument
	 * @param arg2
	 *            second command argument
	 */
	public Command(String memberID, int command, String arg1, String arg2) {
		this.memberID = memberID;
		this.command = command;
		this.arg1 = arg1;
		this.arg2 = arg2;
		// Stamped at construction time, not when the command is saved or applied.
		date = new Timestamp(System.currentTimeMillis());
	}

	/**
	 * Restores every field including version and date, so a loaded command keeps its original
	 * timestamp.
	 */
	@Deprecated
	public Command(String memberID, int command, long version, String arg1,
			String arg2, Timestamp date) {
		this.memberID = memberID;
		this.command = command;
		this.version = version;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.date = date;
	}

	@Override
	public String toString() {
		return new StringBuilder("MemID: ").append(memberID)
				.append(" Version: ").append(version).append(" Command: ")
				.append(command).toString();
	}

}
