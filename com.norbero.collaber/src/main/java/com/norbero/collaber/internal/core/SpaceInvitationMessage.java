/*
 * Holds a space invitation received by an identity. It is built either from a protocol
 * SpaceInvitation, or empty and then filled by load from stored data. create declares the stored
 * fields, and load and save map them to and from the fields here. save also keeps the saved
 * object, so setKeyPair and clearInvitationData can write changes straight back to it. The
 * attached text message lives in the identity's message history and is referred to by id, which
 * getMessage resolves lazily. Accepted or rejected state has no stored field of its own: it is
 * folded into the stored invitation id as "id,Accepted" or "id,Rejected", and load splits it apart
 * again.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.ISpaceInvitationMessage;
import com.norbero.collaber.core.ISpaceTemplate;
import com.norbero.collaber.internal.core.protocol.SpaceInvitation;
import com.norbero.collaber.internal.migrator.Migrator;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.Security;

import java.io.IOException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Date;

import javax.crypto.spec.DHParameterSpec;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.PlatformObject;

/**
 * Implementation of the invitation message.
 */
public class SpaceInvitationMessage extends PlatformObject implements
		ISpaceInvitationMessage, IDataObject {

	/**
	 * Field names used as keys in the stored object; create, load and save must all use the same
	 * set.
	 */
	private static final String SPACE_NAME = "spaceName";
	private static final String SPACE_DESC = "spaceDesc";
	private static final String CONTACT_NAME = "contactName";
	private static final String CREATED_DATE = "createdDate";
	private static final String INVITATION_ID = "invitationId";
	private static final String FROM_ID = "fromId";
	private static final String ROLE = "role";
	private static final String SPACE_ID = "spaceId";
	private static final String MESSAGE_ID = "messageId";
	private static final String DHPARAM_SPEC = "dhParamSpec";
	private static final String PUB_DH_KEY = "dhpublickey";
	private static final String PRIVATE_DH_KEY = "dhprivatekey";
	public static final String TEMPLATE = "template";
	private String spaceName;
	private String contactName;
	private String spaceDesc;
	private Date createdDate;
	private String invitationId;
	private IIdentity identity;
	private CollaberMessage message;
	private String fromId;
	private ISavedObject obj;
	private String spaceId;
	/**
	 * Diffie-Hellman key pair for this invitation; it stays null until setKeyPair is called or
	 * load restores a stored public key.
	 */
	public KeyPair dhKeyPair;
	/**
	 * Id of the attached message, used by getMessage when no message object has been resolved yet;
	 * load and setMesssageId write it.
	 */
	private String messsageId;
	/**
	 * These flags are set from the status suffix of the stored invitation id or by
	 * clearInvitationData, and isInvitationUsed reads them.
	 */
	private boolean invitationAccepted = false;
	private boolean invitationRejected = false;
	public DHParameterSpec dhParamSpec;
	public String role;
	private String template;

	private static Logger LOG = Logger
			.getLogger(SpaceInvitationMessage.class);

	public SpaceInvitationMessage(SpaceInvitation invitation,
			CollaberIdentity identity) {
		this.spaceId = invitation.spaceId;
		this.spaceName = invitation.spaceName;
		this.createdDate = invitation.createdDate;
		this.spaceDesc = invitation.description;
		this.contactName = invitation.creatorName;
		this.fromId = invitation.fromId;
		this.template = invitation.template;
		this.invitationId = invitation.invitationId;
		this.identity = identity;
		this.role = invitation.role;
		this.invitationAccepted = false;
		this.invitationRejected = false;
		// The message is added to the identity's history first, so that getMessage and save can
		// later refer to it by its id.
		if (invitation.messageData != null) {
			CollaberMessage message = new CollaberMessage(identity,
					invitation.messageData, invitationId);
			identity.getMessageHistoryManager().addToList(message, false);
			this.message = message;
		}
		// Rebuilds the Diffie-Hellman group from the prime p and generator g carried in the
		// invitation.
		this.dhParamSpec = new DHParameterSpec(invitation.p, invitation.g);
	}

	/**
	 * Used before load, which fills every other field from storage.
	 */
	public SpaceInvitationMessage(CollaberIdentity identity) {
		this.identity = identity;
	}

	@Override
	public String getSpaceName() {
		return spaceName;
	}

	@Override
	public String getSpaceDisc() {
		return spaceDesc;
	}

	@Override
	public IContact getFrom() {
		return identity.getContact(fromId);
	}

	@Override
	public IIdentity getIdentity() {
		return identity;
	}

	@Override
	public String getInvitationId() {
		return invitationId;
	}

	@Override
	public Date getCreatedDate() {
		return createdDate;
	}

	@Override
	public IMessage getMessage() {
		// After load only the id is known, so the message is looked up in the history manager and
		// cached here; it stays null if the lookup finds nothing.
		if (message == null) {
			message = (CollaberMessage) getIdentity()
					.getMessageHistoryManager().getMessage(messsageId);
		}
		return message;
	}

	@Override
	public void create(IDataStructure os) {
		// Declares each stored field with its type code and limits. The 2048 size on the parameter
		// field matches the buffer that load reads it into.
		os.add(SPACE_ID, (short) 4, null, 1, 50);
		os.add(SPACE_NAME, (short) 4, null, 1, 50);
		os.add(CONTACT_NAME, (short) 4, null, 1, 50);
		os.add(SPACE_DESC, (short) 18, null, 0);
		os.add(CREATED_DATE, (short) 6, null, 1);
		os.add(INVITATION_ID, (short) 18, null, 1);
		os.add(FROM_ID, (short) 18, null, 0);
		os.add(ROLE, (short) 18, null, 0);
		os.add(MESSAGE_ID, (short) 4, null, 0, 50);
		os.add(DHPARAM_SPEC, (short) 3, null, 1, 2048);
		os.add(PUB_DH_KEY, (short) 3, null, 0, 2048);
		os.add(PRIVATE_DH_KEY, (short) 3, null, 0, 2048);
		os.add(TEMPLATE, (short) 4, null, 0, 200);
	}

	@Override
	public void load(ISavedObject obj) {
		spaceId = obj.getString(SPACE_ID);
		spaceName = obj.getString(SPACE_NAME);
		contactName = obj.getString(CONTACT_NAME);
		spaceDesc = obj.getString(SPACE_DESC);
		createdDate = obj.getDate(CREATED_DATE);
		// A used invitation is stored as its id, a comma and the status. For example,
		// "abc,Accepted" gives invitationId "abc" and sets invitationAccepted.
		if (obj.getString(INVITATION_ID).contains("Accepted")) {
			invitationAccepted = true;
			String[] inv = obj.getString(INVITATION_ID).split(",");
			invitationId = inv[0];
		} else if (obj.getString(INVITATION_ID).contains("Rejected")) {
			invitationRejected = true;
			String[] inv = obj.getString(INVITATION_ID).split(",");
			invitationId = inv[0];
		} else {
			invitationId = obj.getString(INVITATION_ID);
		}
		fromId = obj.getString(FROM_ID);
		role = obj.getString(ROLE);
		messsageId = obj.getString(MESSAGE_ID);

		// The parameters are read as a stream into a fixed 2048-byte buffer and decoded by
		// Security.getDHParamSpec. A read failure is logged, and decoding still runs on the
		// buffer.
		byte[] dhParamBytes = new byte[2048];
		try {
			obj.getStream(DHPARAM_SPEC).read(dhParamBytes);
		} catch (IOException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
		}
		dhParamSpec = Security.getDHParamSpec(dhParamBytes);

		PublicKey publicDHKey = Security.makeDHPublicKey(obj
				.getBytes(PUB_DH_KEY));
		PrivateKey privateDHKey = Security.makeDHPrivateKey(obj
				.getBytes(PRIVATE_DH_KEY));
		// The key pair is rebuilt only when a public key was stored, so an invitation saved before
		// setKeyPair keeps dhKeyPair null.
		if (publicDHKey != null) {
			dhKeyPair = new KeyPair(publicDHKey, privateDHKey);
		}
		template = obj.getString(TEMPLATE);
		// Keeping the saved object lets setKeyPair and clearInvitationData update this record
		// later without a full save.
		this.obj = obj;
	}

	/**
	 * Saves this Message
	 */
	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		obj.setString(SPACE_ID, spaceId);
		obj.setString(SPACE_NAME, spaceName);
		obj.setString(CONTACT_NAME, contactName);
		obj.setString(SPACE_DESC, spaceDesc);
		obj.setDate(CREATED_DATE, createdDate);
		obj.setString(INVITATION_ID, invitationId);
		obj.setString(FROM_ID, fromId);
		obj.setString(ROLE, role);
		// The message id is written only when a message object is held; otherwise the stored
		// message id field is not touched.
		if (message != null) {
			obj.setString(MESSAGE_ID, message.getID());
		}
		obj.setBytes(DHPARAM_SPEC, Security.getBytes(dhParamSpec));
		// Keys are stored only once a pair exists, while the parameter spec is always written.
		if (dhKeyPair != null) {
			byte[] dhPub = Security.getBytes(dhKeyPair.getPublic());
			obj.setBytes(PUB_DH_KEY, dhPub);
			byte[] dhPri = Security.getBytes(dhKeyPair.getPrivate());
			obj.setBytes(PRIVATE_DH_KEY, dhPri);
		}
		obj.setString(TEMPLATE, template);
		// The commit happens before the object is kept, so later direct writes start from a stored
		// record.
		obj.commit();
		this.obj = obj;
	}

	@Override
	public IDataObject createChild(String name) {
		return null;
	}

	@Override
	public IDataObject createChild(String id, String name) {
		return null;
	}

	public boolean isDirty() {
		return false;
	}

	@Override
	public String getSpaceId() {
		return spaceId;
	}

	public String getFromId() {
		return fromId;
	}

	/**
	 * Uses the held message object when there is one, otherwise the id read by load, as
	 * getMesssageId returns.
	 */
	public String getMessageId() {
		return message != null ? message.getID() : messsageId;
	}

	public String getMesssageId() {
		return messsageId;
	}

	public void setMesssageId(String messsageId) {
		this.messsageId = messsageId;
	}

	/**
	 * Set the Key Pair
	 * 
	 * @param pair
	 */
	public void setKeyPair(KeyPair pair) {
		dhKeyPair = pair;
		// Without a saved object, the pair is kept in memory only and reaches storage at the next
		// save.
		if (obj != null) {
			byte[] dhPub = Security.getBytes(dhKeyPair.getPublic());
			obj.setBytes(PUB_DH_KEY, dhPub);
			byte[] dhPri = Security.getBytes(dhKeyPair.getPrivate());
			obj.setBytes(PRIVATE_DH_KEY, dhPri);
			obj.commit();
		}
	}

	/**
	 * check Invitation is used or not
	 */
	public boolean isInvitationUsed() {
		if (invitationAccepted || invitationRejected) {
			return true;
		}
		return false;
	}

	/**
	 * clear invitation data
	 * 
	 * @param status
	 */
	public void clearInvitationData(String status) {
		// A saved object from load or save must exist, because the new id is written straight to
		// it. A status other than "Accepted" or "Rejected" sets neither flag but is still
		// appended.
		if (status.equals("Accepted")) {
			invitationAccepted = true;
		} else if (status.equals("Rejected")) {
			invitationRejected = true;
		}
		// Only the stored copy gets the suffix; invitationId in memory keeps the bare id until the
		// next load.
		String inv = invitationId + "," + status;
		obj.setString(INVITATION_ID, inv);
		obj.commit();
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator();
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public String getRole() {
		return role;
	}

	@Override
	public ISpaceTemplate getTemplate() {
		// A stored invitation without a template name yields null; otherwise the name is looked up
		// among the plugin's space templates.
		if (template == null) {
			return null;
		}
		return CollaberPlugin.getCollaber().getSpaceTemplate(template);
	}

}
