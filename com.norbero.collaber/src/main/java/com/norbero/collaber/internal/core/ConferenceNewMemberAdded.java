/*
 * Serializable value holding a contact ID, the ID of a member added to a conference, and that
 * conference's ID.
 */
package com.norbero.collaber.internal.core;

import java.io.Serializable;

public class ConferenceNewMemberAdded implements Serializable {

	private String contactId = null;
	private String addedMemberId = null;
	private String conferenceId = null;
	private static final long serialVersionUID = 1L;

	/**
	 * The conference ID comes last, after the two member IDs.
	 */
	public ConferenceNewMemberAdded(String contactId, String addedMemberId,
			String confId) {
		this.contactId = contactId;
		this.addedMemberId = addedMemberId;
		this.conferenceId = confId;
	}

	public String getConferenceId() {
		return conferenceId;
	}

	public String getContactId() {
		return contactId;
	}

	public String getAddedMemberId() {
		return addedMemberId;
	}

}
