/*
 * Serializable message recording that a label was attached to or removed from one poll, holding
 * the poll's ID, the label text and a type flag.
 */
package com.norbero.collaber.workspace.polls.internal;

import java.io.Serializable;

public class PollLabelAssignedOrDeAssigned implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final short ASSIGNED = 0;
	public static final short DEASSIGNED = 1;
	private String pollId;
	private String label;
	/**
	 * Meant to be ASSIGNED or DEASSIGNED; the constructor stores whatever short it is given.
	 */
	private short type;

	public PollLabelAssignedOrDeAssigned(CollaberPoll poll, String label,
			short type) {
		this.pollId = poll.getID();
		this.label = label;
		this.type = type;
	}

	/**
	 * Returns the ID of the poll passed to the constructor.
	 */
	public String getNoteId() {
		return pollId;
	}

	public String getLabel() {
		return label;
	}

	public short getType() {
		return type;
	}

}
