package com.norbero.collaber.internal.core;

import com.thoughtworks.xstream.XStream;
import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IAlertManager;
import com.norbero.collaber.core.ICollaber;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IContactDirectory;
import com.norbero.collaber.core.IContactListener;
import com.norbero.collaber.core.IContactSearchListener;
import com.norbero.collaber.core.IDocumentStore;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.IMessageListener;
import com.norbero.collaber.core.INetworkListener;
import com.norbero.collaber.core.INonCollaberContact;
import com.norbero.collaber.core.IRelayStatusMonitor;
import com.norbero.collaber.core.IService;
import com.norbero.collaber.core.IServiceDescriptor;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.ISpaceInvitationListener;
import com.norbero.collaber.core.ISpaceInvitationMessage;
import com.norbero.collaber.core.ISpaceListener;
import com.norbero.collaber.core.ISpaceTemplate;
import com.norbero.collaber.core.IVCard;
import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.ext.AbstractSpace;
import com.norbero.collaber.ext.CollaberObjectOutputStream;
import com.norbero.collaber.ext.ExtendableObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.ICollaberIdentity;
import com.norbero.collaber.ext.ICollaberService;
import com.norbero.collaber.ext.ICollaberSpace;
import com.norbero.collaber.ext.IDirectoryProvider;
import com.norbero.collaber.ext.IDirectorySearchListener;
import com.norbero.collaber.ext.IExtentionData;
import com.norbero.collaber.ext.IProcessingExtention;
import com.norbero.collaber.ext.IServiceData;
import com.norbero.collaber.ext.ISpaceData;
import com.norbero.collaber.ext.ISpaceManager;
import com.norbero.collaber.ext.ISpaceMetaData;
import com.norbero.collaber.internal.core.protocol.CollaberData;
import com.norbero.collaber.internal.core.protocol.ContactAddedEvent;
import com.norbero.collaber.internal.core.protocol.ContactData;
import com.norbero.collaber.internal.core.protocol.ContactStatus;
import com.norbero.collaber.internal.core.protocol.IdentityDetailsChanged;
import com.norbero.collaber.internal.core.protocol.MemberDeleted;
import com.norbero.collaber.internal.core.protocol.MessageData;
import com.norbero.collaber.internal.core.protocol.MessageReceived;
import com.norbero.collaber.internal.core.protocol.SpaceData;
import com.norbero.collaber.internal.core.protocol.SpaceDeletedFromNetwork;
import com.norbero.collaber.internal.core.protocol.SpaceDeletedFromSystem;
import com.norbero.collaber.internal.core.protocol.SpaceInvitation;
import com.norbero.collaber.internal.core.protocol.SpaceInvitationReply;
import com.norbero.collaber.internal.core.protocol.SpaceMetaData;
import com.norbero.collaber.internal.core.protocol.SpaceSyncRequest;
import com.norbero.collaber.internal.core.protocol.UnIvitationFromSpace;
import com.norbero.collaber.internal.migrator.Migrator;
import com.norbero.collaber.internal.net.DiskManager;
import com.norbero.collaber.internal.net.FileMessage;
import com.norbero.collaber.internal.net.sock.RelayTransport;
import com.norbero.collaber.internal.net.sock.Server;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStorage;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.ContactDetails;
import com.norbero.collaber.utils.HexUtil;
import com.norbero.collaber.utils.MessageEvent;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.utils.Security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;

/**
 * One identity of an account: its keys, contacts, spaces, invitations and message history, and the
 * network (server, disk queue, quick messages, space sync and command log) that runs while it is
 * logged in. Stored as a child object of its Account.
 */
