/*
 * Serializable invitation to a space, built from an ICollaberSpace and the inviting identity. Each
 * constructor copies the space's ID, name, description, creation date and template ID, creates a
 * fresh invitation ID and stamps the send time. Each also takes the Diffie-Hellman group
 * parameters p and g from the space's public key. The first constructor targets one contact; the
 * second carries the inviter's own contact details and a confirmation flag instead.
 */
package com.norbero.collaber.internal.core.protocol;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ext.ICollaberSpace;
import com.norbero.collaber.internal.core.CollaberIdentity;
import com.norbero.collaber.utils.ContactDetails;
import com.norbero.collaber.utils.SecureUtils;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class SpaceInvitation implements Serializable {
	private static final long serialVersionUID = 1L;
	public String spaceId;
	public String spaceName;
	public String description;
	public Date createdDate;
	public String contactId;
	public String fromId;
	public String invitationId;
	public Date sentDate;
	public String role;
	public ContactDetails contactDetails;
	public String creatorName;
	public MessageData messageData;
	public String template;
	public BigInteger p;
	public BigInteger g;
	private boolean requireConfirmation;

	public SpaceInvitation(ICollaberSpace space, IContact contact,
			String roleName, IIdentity identity) {
		this.spaceId = space.getID();
		this.contactId = contact.getID();
		this.role = roleName;
		this.invitationId = SecureUtils.createID();
		this.description = space.getDescription();
		this.createdDate = space.getCreatedDate();
		this.spaceName = space.getName();
		this.sentDate = new Date(System.currentTimeMillis());
		this.creatorName = identity.getName();
		this.fromId = identity.getID();
		// getPublicDHKey() must return a DHPublicKey or the cast throws ClassCastException. Only
		// the group parameters p and g are kept, not the public value.
		DHParameterSpec params = ((DHPublicKey) space.getPublicDHKey())
				.getParams();
		this.p = params.getP();
		this.g = params.getG();
		this.template = space.getTemplate().getID();
	}

	public SpaceInvitation(ICollaberSpace space, String roleName,
			CollaberIdentity identity, boolean requireConfirmation) {
		this.spaceId = space.getID();
		this.role = roleName;
		this.invitationId = SecureUtils.createID();
		this.description = space.getDescription();
		this.createdDate = space.getCreatedDate();
		this.spaceName = space.getName();
		this.sentDate = new Date(System.currentTimeMillis());
		this.creatorName = identity.getName();
		this.fromId = identity.getID();
		this.requireConfirmation = requireConfirmation;
		// contactId stays null in this form, while contactDetails holds the inviter's own details.
		this.contactDetails = identity.getContact().getDetails();
		// Same parameter extraction as the first constructor; it needs the space's key to be a
		// DHPublicKey.
		DHParameterSpec params = ((DHPublicKey) space.getPublicDHKey())
				.getParams();
		this.p = params.getP();
		this.g = params.getG();
		this.template = space.getTemplate().getID();
	}
}
