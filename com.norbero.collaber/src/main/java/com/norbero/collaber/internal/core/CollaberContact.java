/*
 * Represents one peer contact of a CollaberIdentity. It keeps the peer's id, names, public keys,
 * relays, announced extensions, authentication flag and status text, and writes them to storage
 * through the create, save and load methods. Once save or load has run, the saved object is
 * remembered, and later setters commit their own field changes to it. Online state is combined
 * from a direct-connection flag and a relay flag inside setStatus(short). Received ContactData is
 * routed by its type code to status or extension handling.
 */
package com.norbero.collaber.internal.core;

import com.thoughtworks.xstream.XStream;
import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IReadOnlyVCard;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.IExtentionData;
import com.norbero.collaber.internal.core.protocol.ContactData;
import com.norbero.collaber.internal.core.protocol.ContactStatus;
import com.norbero.collaber.internal.migrator.Migrator;
import com.norbero.collaber.internal.net.Endpoint;
import com.norbero.collaber.internal.net.sock.PeerDetails;
import com.norbero.collaber.internal.net.sock.RelayTransport;
import com.norbero.collaber.internal.net.sock.Server;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.ContactDetails;
import com.norbero.collaber.utils.HexUtil;
import com.norbero.collaber.utils.Security;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Acts as a network Endpoint, a persistable data object and an alert provider at the same time;
 * every constructor registers it with the plugin's alert manager.
 */
