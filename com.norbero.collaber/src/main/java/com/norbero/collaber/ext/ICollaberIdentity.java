/*
 * Declares what a collaboration identity does: it sends commands, space data, service data and
 * serializable data to members or contacts, invites and adds contacts, removes space members and
 * reports when a space is renamed. It also extends the data-object and extension interfaces, so an
 * implementation can be stored and can register processors for extension data. Most sends carry a
 * short type or flow-blocking code and a Date used for sync.
 */
package com.norbero.collaber.ext;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.internal.core.CollaberContact;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IExtentionSupportedObject;
import com.norbero.collaber.utils.ContactDetails;

import java.io.Serializable;
import java.util.Date;

public interface ICollaberIdentity extends IIdentity, IDataObject,
		IExtendableObject, IExtentionSupportedObject {

	void sendCommand(ICollaberSpace recentlyCreatedSpace, Command cmd);

	public void sendSpaceDataToMember(IMember fromMember,
			ICollaberSpace collaberSpace, ISpaceData message, short type,
			Date date);

	String inviteContact(ICollaberSpace space, IContact contact,
			String invitationMessage, IMessage anyFileObj);

	/**
	 * Callers must handle InsufficientPermissionException when the identity is not allowed to
	 * remove the member.
	 */
	void removeMemberFromSpace(ICollaberSpace acollaberSpace,
			IMember memberToRemove) throws InsufficientPermissionException;

	public void sendDataToContact(IContact contact, Serializable data,
			short type, short flowBlockingType, Date syncDate);

	IContact createContact(ContactDetails details);

	public void spaceModified(ICollaberSpace acollaberSpace,
			String anewSpaceName);

	public void createInvitationFile(ICollaberSpace localSpace,
			String invitationMessage, String path2, boolean append);

	public void addMemberContact(CollaberContact collaberContact,
			boolean ignoreContactRequirement);

	void sendServiceData(IContact contact, IServiceData serviceData,
			short flowBlockingType, Date syncDate);

}