public class CollaberIdentity extends ExtendableObject implements
		ICollaberIdentity, IAlertProvider {

	private static Logger LOG = Logger.getLogger(CollaberIdentity.class);

	public static final String FILE_SEPARATOR = File.separator;
	static final String BASE_DIR = System.getProperty("user.home")
			+ FILE_SEPARATOR + ".collaber" + FILE_SEPARATOR;
	private static final int DEFAULT_PORT = 7700;
	private static final long VALIDITY = 30L * 24 * 60 * 60 * 1000;

	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String EMAIL = "email";
	private static final String STATUS = "status";
	private static final String RELAYS = "relays";
	private static final String SIGN_PUB = "signPublicKey";
	private static final String SIGN_PRIV = "signPrivateKey";
	private static final String ENC_PUB = "encPublicKey";
	private static final String ENC_PRIV = "encPrivateKey";
	private static final String DIRECTORIES = "directories";
	private static final String CONTACTS = "contacts";
	private static final String SPACES = "spaces";
	private static final String INVITATIONS = "invitations";
	private static final String NONCONTACTS = "noncontacts";
	private static final String HISTORY = "history";
	private static final String VCARD = "vcard";

	public Server server;
	public DiskManager diskManager;

	private Account account;
	private ISavedObject obj;
	private String id;
	private String name;
	private String email;
	private String statusText = "Available";
	private String[] relays;
	private KeyPair signingKeys;
	private KeyPair encryptionKeys;
	private byte[] signature;
	private ArrayList<String> directories = new ArrayList<String>();

	private CollaberContact self;
	private Map<String, CollaberContact> contacts = new ConcurrentHashMap<String, CollaberContact>();
	private Map<String, RelayTransport> relayTransports = new ConcurrentHashMap<String, RelayTransport>();
	private ArrayList<ISpace> spaces = new ArrayList<ISpace>();
	private ArrayList<SpaceInvitationMessage> invitations = new ArrayList<SpaceInvitationMessage>();
	private ArrayList<INonCollaberContact> nonContacts = new ArrayList<INonCollaberContact>();
	private ArrayList<IService> services = new ArrayList<IService>();
	private ArrayList<String> extentions = new ArrayList<String>();
	private MessageHistoryManager history;
	private VCard vcard;

	private QuickManager quickManager;
	private SpaceSyncronizer spaceSyncronizer;
	private CommandManager commandManager;
	private boolean running;
	private final Object netLock = new Object();
	private boolean relayConnected;
	private long totalIn, totalOut;
	private IRelayStatusMonitor relayStatusMonitor;

	private LinkedBlockingQueue<FileMessage> incoming = new LinkedBlockingQueue<FileMessage>();
	private Set<String> processing = ConcurrentHashMap.newKeySet();
	private Thread processor;

	private ListenerList messageListeners = new ListenerList();
	private ListenerList contactListeners = new ListenerList();
	private ListenerList invitationListeners = new ListenerList();
	private ListenerList spaceListeners = new ListenerList();
	private ListenerList networkListeners = new ListenerList();

	/**
	 * Used for load, import and createChild; fields are filled in later.
	 */
	public CollaberIdentity(Account account) {
		this.account = account;
		CollaberPlugin.getCollaber().getAlertManager().register(this);
	}

	/**
	 * A new identity with a fresh id and new RSA signing and encryption key pairs.
	 */
	public CollaberIdentity(Account account, String name, String email,
			String relayServer) {
		this(account);
		this.id = SecureUtils.createID();
		this.name = name;
		this.email = email;
		this.relays = new String[] { relayServer };
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(2048);
			signingKeys = gen.generateKeyPair();
			encryptionKeys = gen.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------ network

	public void login() {
		synchronized (netLock) {
			if (!running) {
				startNetwork();
			}
		}
	}

	private void startNetwork() {
		try {
			getContact();
			getQuickManager();
			commandManager = new CommandManager(this);
			spaceSyncronizer = new SpaceSyncronizer(this);
			// the disk holds every pending message: load it and queue ours again
			diskManager = new DiskManager(this, BASE_DIR);
			diskManager.loadMessages();
			for (RelayTransport rt : relayTransports.values()) {
				rt.queue.clear();
			}
			for (IContact con : getKnownContacts()) {
				((CollaberContact) con).queue.clear();
				for (FileMessage fm : diskManager.getMessages(con.getID())) {
					if (fm.from.equals(id)) {
						((CollaberContact) con).getRelay().enque(fm);
					}
				}
			}
			for (ISpace sp : getSpaces()) {
				for (FileMessage fm : diskManager.getMessages(sp.getID())) {
					if (fm.from.equals(id)) {
						enqueue(sp, fm);
					}
				}
			}
			server = new Server(new InetSocketAddress(DEFAULT_PORT), this);
			server.start();
			running = true;
			LOG.info("Identity logged in: " + name);
		} catch (Exception e) {
			LOG.error("Unable to start the network", e);
		}
	}

	public void logoff() {
		synchronized (netLock) {
			if (running) {
				stopNetwork();
			}
		}
	}

	private void stopNetwork() {
		running = false;
		server.stop();
		spaceSyncronizer.close();
		synchronized (spaceSyncronizer) {
			spaceSyncronizer.notify();
		}
		for (CollaberContact con : contacts.values()) {
			con.setStatus(CollaberContact.NOTAVAILABLE_ON_RELAY);
			con.setStatus((short) 0);
		}
		for (RelayTransport rt : relayTransports.values()) {
			rt.setStatus((short) 0);
		}
		diskManager.close();
		diskManager = null;
		setRelayConnection(false);
		LOG.info("Identity logged off: " + name);
	}

	public boolean isRunning() {
		return running;
	}

	private synchronized DiskManager disk() {
		if (diskManager == null) {
			diskManager = new DiskManager(this, BASE_DIR);
		}
		return diskManager;
	}

	public String getRootDir() {
		File dir = new File(BASE_DIR + "network" + FILE_SEPARATOR + id);
		dir.mkdirs();
		return dir.getPath();
	}

	public File getRelayFolder() {
		return new File(getRootDir(), "relays");
	}

	public RelayTransport[] getRelayTransports() {
		return relayTransports.values().toArray(new RelayTransport[0]);
	}

	public String[] getRelays() {
		return relays;
	}

	public byte[] getPublicSignKey() {
		return Arrays.copyOf(Security.getBytes(getPublicSigningKey()),
				Server.ENCRYPTION_KEY_LENGTH);
	}

	public synchronized byte[] getSignature() {
		if (signature == null) {
			try {
				Signature sig = Security.CreateSignature();
				sig.initSign(signingKeys.getPrivate());
				sig.update(id.getBytes());
				signature = sig.sign();
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
		return signature;
	}

	public KeyPair getSigningKeys() {
		return signingKeys;
	}

	public KeyPair getEncryptionKeys() {
		return encryptionKeys;
	}

	public void setSpeed(int in, int out) {
		totalIn += in;
		totalOut += out;
		for (Object l : networkListeners.getListeners()) {
			((INetworkListener) l).speedChanged(out, in);
			((INetworkListener) l).dataChanged(totalOut, totalIn);
		}
	}

	public void setRelayConnection(boolean connected) {
		relayConnected = connected;
		for (Object l : networkListeners.getListeners()) {
			((INetworkListener) l).relayConnectionChanged(connected);
		}
	}

	public boolean getRelayStatus() {
		return relayConnected;
	}

	public void updateRelayStatus(String relay, int status) {
		if (relayStatusMonitor != null) {
			relayStatusMonitor.statusChanged(this, relay, status);
		}
	}

	public void setRelayStatusMonitor(IRelayStatusMonitor monitor) {
		this.relayStatusMonitor = monitor;
	}

	public synchronized QuickManager getQuickManager() {
		if (quickManager == null) {
			quickManager = new QuickManager(this);
		}
		return quickManager;
	}

	// ------------------------------------------------------------ details

	public IAccount getAccount() {
		return account;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		detailsChanged();
	}

	public String getEmailAddress() {
		return email;
	}

	public void setEmailAddress(String emailAddress) {
		this.email = emailAddress;
		detailsChanged();
	}

	private void detailsChanged() {
		if (obj != null) {
			obj.setString(NAME, name);
			obj.setString(EMAIL, email);
			obj.commit();
		}
		ContactDetails details = getContact().getDetails();
		details.name = name;
		details.alaiseName = name;
		details.emailAdd = email;
		getContact().changeDetails(details);
		IdentityDetailsChanged changed = new IdentityDetailsChanged();
		changed.details = details;
		for (CollaberContact con : contacts.values()) {
			if (con.getType() != CollaberContact.TYPE_OTHERS) {
				sendDataToContact(con, changed,
						CollaberData.IDENTITY_DETAILS_CHANGED,
						ICollaber.PRIORITY_NORMAL, null);
			}
		}
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
		if (obj != null) {
			obj.setString(STATUS, statusText);
			obj.commit();
		}
		for (CollaberContact con : contacts.values()) {
			if (con.isOnline()) {
				sendStatus(con);
			}
		}
	}

	public PublicKey getPublicEncryptionKey() {
		return encryptionKeys.getPublic();
	}

	public PublicKey getPublicSigningKey() {
		return signingKeys.getPublic();
	}

	public String getFingerPrint() {
		return HexUtil.bytesToHex(
				Security.getFingerPrint(getPublicEncryptionKey(),
						getPublicSigningKey())).toUpperCase();
	}

	public synchronized IVCard getVCard() {
		if (vcard == null) {
			vcard = new VCard();
			if (obj != null) {
				obj.setObject(VCARD, vcard);
				obj.commit();
			}
		}
		return vcard;
	}

	public IAlertManager getAlertManager() {
		return CollaberPlugin.getCollaber().getAlertManager();
	}

	public IDocumentStore getDocumentStore() {
		return account.getDocumentStore();
	}

	public IDataStorage getDataStorage() {
		return CollaberPlugin.getCollaber().getDataStore();
	}

	public String[] getSupportedAlerts() {
		return new String[] { ALERT_CONTACTADDED, ALERT_MESSAGEARRIVED,
				ALERT_SPACEINVITATION, ALERT_SPACEINVITATIONREPLY,
				ALERT_CONTACTREMOVED, ALERT_SPACEREMOVED_FROM_SYSTEM,
				ALERT_SPACEREMOVED_FROM_NETWORK };
	}

	public String getAlertProviderId() {
		return null;
	}

	private void alert(String topic, Object data) {
		CollaberPlugin.getCollaber().getAlertManager().fire(topic, 1, data,
				this);
	}

	// ------------------------------------------------------------ contacts

	public CollaberContact getContact() {
		synchronized (contacts) {
			if (self == null) {
				new CollaberContact(this, true);
			}
		}
		return self;
	}

	public CollaberContact getContact(String contactId) {
		if (contactId == null) {
			return null;
		}
		if (contactId.equals(id)) {
			return getContact();
		}
		return contacts.get(contactId);
	}

	/**
	 * Registers the contact and gives it the relay transport of its first relay.
	 */
	public void initContact(CollaberContact con) {
		con.network = this;
		if (con.getID().equals(id)) {
			self = con;
		} else {
			contacts.put(con.getID(), con);
		}
		String relay = con.getRelays()[0];
		RelayTransport rt = relayTransports.get(relay);
		if (rt == null) {
			rt = new RelayTransport(this, relay);
			relayTransports.put(relay, rt);
		}
		con.setRelay(rt);
		if (!rt.getContacts().contains(con)) {
			rt.addContact(con);
		}
	}

	public IContact[] getContacts() {
		ArrayList<IContact> list = new ArrayList<IContact>();
		for (CollaberContact con : contacts.values()) {
			if ((con.getType() & CollaberContact.TYPE_CONTACTS) != 0) {
				list.add(con);
			}
		}
		return list.toArray(new IContact[0]);
	}

	public IContact[] getKnownContacts() {
		ArrayList<IContact> list = new ArrayList<IContact>(contacts.values());
		list.add(0, getContact());
		return list.toArray(new IContact[0]);
	}

	public CollaberContact createContact(ContactDetails details) {
		synchronized (contacts) {
			CollaberContact con = getContact(details.contactId);
			if (con == null) {
				con = new CollaberContact(details, this);
				if (obj != null) {
					obj.addToList(CONTACTS, con);
					obj.commit();
				}
			}
			return con;
		}
	}

	public void addContact(IContact contact) {
		CollaberContact con = getContact(contact.getID());
		if (con == null || con == self
				|| (con.getType() & CollaberContact.TYPE_CONTACTS) != 0) {
			return;
		}
		con.setType(con.getType() | CollaberContact.TYPE_CONTACTS);
		for (Object l : contactListeners.getListeners()) {
			((IContactListener) l).contactAdded(con);
		}
		ContactAddedEvent event = new ContactAddedEvent();
		event.details = getContact().getDetails();
		event.date = new Date();
		sendDataToContact(con, event, CollaberData.CONTACT_ADDED,
				ICollaber.PRIORITY_NORMAL, null);
	}

	public void addMemberContact(CollaberContact con,
			boolean ignoreContactRequirement) {
		if (ignoreContactRequirement) {
			con.setType(con.getType() | CollaberContact.TYPE_MEMBERS);
		}
	}

	/**
	 * A contact still member of a space stays known; otherwise it is forgotten.
	 */
	public void removeContact(IContact contact) {
		CollaberContact con = getContact(contact.getID());
		if (con == null || con == self) {
			return;
		}
		if ((con.getType() & CollaberContact.TYPE_MEMBERS) != 0) {
			con.setType(con.getType() & ~CollaberContact.TYPE_CONTACTS);
		} else {
			contacts.remove(con.getID());
			con.getRelay().removeContact(con);
			if (obj != null) {
				obj.removeFromList(CONTACTS, con);
				obj.commit();
			}
		}
		for (Object l : contactListeners.getListeners()) {
			((IContactListener) l).contactRemoved(con);
		}
		alert(ALERT_CONTACTREMOVED, con);
	}

	public boolean importContactFromFile(String fileName) throws IOException {
		XStream xstream = new XStream();
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypes(new Class[] { ContactDetails.class });
		FileInputStream in = new FileInputStream(fileName);
		ContactDetails details;
		try {
			details = (ContactDetails) xstream.fromXML(in);
		} finally {
			in.close();
		}
		if (details.contactId == null || details.contactId.equals(id)) {
			return false;
		}
		addContact(createContact(details));
		return true;
	}

	public void searchContacts(String keyword, int fields,
			IContactDirectory directory, final IContactSearchListener listener) {
		((IDirectoryProvider) directory).searchRequest(this, keyword, fields,
				new IDirectorySearchListener() {
					public boolean contactFound(IContact contact) {
						return listener.contactFound(contact);
					}

					public void searchFinished() {
						listener.searchFinished();
					}
				});
	}

	public INonCollaberContact createNonCollaberContact(String name) {
		VCard card = new VCard();
		card.setFullName(name);
		XStream xstream = new XStream();
		xstream.alias("VCard", VCard.class);
		return new NonCollaberContact(xstream.toXML(card), this);
	}

	public void addNonCollaberContacts(INonCollaberContact[] list) {
		for (INonCollaberContact con : list) {
			nonContacts.add(con);
			if (obj != null) {
				obj.addToList(NONCONTACTS, con);
			}
		}
		if (obj != null) {
			obj.commit();
		}
	}

	public void removeNonInsynContact(INonCollaberContact con) {
		nonContacts.remove(con);
		if (obj != null) {
			obj.removeFromList(NONCONTACTS, con);
			obj.commit();
		}
	}

	public INonCollaberContact[] getNonCollaberContacts() {
		return nonContacts.toArray(new INonCollaberContact[0]);
	}

	public void sendStatus(CollaberContact con) {
		ContactStatus status = new ContactStatus(extentions);
		status.status = statusText;
		status.lastSeenStatus = con.getStatusText();
		sendDataToContact(con, new ContactData(status,
				ContactData.STATUE_EVENT), CollaberData.CONTACT_DATA,
				ICollaber.PRIORITY_HIGH, null);
	}

	public void fireContactStatusChangedEvent(CollaberContact con) {
		for (Object l : contactListeners.getListeners()) {
			((IContactListener) l).contactStatusChanged(con);
		}
	}

	public void fireContactDetailsChangedEvent(CollaberContact con) {
		for (Object l : contactListeners.getListeners()) {
			((IContactListener) l).contactPropertiesChanged(con);
		}
	}

	@Override
	public void registerProcessor(String extention,
			IProcessingExtention processor) {
		super.registerProcessor(extention, processor);
		if (!extentions.contains(extention)) {
			extentions.add(extention);
		}
	}

	@Override
	public void unregisterProcessor(String extention,
			IProcessingExtention processor) {
		super.unregisterProcessor(extention, processor);
		extentions.remove(extention);
	}

	// ------------------------------------------------------------ sending

	private CollaberData data(short type, Serializable next) {
		CollaberData data = new CollaberData();
		data.type = type;
		data.next = next;
		data.identityID = id;
		data.details = getContact().getDetails();
		return data;
	}

	private static Date validity(Date date) {
		return date != null ? date : new Date(System.currentTimeMillis()
				+ VALIDITY);
	}

	/**
	 * Writes an individual message to disk and queues it on the contact, or on its relay when the
	 * contact is not connected directly.
	 */
	private void send(OutgoingProtocolData data, IContact to) {
		CollaberContact con = (CollaberContact) to;
		if (con == null || con == getContact()) {
			return;
		}
		data.write();
		try {
			FileMessage fm = disk().create(con, data);
			if (con.isOnDirect()) {
				con.enque(fm);
			} else {
				con.getRelay().enque(fm);
			}
		} catch (IOException e) {
			LOG.error("Exception", e);
		}
	}

	/**
	 * Queues a group message on every member connected directly and once on the relay of each
	 * other member.
	 */
	private void enqueue(ISpace space, FileMessage fm) throws IOException {
		HashSet<RelayTransport> rts = new HashSet<RelayTransport>();
		for (IMember mem : space.getMembers()) {
			CollaberContact con = (CollaberContact) mem.getContact();
			if (con == getContact()) {
				continue;
			}
			if (con.isOnDirect()) {
				con.enque(fm);
			} else {
				rts.add(con.getRelay());
			}
		}
		for (RelayTransport rt : rts) {
			rt.enque(fm);
		}
		if (space.getMemberCount() < 2) {
			fm.checkAndDelete();
		}
	}

	public void sendDataToContact(IContact contact, Serializable data,
			short type, short flowBlockingType, Date syncDate) {
		send(new OutgoingProtocolData(this, contact, flowBlockingType,
				validity(syncDate), data(type, data)), contact);
	}

	public void sendServiceData(IContact contact, IServiceData serviceData,
			short flowBlockingType, Date syncDate) {
		sendDataToContact(contact, serviceData, CollaberData.SERVICE_DATA,
				flowBlockingType, syncDate);
	}

	@Override
	public boolean sendExtentionData(IContact to, IExtentionData data,
			short priority, Date validtill) {
		sendDataToContact(to, data, CollaberData.EXTENTION_DATA, priority,
				validtill);
		return true;
	}

	private void sendInSpace(ICollaberSpace space, IContact to, short type,
			Serializable next) {
		CollaberData data = data(type, next);
		data.spaceID = space.getID();
		send(new OutgoingProtocolData(this, space, to,
				ICollaber.PRIORITY_NORMAL, validity(null), data), to);
	}

	public void sendSpaceDataToMember(IMember member, ICollaberSpace space,
			ISpaceData message, short type, Date date) {
		CollaberData data = data(type, message);
		data.spaceID = space.getID();
		send(new OutgoingProtocolData(this, space, member.getContact(),
				ICollaber.PRIORITY_NORMAL, validity(date), data), member
				.getContact());
	}

	private static SpaceData spaceData(ICollaberSpace space, Command cmd) {
		SpaceData sd = new SpaceData();
		sd.type = CollaberData.SPACE_DATA;
		sd.spaceId = space.getID();
		sd.next = cmd;
		return sd;
	}

	/**
	 * Sends the command to all members with the current space key, then advances our own command
	 * count and the space sequence.
	 */
	public void sendCommand(ICollaberSpace space, Command cmd) {
		CollaberData data = data(CollaberData.SPACE_DATA, spaceData(space, cmd));
		data.spaceID = space.getID();
		OutgoingProtocolData opd = new OutgoingProtocolData(this, space,
				ICollaber.PRIORITY_NORMAL, validity(null), space.getKey(), data,
				SecureUtils.createID(), cmd.version);
		opd.write();
		try {
			enqueue(space, disk().create(space, opd));
		} catch (IOException e) {
			LOG.error("Exception", e);
		}
		((Member) space.getIdentityMember()).incMsgCount();
		space.incSequence();
	}

	public void sendSpaceSyncRequest(AbstractSpace space, IContact con,
			long upTo) {
		sendInSpace(space, con, CollaberData.SPACE_SYNC_REQ,
				new SpaceSyncRequest(space, upTo));
	}

	// ------------------------------------------------------------ messages

	public IMessage createMessage(IContact[] to) {
		return new CollaberMessage(this, to);
	}

	public void sendMessage(IMessage message) {
		sendMessage(message, false);
	}

	public void sendMessage(IMessage message, boolean isSpaceMessage) {
		CollaberMessage msg = (CollaberMessage) message;
		msg.setState(IMessage.SENDING);
		MessageData data = msg.getMessageData();
		for (IContact to : msg.getTo()) {
			sendDataToContact(to, data, CollaberData.MESSAGE,
					ICollaber.PRIORITY_NORMAL, null);
		}
		msg.setState(IMessage.SENT);
		if (!isSpaceMessage) {
			getMessageHistoryManager().addToList(msg, true);
		}
	}

	public void messageOpened(CollaberMessage message) {
		if (message.getFrom() != null) {
			sendDataToContact(message.getFrom(), new MessageReceived(message,
					this), CollaberData.MESSAGE_RECEIVED,
					ICollaber.PRIORITY_NORMAL, null);
		}
	}

	public synchronized MessageHistoryManager getMessageHistoryManager() {
		if (history == null) {
			history = new MessageHistoryManager(this);
			if (obj != null) {
				obj.setObject(HISTORY, history);
				obj.commit();
			}
		}
		return history;
	}

	// ------------------------------------------------------------ spaces

	public ISpace[] getSpaces() {
		synchronized (spaces) {
			return spaces.toArray(new ISpace[0]);
		}
	}

	public ICollaberSpace getSpace(String spaceId) {
		for (ISpace sp : getSpaces()) {
			if (sp.getID().equals(spaceId)) {
				return (ICollaberSpace) sp;
			}
		}
		return null;
	}

	public ISpace createSpace(ISpaceTemplate template, String title,
			String description) {
		ICollaberSpace space = ((ISpaceManager) template).createSpace(this,
				title, description);
		addSpace(space);
		return space;
	}

	private void addSpace(ICollaberSpace space) {
		synchronized (spaces) {
			spaces.add(space);
		}
		if (obj != null) {
			obj.addToList(SPACES, space, space.getTemplate().getID());
			obj.commit();
		}
		for (Object l : spaceListeners.getListeners()) {
			((ISpaceListener) l).spaceCreated(space);
		}
	}

	private void removeSpace(ISpace space, boolean fromNetwork) {
		ICollaberSpace sp = (ICollaberSpace) space;
		((ISpaceManager) sp.getTemplate()).removeSpace(sp,
				sp.getIdentityMember());
		synchronized (spaces) {
			spaces.remove(space);
		}
		if (obj != null) {
			obj.removeFromList(SPACES, space);
			obj.commit();
		}
		if (running) {
			server.removeSpace(space);
		}
		for (Object l : spaceListeners.getListeners()) {
			((ISpaceListener) l).spaceRemoved(space, fromNetwork);
		}
		alert(fromNetwork ? ALERT_SPACEREMOVED_FROM_NETWORK
				: ALERT_SPACEREMOVED_FROM_SYSTEM, space);
	}

	/**
	 * Leaves the space: the other members drop us, and the space is removed here only.
	 */
	public void removeSpaceFromSystem(ISpace space) {
		for (IMember mem : space.getMembers()) {
			sendDataToContact(mem.getContact(), new SpaceDeletedFromSystem(
					space.getID(), id), CollaberData.SPACE_DELETED_FROM_SYSTEM,
					ICollaber.PRIORITY_NORMAL, null);
		}
		removeSpace(space, false);
	}

	public void removeSpaceFromNetwork(ISpace space)
			throws InsufficientPermissionException {
		ICollaberSpace sp = (ICollaberSpace) space;
		if (!sp.getPermission("PERMISSION_DELETE_SPACE_FROM_NETWORK").check(
				sp.getIdentityMember())) {
			throw new InsufficientPermissionException();
		}
		for (IMember mem : space.getMembers()) {
			sendDataToContact(mem.getContact(), new SpaceDeletedFromNetwork(
					space.getID(), id), CollaberData.SPACE_DELETED_FROM_NETWORK,
					ICollaber.PRIORITY_NORMAL, null);
		}
		removeSpace(space, true);
	}

	public void removeMemberFromSpace(ICollaberSpace space, IMember member)
			throws InsufficientPermissionException {
		if (!space.getPermission("PERMISSION_DELETE_MEMBER").check(
				space.getIdentityMember())) {
			throw new InsufficientPermissionException();
		}
		MemberDeleted deleted = new MemberDeleted(space, member, space.getKey());
		for (IMember mem : space.getMembers()) {
			sendInSpace(space, mem.getContact(), CollaberData.MEMBER_REMOVED,
					deleted);
		}
		sendDataToContact(member.getContact(), new UnIvitationFromSpace(space),
				CollaberData.SPACE_UNIVITATION, ICollaber.PRIORITY_NORMAL, null);
	}

	public ISpace reloadSpace(ISpace space) {
		ISpace reloaded = (ISpace) obj.reloadObject((IDataObject) space,
				SPACES);
		if (reloaded != null) {
			synchronized (spaces) {
				spaces.set(spaces.indexOf(space), reloaded);
			}
		}
		return reloaded;
	}

	public void spaceModified(ICollaberSpace space, String modification) {
		for (Object l : spaceListeners.getListeners()) {
			((ISpaceListener) l).spaceModified(space, modification);
		}
	}

	// ------------------------------------------------------------ invitations

	public String inviteContact(ICollaberSpace space, IContact contact,
			String role, IMessage message) {
		SpaceInvitation invitation = new SpaceInvitation(space, contact, role,
				this);
		if (message != null) {
			invitation.messageData = ((CollaberMessage) message)
					.getMessageData();
		}
		sentInvitations(invitation);
		sendDataToContact(contact, invitation, CollaberData.SPACE_INVITATION,
				ICollaber.PRIORITY_HIGH, null);
		return invitation.invitationId;
	}

	/**
	 * The invitations this identity sent, kept in its folder: invitation id = space id, the invited
	 * contact's id (empty for a file that anybody may open) and the role, so that a reply is taken only
	 * for an invitation sent, and with the role it offered.
	 */
	private synchronized Properties sentInvitations(SpaceInvitation add) {
		Properties sent = new Properties();
		File file = new File(getRootDir(), "sentinvitations.properties");
		try {
			if (file.exists()) {
				try (FileInputStream in = new FileInputStream(file)) {
					sent.load(in);
				}
			}
			if (add != null) {
				sent.setProperty(add.invitationId, add.spaceId + ","
						+ (add.contactId == null ? "" : add.contactId) + "," + add.role);
				try (FileOutputStream out = new FileOutputStream(file)) {
					sent.store(out, null);
				}
			}
		} catch (IOException e) {
			LOG.error("Exception", e);
		}
		return sent;
	}

	/**
	 * Writes a .csi file that anybody can open to join the space with the given role.
	 */
	public void createInvitationFile(ICollaberSpace space, String filePath,
			String role, boolean requireConfirmation) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream(filePath));
			SpaceInvitation invitation = new SpaceInvitation(space, role, this,
					requireConfirmation);
			sentInvitations(invitation);
			out.writeObject(invitation);
			out.close();
		} catch (IOException e) {
			LOG.error("Exception", e);
		}
	}

	public boolean openInvitationFromFile(String fileName) throws IOException {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(
				fileName)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				if (!isAllowedInvitationClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(),
							"Class not allowed in an invitation file");
				}
				return super.resolveClass(desc);
			}
		};
		SpaceInvitation invitation;
		try {
			invitation = (SpaceInvitation) in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
		if (invitation.fromId.equals(id)
				|| getInvitation(invitation.invitationId) != null) {
			return false;
		}
		createContact(invitation.contactDetails);
		receiveInvitation(invitation);
		return true;
	}

	private static boolean isAllowedInvitationClass(String name) {
		String n = name;
		while (n.startsWith("[")) {
			n = n.substring(1);
		}
		if (n.length() == 1) {
			return true;
		}
		if (n.startsWith("L") && n.endsWith(";")) {
			n = n.substring(1, n.length() - 1);
		}
		return n.startsWith("com.norbero.collaber.")
				|| n.startsWith("java.lang.") || n.startsWith("java.util.")
				|| n.startsWith("java.math.")
				|| n.startsWith("java.security.")
				|| n.startsWith("javax.crypto.");
	}

	private void receiveInvitation(SpaceInvitation invitation) {
		SpaceInvitationMessage sim = new SpaceInvitationMessage(invitation,
				this);
		synchronized (invitations) {
			invitations.add(sim);
		}
		if (obj != null) {
			obj.addToList(INVITATIONS, sim);
			obj.commit();
		}
		for (Object l : invitationListeners.getListeners()) {
			((ISpaceInvitationListener) l).gotSpaceInvitation(sim);
		}
		alert(ALERT_SPACEINVITATION, sim);
	}

	public ISpaceInvitationMessage getInvitation(String invitationId) {
		synchronized (invitations) {
			for (SpaceInvitationMessage sim : invitations) {
				if (sim.getInvitationId().equals(invitationId)) {
					return sim;
				}
			}
		}
		return null;
	}

	public void acceptSpaceInvitation(String invitationId) {
		SpaceInvitationMessage sim = (SpaceInvitationMessage) getInvitation(invitationId);
		if (sim == null) {
			return;
		}
		sim.setKeyPair(Security.createDHKeyPairForSpace(sim.getSpaceId(),
				getPublicSigningKey(), getPublicEncryptionKey(),
				sim.dhParamSpec));
		replyToInvitation(sim, "Accepted");
	}

	public void rejectSpaceInvitation(String invitationId) {
		SpaceInvitationMessage sim = (SpaceInvitationMessage) getInvitation(invitationId);
		if (sim != null) {
			replyToInvitation(sim, "Rejected");
		}
	}

	private void replyToInvitation(SpaceInvitationMessage sim, String status) {
		SpaceInvitationReply reply = new SpaceInvitationReply(sim, status);
		reply.contactId = id;
		sendDataToContact(getContact(sim.getFromId()), reply,
				CollaberData.SPACE_INVITATION_REPLY, ICollaber.PRIORITY_HIGH,
				null);
	}

	/**
	 * An accepted reply to an invitation this identity sent makes the contact a member, with the role
	 * the invitation offered; it then gets the space meta data.
	 */
	private void processInvitationReply(CollaberContact from,
			SpaceInvitationReply reply) {
		alert(ALERT_SPACEINVITATIONREPLY, new SpaceInvitationMessageReply(
				reply, this));
		AbstractSpace space = (AbstractSpace) getSpace(reply.spaceId);
		String[] sent = sentInvitations(null).getProperty(
				String.valueOf(reply.invitationId), ",,").split(",", 3);
		if (space == null || from == null
				|| !"Accepted".equalsIgnoreCase(reply.status)
				|| space.getMember(from.getID()) != null
				|| !sent[0].equals(reply.spaceId)
				|| !(sent[1].isEmpty() || sent[1].equals(from.getID()))) {
			return;
		}
		ISpaceMetaData meta = space.getSpaceMetaData();
		Member member = new Member(from, space, reply.dhPublicKey,
				space.getPrivateDHKey(), meta.getSequenceID(),
				space.getRole(sent[2]));
		addMemberContact(from, true);
		space.addSpaceMember(member);
		sendDataToContact(from, new SpaceMetaData(meta, reply.invitationId),
				CollaberData.SPACE_META_DATA, ICollaber.PRIORITY_HIGH, null);
	}

	private void processSpaceMetaData(CollaberContact from, SpaceMetaData smd) {
		SpaceInvitationMessage sim = (SpaceInvitationMessage) getInvitation(smd.id);
		if (sim == null || sim.dhKeyPair == null
				|| getSpace(smd.data.getId()) != null) {
			return;
		}
		ISpaceManager manager = (ISpaceManager) CollaberPlugin.getCollaber()
				.getSpaceTemplate(smd.data.getSpaceTemplateId());
		ICollaberSpace space = manager.createSpace(this, smd.data,
				sim.dhKeyPair, sim.role);
		addSpace(space);
		if (spaceSyncronizer != null) {
			spaceSyncronizer.syncNow(space, space.getMember(from.getID()), -1);
		}
	}

	// ------------------------------------------------------------ incoming

	public boolean isProcessing(FileMessage fm) {
		return processing.contains(fm.id);
	}

	/**
	 * Called when all splits of a message are on disk; the message is decoded and dispatched on a
	 * separate thread.
	 */
	public void processMessage(FileMessage fm) {
		if (fm.from.equals(id) || !processing.add(fm.id)) {
			return;
		}
		synchronized (incoming) {
			if (processor == null) {
				processor = new Thread(new Runnable() {
					public void run() {
						while (true) {
							try {
								process(incoming.take());
							} catch (InterruptedException e) {
								return;
							}
						}
					}
				}, "Collaber Message Processor");
				processor.setDaemon(true);
				processor.start();
			}
		}
		incoming.add(fm);
	}

	private void process(FileMessage fm) {
		boolean done = true;
		try {
			CollaberData data = (CollaberData) new IncomingProtocolData(this,
					fm).read();
			CollaberContact from = getContact(fm.from);
			if (from == null && data.details != null
					&& fm.from.equals(data.details.contactId)) {
				from = createContact(data.details);
			}
			done = dispatch(fm, from, data);
		} catch (NoSuchSpaceException e) {
			done = false;
		} catch (OutOfSyncException e) {
			done = false;
		} catch (Exception e) {
			LOG.error("Unable to process message " + fm.id, e);
		}
		try {
			DiskManager dm = diskManager;
			if (done && dm != null) {
				dm.processingObject(fm);
				fm.checkAndDelete();
			}
		} catch (IOException e) {
			LOG.error("Exception", e);
		} finally {
			processing.remove(fm.id);
		}
	}

	/**
	 * Returns false when the message must be kept to be processed again later.
	 */
	private boolean dispatch(FileMessage fm, CollaberContact from,
			CollaberData data) {
		Serializable next = data.next;
		AbstractSpace space = null;
		Member sender = null;
		if (data.spaceID != null) {
			space = (AbstractSpace) getSpace(data.spaceID);
			sender = space == null ? null : space.getMember(fm.from);
			if (sender == null) {
				return true;
			}
		}
		switch (data.type) {
		case CollaberData.CONTACT_DATA:
			if (from != null) {
				from.processData((ContactData) next);
			}
			break;
		case CollaberData.CONTACT_ADDED:
			alert(ALERT_CONTACTADDED, from);
			break;
		case CollaberData.MESSAGE:
			CollaberMessage msg = new CollaberMessage(this, (MessageData) next);
			if (!keepMessage(msg)) {
				break;
			}
			getMessageHistoryManager().addToList(msg, false);
			for (Object l : messageListeners.getListeners()) {
				((IMessageListener) l).gotMessage(new MessageEvent());
			}
			alert(ALERT_MESSAGEARRIVED, msg);
			break;
		case CollaberData.MESSAGE_RECEIVED:
			CollaberMessage sent = getMessageHistoryManager().getMessage(
					((MessageReceived) next).getID());
			if (sent != null) {
				sent.setState(IMessage.OPENED);
			}
			break;
		case CollaberData.IDENTITY_DETAILS_CHANGED:
			ContactDetails details = ((IdentityDetailsChanged) next).details;
			if (from != null && details != null) {
				from.changeDetails(details);
				if (from.getSavedObject() != null) {
					from.save(from.getSavedObject(), this);
				}
				fireContactDetailsChangedEvent(from);
			}
			break;
		case CollaberData.SPACE_INVITATION:
			receiveInvitation((SpaceInvitation) next);
			break;
		case CollaberData.SPACE_INVITATION_REPLY:
			processInvitationReply(from, (SpaceInvitationReply) next);
			break;
		case CollaberData.SPACE_META_DATA:
			processSpaceMetaData(from, (SpaceMetaData) next);
			break;
		case CollaberData.SPACE_DATA:
			return processCommand(fm, space, sender, (ISpaceData) next);
		case CollaberData.SPACE_SYNC_REQ:
			processSyncRequest(space, sender, (SpaceSyncRequest) next);
			break;
		case CollaberData.SPACE_KEYS_LIST:
			space.processKeyDependency((SpaceKeysList) next, sender);
			break;
		case CollaberData.MEMBER_REMOVED:
			Member removed = space.getMember(((MemberDeleted) next).memberId);
			if (removed != null
					&& space.getPermission("PERMISSION_DELETE_MEMBER").check(
							sender)) {
				space.deleteSpaceMember(removed);
			}
			break;
		case CollaberData.SPACE_UNIVITATION:
			removeFromMember(((UnIvitationFromSpace) next).spaceId, fm.from,
					"PERMISSION_DELETE_MEMBER");
			break;
		case CollaberData.SPACE_DELETED_FROM_NETWORK:
			removeFromMember(((SpaceDeletedFromNetwork) next).spaceId,
					fm.from, "PERMISSION_DELETE_SPACE_FROM_NETWORK");
			break;
		case CollaberData.SPACE_DELETED_FROM_SYSTEM:
			AbstractSpace left = (AbstractSpace) getSpace(((SpaceDeletedFromSystem) next).spaceId);
			if (left != null && left.getMember(fm.from) != null) {
				left.deleteSpaceMember(left.getMember(fm.from));
			}
			break;
		case CollaberData.SERVICE_DATA:
			IServiceData sd = (IServiceData) next;
			for (IService service : getServices()) {
				if (service.getID().equals(sd.getServiceID())) {
					((ICollaberService) service).processData(from, sd);
				}
			}
			break;
		case CollaberData.EXTENTION_DATA:
			processExtentionData(from, (IExtentionData) next);
			break;
		default:
			LOG.info("Unhandled data type " + data.type + " from " + fm.from);
		}
		return true;
	}

	/**
	 * The space is removed when a member allowed to do so asks for it.
	 */
	private void removeFromMember(String spaceId, String memberId,
			String permission) {
		ICollaberSpace space = getSpace(spaceId);
		if (space != null && space.getMember(memberId) != null
				&& space.getPermission(permission).check(
						space.getMember(memberId))) {
			removeSpace(space, true);
		}
	}

	/**
	 * Applies a space command in order of its author's command count; a gap asks the sender for a
	 * sync and keeps the message.
	 */
	private boolean processCommand(FileMessage fm, AbstractSpace space,
			Member sender, ISpaceData data) {
		Command cmd = (Command) data.getNext();
		Member author = space.getMember(cmd.memberID);
		if (author == null) {
			return true;
		}
		if (cmd.version > author.getMsgCount()) {
			spaceSyncronizer.syncNow(space, sender, cmd.version);
			return false;
		}
		commandManager.start(space, cmd, fm.id);
		space.processCommand(cmd, author);
		commandManager.finish(fm.id);
		return true;
	}

	/**
	 * Sends the requesting member every command it has not seen, and our keys when it lacks some.
	 */
	private void processSyncRequest(AbstractSpace space, Member sender,
			SpaceSyncRequest request) {
		sender.updateStatus(request);
		for (IMember mem : space.getMembers()) {
			Long seen = request.state.get(mem.getID());
			for (long v = seen == null ? 0 : seen; v < ((Member) mem)
					.getMsgCount(); v++) {
				Command cmd = space.getCommand(mem.getID(), v);
				if (cmd != null) {
					sendInSpace(space, sender.getContact(),
							CollaberData.SPACE_DATA, spaceData(space, cmd));
				}
			}
		}
		if (request.keys == null
				|| request.keys.length < space.getKeys().length) {
			sendInSpace(space, sender.getContact(),
					CollaberData.SPACE_KEYS_LIST, new SpaceKeysList(space, id));
		}
	}

	// ------------------------------------------------------------ listeners

	public void addMessageListener(IMessageListener listener) {
		messageListeners.add(listener);
	}

	public void removeMessageListener(IMessageListener listener) {
		messageListeners.remove(listener);
	}

	public void addContactListener(IContactListener listener) {
		contactListeners.add(listener);
	}

	public void removeContactListener(IContactListener listener) {
		contactListeners.remove(listener);
	}

	public void addSpaceInvitationListener(ISpaceInvitationListener listener) {
		invitationListeners.add(listener);
	}

	public void removeSpaceInvitationListener(
			ISpaceInvitationListener listener) {
		invitationListeners.remove(listener);
	}

	public void addSpaceListener(ISpaceListener listener) {
		spaceListeners.add(listener);
	}

	public void removeSpaceListener(ISpaceListener listener) {
		spaceListeners.remove(listener);
	}

	public void addNetworkListener(INetworkListener listener) {
		networkListeners.add(listener);
	}

	public void removeNetworkListener(INetworkListener listener) {
		networkListeners.remove(listener);
	}

	/**
	 * The message filters (extension point messageFilter) see each arriving message; one that
	 * takes it (a chat line) keeps it out of the history.
	 */
	private boolean keepMessage(IMessage msg) {
		for (org.eclipse.core.runtime.IConfigurationElement e : org.eclipse.core.runtime.Platform
				.getExtensionRegistry().getConfigurationElementsFor("com.norbero.collaber.messageFilter")) {
			try {
				if (!((com.norbero.collaber.core.IMessageFilter) e.createExecutableExtension("className")).doFilter(this, msg)) {
					return false;
				}
			} catch (org.eclipse.core.runtime.CoreException ex) {
				LOG.error("Exception", ex);
			}
		}
		return true;
	}

	// ------------------------------------------------------------ directories and services

	public void register(IContactDirectory directory) {
		if (!directories.contains(directory.getID())) {
			directories.add(directory.getID());
			saveDirectories();
		}
		((IDirectoryProvider) directory).registerRequest(this);
	}

	public void unregister(IContactDirectory directory) {
		directories.remove(directory.getID());
		saveDirectories();
		((IDirectoryProvider) directory).unregisterRequest(this);
	}

	private void saveDirectories() {
		if (obj != null) {
			obj.setString(DIRECTORIES, String.join(",", directories));
			obj.commit();
		}
	}

	public IContactDirectory[] getRegisteredDirectories() {
		ArrayList<IContactDirectory> list = new ArrayList<IContactDirectory>();
		for (String dirId : directories) {
			IContactDirectory dir = CollaberPlugin.getCollaber()
					.getContactDirectorie(dirId);
			if (dir != null) {
				list.add(dir);
			}
		}
		return list.toArray(new IContactDirectory[0]);
	}

	public IService createService(IServiceDescriptor descriptor) {
		ICollaberService service = ((ServiceDescriptor) descriptor)
				.startService();
		if (service != null) {
			service.setIdentity(this);
			services.add(service);
		}
		return service;
	}

	public IService[] getServices() {
		return services.toArray(new IService[0]);
	}

	// ------------------------------------------------------------ storage

	public ISavedObject getSavedObject() {
		return obj;
	}

	public void create(IDataStructure os) {
		os.add(ID, (short) 4, null, 1, 50);
		os.add(NAME, (short) 18, null, 1);
		os.add(EMAIL, (short) 18, null, 0);
		os.add(STATUS, (short) 18, null, 0);
		os.add(RELAYS, (short) 18, null, 1);
		os.add(SIGN_PUB, (short) 3, null, 1, 4096);
		os.add(SIGN_PRIV, (short) 3, null, 1, 4096);
		os.add(ENC_PUB, (short) 3, null, 1, 4096);
		os.add(ENC_PRIV, (short) 3, null, 1, 4096);
		os.add(DIRECTORIES, (short) 18, null, 0);
		os.add(CONTACTS, (short) 20, CollaberContact.class.getName(), 0);
		os.add(SPACES, (short) 20, null, 0);
		os.add(INVITATIONS, (short) 20,
				SpaceInvitationMessage.class.getName(), 0);
		os.add(NONCONTACTS, (short) 20, NonCollaberContact.class.getName(), 0);
		os.add(HISTORY, (short) 19, MessageHistoryManager.class.getName(), 1);
		os.add(VCARD, (short) 19, VCard.class.getName(), 0);
	}

	public void save(ISavedObject obj, IDataObject parent) {
		this.obj = obj;
		obj.setString(ID, id);
		obj.setString(NAME, name);
		obj.setString(EMAIL, email);
		obj.setString(STATUS, statusText);
		obj.setString(RELAYS, String.join(",", relays));
		obj.setBytes(SIGN_PUB, signingKeys.getPublic().getEncoded());
		obj.setBytes(SIGN_PRIV, signingKeys.getPrivate().getEncoded());
		obj.setBytes(ENC_PUB, encryptionKeys.getPublic().getEncoded());
		obj.setBytes(ENC_PRIV, encryptionKeys.getPrivate().getEncoded());
		obj.setString(DIRECTORIES, String.join(",", directories));
		obj.setObject(HISTORY, getMessageHistoryManager());
		if (vcard != null) {
			obj.setObject(VCARD, vcard);
		}
		for (CollaberContact con : contacts.values()) {
			obj.addToList(CONTACTS, con);
		}
		for (ISpace space : getSpaces()) {
			obj.addToList(SPACES, space, space.getTemplate().getID());
		}
		for (SpaceInvitationMessage sim : invitations) {
			obj.addToList(INVITATIONS, sim);
		}
		for (INonCollaberContact con : nonContacts) {
			obj.addToList(NONCONTACTS, con);
		}
		obj.commit();
	}

	public void load(ISavedObject obj) {
		this.obj = obj;
		id = obj.getString(ID);
		name = obj.getString(NAME);
		email = obj.getString(EMAIL);
		if (obj.getString(STATUS) != null) {
			statusText = obj.getString(STATUS);
		}
		relays = obj.getString(RELAYS).split(",");
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA");
			signingKeys = new KeyPair(kf.generatePublic(new X509EncodedKeySpec(
					obj.getBytes(SIGN_PUB))), kf
					.generatePrivate(new PKCS8EncodedKeySpec(obj
							.getBytes(SIGN_PRIV))));
			encryptionKeys = new KeyPair(kf
					.generatePublic(new X509EncodedKeySpec(obj
							.getBytes(ENC_PUB))), kf
					.generatePrivate(new PKCS8EncodedKeySpec(obj
							.getBytes(ENC_PRIV))));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		String dirs = obj.getString(DIRECTORIES);
		if (dirs != null && dirs.length() > 0) {
			directories.addAll(Arrays.asList(dirs.split(",")));
		}
		// contacts register themselves through initContact while loading
		obj.getList(CONTACTS, new ArrayList<CollaberContact>());
		history = (MessageHistoryManager) obj.getObject(HISTORY);
		obj.getList(INVITATIONS, invitations);
		obj.getList(NONCONTACTS, nonContacts);
		vcard = (VCard) obj.getObject(VCARD);
		obj.getList(SPACES, spaces);
	}

	public IDataObject createChild(String child) {
		if (child.equals(CONTACTS)) {
			return new CollaberContact(this, false);
		} else if (child.equals(INVITATIONS)) {
			return new SpaceInvitationMessage(this);
		} else if (child.equals(NONCONTACTS)) {
			return new NonCollaberContact(this);
		} else if (child.equals(HISTORY)) {
			return new MessageHistoryManager(this);
		} else if (child.equals(VCARD)) {
			return new VCard();
		}
		return null;
	}

	public IDataObject createChild(String child, String templateId) {
		if (child.equals(SPACES)) {
			ISpaceManager manager = (ISpaceManager) CollaberPlugin
					.getCollaber().getSpaceTemplate(templateId);
			return manager == null ? null : manager.loadSpace(this);
		}
		return null;
	}

	public int getVersion() {
		return 0;
	}

	public IMigrator getMigrator() {
		return new Migrator();
	}

	// ------------------------------------------------------------ export and import

	/**
	 * Writes the identity with its keys and contacts; with data also each space as its meta data
	 * and our DH key pair, so that import can rebuild it as an invited member would.
	 */
	public void exportObject(CollaberObjectOutputStream out, boolean withData)
			throws IOException {
		out.writeObject(id);
		out.writeObject(name);
		out.writeObject(email);
		out.writeObject(statusText);
		out.writeObject(relays);
		out.writeObject(signingKeys);
		out.writeObject(encryptionKeys);
		out.writeObject(new ArrayList<String>(directories));
		CollaberContact[] list = contacts.values().toArray(
				new CollaberContact[0]);
		out.writeInt(list.length);
		for (CollaberContact con : list) {
			out.writeObject(con.getDetails());
			out.writeInt(con.getType());
			out.writeBoolean(con.isAuthenticated());
		}
		if (withData) {
			ISpace[] all = getSpaces();
			out.writeInt(all.length);
			for (ISpace space : all) {
				ICollaberSpace sp = (ICollaberSpace) space;
				out.writeObject(sp.getTemplate().getID());
				out.writeObject(sp.getSpaceMetaData());
				out.writeObject(new KeyPair(sp.getPublicDHKey(), sp
						.getPrivateDHKey()));
				IMember me = sp.getIdentityMember();
				out.writeObject(me.getRoles().length > 0 ? me.getRoles()[0]
						.getName() : null);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void importObject(ObjectInputStream in, boolean withData)
			throws IOException, ClassNotFoundException {
		id = (String) in.readObject();
		name = (String) in.readObject();
		email = (String) in.readObject();
		statusText = (String) in.readObject();
		relays = (String[]) in.readObject();
		signingKeys = (KeyPair) in.readObject();
		encryptionKeys = (KeyPair) in.readObject();
		directories = (ArrayList<String>) in.readObject();
		int count = in.readInt();
		for (int x = 0; x < count; x++) {
			CollaberContact con = createContact((ContactDetails) in
					.readObject());
			con.setType(in.readInt());
			con.authenticate(in.readBoolean());
		}
		if (withData) {
			count = in.readInt();
			for (int x = 0; x < count; x++) {
				ISpaceManager manager = (ISpaceManager) CollaberPlugin
						.getCollaber().getSpaceTemplate((String) in.readObject());
				ISpaceMetaData meta = (ISpaceMetaData) in.readObject();
				KeyPair dhKeys = (KeyPair) in.readObject();
				String role = (String) in.readObject();
				if (manager != null) {
					addSpace(manager.createSpace(this, meta, dhKeys, role));
				}
			}
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