public class CollaberContact extends Endpoint implements IContact,
		IDataObject, IAlertProvider {

	private Logger LOG = Logger.getLogger(CollaberContact.class);

	/**
	 * Field keys in the saved object; each must match a name declared in create(), or load and
	 * save touch a field that does not exist.
	 */
	private static final String ALAIS = "alais";
	private static final String AUTHENTICATION = "authentication";
	private static final String CONTACT_ID = "contactId";
	private static final String EMAIL = "email";
	private static final String LAST_SEEN_DATE = "lastSeenDate";
	private static final String NAME = "name";
	private static final String PUB_ENC_KEY = "publicEncryptionKey";
	private static final String PUB_SIGN_KEY = "publicSigningKey";
	private static final String EXTENTIONS = "extentions";
	private static final String RELAYS = "relays";
	/**
	 * Relay availability codes accepted by setStatus(short); they only move onlineOnRelay and
	 * never become the Endpoint's stored status.
	 */
	public static final short AVAILABLE_ON_RELAY = 5;
	public static final short NOTAVAILABLE_ON_RELAY = 6;
	public static final String TYPE = "type";

	/**
	 * May be null; getAlaise() then falls back to name.
	 */
	private String alaise;
	private boolean authentication = false;
	private String contactName;
	private String contactid;
	private String emailAdd;
	private PublicKey encryptionKey;
	private CollaberIdentity identity;
	private Date lastSeenDate;
	private String name;
	private ISavedObject obj;
	private PublicKey signingKey;
	/**
	 * Replaced by each status event and stored as one comma-joined string.
	 */
	private ArrayList<String> extentions = new ArrayList<String>();
	public ArrayList<String> spaces = new ArrayList<String>();

	String statusString = "Offline";
	private String[] relays;
	private RelayTransport relayTransport;
	/**
	 * Checked as bit flags by isType, so a type of 3 counts as both contacts (1) and members (2).
	 */
	public static final int TYPE_OTHERS = 0;
	public static final int TYPE_CONTACTS = 1;
	public static final int TYPE_MEMBERS = 2;
	protected final Server server;

	/**
	 * Create a new Collaber contact. This is used when we retrieve a contact
	 * object from storage.
	 * 
	 * @param id
	 *            contact identity.
	 * @param self
	 *            are we the contact.
	 */
	public CollaberContact(CollaberIdentity id, boolean self) {
		super();
		this.identity = id;
		this.server = id.server;
		// Only the self contact is filled from the identity here; a stored contact stays empty
		// until load() fills it and calls initContact.
		if (self) {
			contactid = id.getID();
			name = id.getName();
			emailAdd = id.getEmailAddress();
			alaise = id.getName();
			relays = id.getRelays();
			signingKey = id.getPublicSigningKey();
			encryptionKey = id.getPublicEncryptionKey();
			lastSeenDate = Calendar.getInstance().getTime();
			statusString = "Available";
			id.initContact(this);
		}
		registerAlerts();
	}

	/**
	 * Create a new contact using the information from another contact
	 * information.
	 * 
	 * @param det
	 *            contact information.
	 * @param id
	 *            the owning identity.
	 */
	CollaberContact(ContactDetails det, CollaberIdentity id) {
		super();
		this.identity = id;
		this.server = id.server;
		this.contactid = det.contactId;
		this.name = det.name;
		this.emailAdd = det.emailAdd;
		this.alaise = det.alaiseName;
		this.relays = det.relays;
		this.signingKey = det.signingKey;
		this.encryptionKey = det.encryptionKey;
		// Epoch start stands for "never seen" until a status arrives.
		this.lastSeenDate = new Date(0);
		registerAlerts();
		id.initContact(this);
	}

	/**
	 * Required so that the contact can be stored back into persistant storage.
	 * 
	 * @return the saved object.
	 */
	@Override
	public ISavedObject getSavedObject() {
		return obj;
	}

	/**
	 * Change the authentication state for this contact.
	 * 
	 * @param auth
	 *            the authentication state. true if the contact is authenticated
	 *            otherwise false.
	 */
	public void authenticate(boolean auth) {
		// Nothing happens when the state is unchanged; before save or load (obj null) the change
		// lives only in memory, though listeners are still told.
		if (this.authentication != auth) {
			this.authentication = auth;
			if (obj != null) {
				// persist this back out.
				obj.setInt(AUTHENTICATION, auth ? 1 : 0);
				obj.commit();
			}
			// anyone who is interested needs to know about the state change.
			identity.fireContactDetailsChangedEvent(this);
		}

	}

	/**
	 * Change the contact details held in memory.
	 * 
	 * @param details
	 *            the contact details
	 */
	public void changeDetails(ContactDetails details) {

		// Leaves the id and relays as they are, and neither persists nor fires events.
		this.name = details.name;
		this.alaise = details.alaiseName;
		this.encryptionKey = details.encryptionKey;
		this.signingKey = details.signingKey;
		this.emailAdd = details.emailAdd;

	}

	/**
	 * Create the persistant data structure.
	 * 
	 * @param os
	 *            the structure to add the contact fields to.
	 */
	public void create(IDataStructure os) {
		// The short codes and trailing arrays go to the storage layer as they stand: the contact
		// id gets a bound of 50, each public key 2048, and ALAIS is the only field added with 0
		// rather than 1 as the fourth argument.
		os.add(NAME, (short) 18, null, 1, new int[0]);
		os.add(CONTACT_ID, (short) 4, null, 1, new int[] { 50 });
		os.add(EMAIL, (short) 18, null, 1, new int[0]);
		os.add(LAST_SEEN_DATE, (short) 6, null, 1, new int[0]);
		os.add(ALAIS, (short) 18, null, 0, new int[0]);
		os.add(RELAYS, (short) 18, null, 1, new int[0]);

		os.add(PUB_ENC_KEY, (short) 3, null, 1, new int[] { 2048 });

		os.add(PUB_SIGN_KEY, (short) 3, null, 1, new int[] { 2048 });

		os.add(AUTHENTICATION, (short) 10, null, 1, new int[0]);
		os.add(TYPE, (short) 10, null, 1, new int[0]);
		os.add(EXTENTIONS, (short) 18, null, 1, new int[0]);

	}

	public IDataObject createChild(String name) {
		return null;
	}

	public IDataObject createChild(String name, String attr) {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality rests only on the contact id, compared with any IContact's getID().
		if (obj instanceof IContact) {
			IContact contact = (IContact) obj;
			return contactid.equals(contact.getID());
		}
		return false;
	}

	public String getAlaise() {
		if (alaise != null) {
			return alaise;
		}
		return name;
	}

	public String getAlertProviderId() {
		return null;
	}

	public String getContactId() {
		return contactid;
	}

	public String getContactName() {
		return contactName;
	}

	/**
	 * The relays array reference is handed over, not copied.
	 */
	public ContactDetails getDetails() {
		ContactDetails details = new ContactDetails();
		details.name = this.name;
		details.contactId = this.contactid;
		details.alaiseName = this.alaise;
		details.encryptionKey = this.encryptionKey;
		details.signingKey = this.signingKey;
		details.relays = this.relays;
		details.emailAdd = this.getEmailAddress();
		return details;
	}

	public String getEmailAddress() {
		return emailAdd;
	}

	/**
	 * Hex text of a fingerprint taken over both public keys, upper-cased.
	 */
	public String getFingerPrint() {
		return HexUtil.bytesToHex(
				Security.getFingerPrint(encryptionKey, signingKey))
				.toUpperCase();
	}

	public String getID() {
		return contactid;
	}

	public IIdentity getIdentity() {
		return identity;
	}

	public Date getLastSeenDate() {
		return lastSeenDate;
	}

	public String getName() {
		return name;
	}

	public PublicKey getPublicEncrypitonKey() {
		return encryptionKey;
	}

	public PublicKey getPublicSigningKey() {
		return signingKey;
	}

	public String getStatusText() {
		return statusString;
	}

	/**
	 * The single alert id, the same one processStatusEvent fires.
	 */
	public String[] getSupportedAlerts() {
		return new String[] { "com.norbero.collaber.collabercontact.statuschanged" };
	}

	public IReadOnlyVCard getVCard() {
		return null;
	}

	public boolean isAuthenticated() {
		return authentication;
	}

	public boolean isDirty() {
		return false;
	}

	/**
	 * Order matters: obj is stored before initContact, so the identity sees a fully loaded,
	 * persistable contact.
	 */
	public void load(ISavedObject obj) {
		this.name = obj.getString(NAME);
		this.contactid = obj.getString(CONTACT_ID);
		this.lastSeenDate = obj.getDate(LAST_SEEN_DATE);
		this.emailAdd = obj.getString(EMAIL);

		this.alaise = obj.getString(ALAIS);
		if (alaise == null) {
			alaise = name;
		}
		String relayString = obj.getString(RELAYS);
		// A stored empty string yields one empty relay, since "".split(",") gives [""]; "a,b"
		// gives ["a","b"].
		relays = relayString.split(",");
		encryptionKey = Security.makeRSAPublicKey(obj
				.getBytes(PUB_ENC_KEY));
		signingKey = Security.makeRSAPublicKey(obj
				.getBytes(PUB_SIGN_KEY));
		// Stored as 1 or 0 by authenticate and save.
		authentication = obj.getInt(AUTHENTICATION) > 0;
		String exts = obj.getString(EXTENTIONS);
		if (exts != null) {
			String[] extArray = exts.split(",");
			for (int i = 0; i < extArray.length; i++) {
				// Appended to the current list, not replacing it.
				extentions.add(extArray[i]);
			}
		}
		type = obj.getInt(TYPE);
		this.obj = obj;
		identity.initContact(this);
	}

	/**
	 * Process the data received from this contact: status updates and
	 * extension data.
	 * 
	 * @param cData
	 *            the contact and the received data
	 */
	public void processData(ContactData cData) {

		// Code 1 carries a status update; 32767 matches the code sendExtentionData wraps outgoing
		// extension data with; anything else is dropped.
		switch (cData.getType()) {
		case 1:
			processStatusEvent((ContactStatus) cData.next);
			break;
		case 32767:
			processExtentionData(this, (IExtentionData) cData.next);
			break;
		default:
			break;
		}

	}

	/**
	 * Updates text and last-seen time, answers with our own status when needed, replaces and
	 * persists extensions, then notifies listeners.
	 */
	void processStatusEvent(ContactStatus contactStatus) {
		statusString = contactStatus.status;
		LOG.info(name + " Status Changed to:" + statusString);
		if (!statusString.equals("Offline")) {
			lastSeenDate = new Date(System.currentTimeMillis());
		}

		// When the peer's lastSeenStatus differs from the identity's current status text, our
		// status is sent back so the peer catches up.
		if (!contactStatus.lastSeenStatus.equals(identity.getStatusText())) {
			identity.sendStatus(this);
		}
		this.extentions = contactStatus.extentions;
		saveExtentions();
		identity.fireContactStatusChangedEvent(this);
		// Contacts of type TYPE_OTHERS (0) get listener events but no user alert.
		if (type != TYPE_OTHERS) {
			CollaberPlugin
			.getCollaber()
			.getAlertManager()
			.fire("com.norbero.collaber.collabercontact.statuschanged",
					1, statusString, this.getAlaise());
		}
		
		
	}

	/**
	 * Joins with no trailing comma, e.g. [a, b, c] becomes "a,b,c"; skipped until a saved object
	 * exists.
	 */
	private void saveExtentions() {
		if (obj != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < extentions.size(); i++) {
				sb.append(extentions.get(i));
				if (i != extentions.size() - 1) {
					sb.append(",");
				}
			}
			obj.setString(EXTENTIONS, sb.toString());
			obj.commit();
		}

	}

	private void registerAlerts() {
		CollaberPlugin.getCollaber().getAlertManager().register(this);
	}

	public void save(ISavedObject obj, IDataObject parentObject) {
		obj.setString(NAME, name);
		obj.setString(CONTACT_ID, contactid);
		// Writes the current time, not the lastSeenDate field.
		obj.setDate(LAST_SEEN_DATE, new Date(System.currentTimeMillis()));

		obj.setString(EMAIL, emailAdd);

		// Through getAlaise, so the name is stored when no alias is set.
		obj.setString(ALAIS, getAlaise());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < relays.length; i++) {
			sb.append(relays[i]);
			if (i != relays.length - 1) {
				sb.append(",");
			}
		}
		obj.setString(RELAYS, sb.toString());

		obj
				.setBytes(PUB_ENC_KEY,
						Security
								.getBytes(encryptionKey));
		obj.setBytes(PUB_SIGN_KEY,
				Security.getBytes(signingKey));
		obj.setInt(AUTHENTICATION, authentication ? 1 : 0);
		sb = new StringBuffer();
		for (int i = 0; i < extentions.size(); i++) {
			sb.append(extentions.get(i));
			if (i != extentions.size() - 1) {
				sb.append(",");
			}
		}
		obj.setString(EXTENTIONS, sb.toString());

		obj.setInt(TYPE, type);
		// Kept so authenticate, setAlaise, saveExtentions and setType can commit later changes.
		this.obj = obj;
		obj.commit();
	}

	/**
	 * Save the contact details to the file as XML.
	 * 
	 * @param file
	 *            the file pathname.
	 * @throws IOException
	 *             if we cannot write it.
	 */
	public void saveToFile(String file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		XStream stream = new XStream();
		// XStream serialises the ContactDetails snapshot, not the contact itself.
		String xml = stream.toXML(getDetails());
		fos.write(xml.getBytes("UTF-8"));
		fos.close();
	}

	@Override
	public boolean sendExtentionData(IContact contact, IExtentionData data,
			short priority, Date validity) {
		// Type 32767 lets the receiver's processData route it to extension handling; the result is
		// true whatever the send does.
		ContactData cdata = new ContactData(data, (short) 32767);
		identity.sendDataToContact(contact, cdata, (short) 19, priority,
				validity);
		return true;

	}

	/**
	 * Persists and notifies even when the alias is unchanged.
	 */
	public void setAlaise(String alaisName) {
		this.alaise = alaisName;
		if (obj != null) {
			obj.setString(ALAIS, alaisName);
			obj.commit();
		}
		identity.fireContactDetailsChangedEvent(this);
	}

	/**
	 * Same effect as setID; neither persists the id.
	 */
	public void setContactId(String conid) {
		this.contactid = conid;
	}

	/**
	 * contactName is separate from name and only used by this getter and setter.
	 */
	public void setContactName(String contactname) {
		this.contactName = contactname;
	}

	public void setID(String id) {
		contactid = id;
	}

	public void setLastSeenDate(Date date) {
		this.lastSeenDate = date;

	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return this.getAlaise();
	}

	/**
	 * Sets the text directly and notifies listeners, but fires no user alert and does not persist.
	 */
	public void setStatus(String status) {
		statusString = status;
		if (!statusString.equals("Offline")) {
			lastSeenDate = new Date(System.currentTimeMillis());
		}
		identity.fireContactStatusChangedEvent(this);
	}

	public boolean haveExtention(String extention) {
		return extentions.contains(extention);
	}

	/**
	 * Verifies the signature over the contact id's bytes in the platform default charset using the
	 * stored signing key; key or signature errors are logged and give false.
	 */
	public boolean validateSignature(byte[] signature) {
		java.security.Signature sha_rsa;
		try {
			sha_rsa = Security.CreateSignature();
			sha_rsa.initVerify(signingKey);
			sha_rsa.update(contactid.getBytes());
			if (sha_rsa.verify(signature)) {
				return true;
			} else {
				return false;
			}
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
			return false;
		} catch (SignatureException e) {
			e.printStackTrace();
			LOG.error("Exception", e);
			return false;
		}
	}

	public String[] getRelays() {
		return relays;
	}

	public void setRelay(RelayTransport transport) {
		this.relayTransport = transport;
	}

	public RelayTransport getRelay() {
		return this.relayTransport;
	}

	public byte[] buffer = new byte[32768];
	public int outSplitNumber;
	public PeerDetails details;
	public long lastSeen;
	/**
	 * The two flags are independent; isOnline() is true if either is set.
	 */
	private boolean onlineOnRelay;
	private boolean onlineDirectly;
	private int type;

	@Override
	public void setStatus(short status) {
		// Example: relay up, then the direct link drops; NOT_CONNECTED finds onlineOnRelay true,
		// so the text stays "Available".
		String prevStatus = statusString;
		switch (status) {
		case NOT_CONNECTED:
			onlineDirectly = false;
			if (onlineOnRelay) {
				statusString = "Available";
			} else {
				statusString = "Offline";
			}
			break;
		case CONNECTED:
		case IDLE:
			onlineDirectly = true;
			// Only "Offline" is promoted; other text the peer sent is kept.
			if (statusString.equals("Offline")) {
				statusString = "Available";
			}
			// this.status still holds the previous state, so our status is pushed only on entering
			// CONNECTED or IDLE, and only when the identity is not plain "Available".
			if (this.status != CONNECTED && this.status != IDLE) {
				if (!identity.getStatusText().equals("Available")) {
					// let the contact know our current status
					identity.sendStatus(this);
				}
			}
			break;
		case AVAILABLE_ON_RELAY:
			onlineOnRelay = true;
			statusString = "Available";
			break;
		case NOTAVAILABLE_ON_RELAY:
			onlineOnRelay = false;
			if (!onlineDirectly) {
				statusString = "Offline";
			}
			break;
		default:
			break;
		}
		// Listeners hear only about real text changes.
		if (!prevStatus.equals(statusString)) {
			identity.fireContactStatusChangedEvent(this);
		}
		if (status == AVAILABLE_ON_RELAY || status == NOTAVAILABLE_ON_RELAY) {
			// relay availability does not change the direct connection state
			return;
		}
		// Connection teardown runs once per transition; the unfinished message goes to the head of
		// the queue if it still has to reach this contact, so it is resent first, from position
		// zero.
		if (this.status != status) {
			this.status = status;
			if (status == NOT_CONNECTED) {
				// connection dropped: requeue the unfinished message
				waitingForAcc = false;
				if (outMessage != null && outMessage.haveToSend(this)) {
					queue.addFirst(outMessage);
				}
				outMessage = null;
				outPosition = 0;
				channel = null;
				sendingPacket = false;
			}
		}
		LOG.info("Setting Contact Status to :" + statusString
				+ "for contact id: " + contactid);

	}

	public int outPosition;
	public int inPosition;
	public boolean timeOut;

	private InetSocketAddress address;
	public String to;

	public InetSocketAddress getAddress() {
		return address;
	}

	public void resolved(InetSocketAddress address) {
		this.address = address;
	}

	/**
	 * Resets outgoing progress but leaves the queue and channel alone.
	 */
	public void init() {
		outMessage = null;
		outPosition = 0;
		waitingForAcc = false;
	}

	public PeerDetails getPeerDetails() {
		return details;
	}

	/**
	 * Builds peer details from the packet, tagged with this contact's id.
	 */
	public void processAddress(ByteBuffer pckt) {
		details = new PeerDetails(contactid, pckt);
	}

	public boolean isOnline() {
		if (!onlineDirectly && !onlineOnRelay) {
			return false;
		}
		return true;
	}

	public void processDetails(PeerDetails read) {
		details = read;
	}

	/**
	 * A new Migrator on each call; the version and sequence are fixed at 0.
	 */
	public IMigrator getMigrator() {
		return new Migrator();
	}

	public int getVersion() {
		return 0;
	}

	public long nextSequence() {
		return 0;
	}

	public boolean isOnRelay() {
		return onlineOnRelay;
	}

	public boolean isOnDirect() {
		return onlineDirectly;
	}

	public int getType() {
		return type;
	}

	/**
	 * Matches on equality or any shared bit: with type 3, isType(1) gives 3&1=1, so true;
	 * isType(0) is true only when the type is 0.
	 */
	public boolean isType(int type) {
		if (this.type == type) {
			return true;
		}
		// The type is a bit set: any common bit counts as a match.
		if ((this.type & type) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Rewrites every field through save(), which also stamps LAST_SEEN_DATE with the current time.
	 */
	public void setType(int type) {
		this.type = type;
		if (obj != null) {
			save(obj, identity);
		}
	}
}
