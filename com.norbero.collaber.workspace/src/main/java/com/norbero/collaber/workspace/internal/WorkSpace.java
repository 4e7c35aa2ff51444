/*
 * Keeps a space's list of tools and keeps it in step between the local user, the persistent store
 * and other members. Local createTool and deleteTool check a permission, change the in-memory
 * list, then save a Command, send it through identity and update the stored list in one
 * transaction before telling listeners. Remote commands arrive through processCommand and are
 * applied by processToolAdded, processToolDeleted or the target tool itself. Two hidden counters
 * and showHiddenObjects decide what getTools exposes. saveAsArchive and loadFromTemplate write and
 * read a gzip file that can be ciphered.
 */
package com.norbero.collaber.workspace.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.ext.AbstractSpace;
import com.norbero.collaber.ext.CollaberObjectInputStream;
import com.norbero.collaber.ext.CollaberObjectOutputStream;
import com.norbero.collaber.ext.ICollaberIdentity;
import com.norbero.collaber.ext.IHideableObjectParent;
import com.norbero.collaber.ext.ISpaceMetaData;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.ext.Permission;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.Security;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolListener;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolMetaData;
import com.norbero.collaber.workspace.IToolTemplate;
import com.norbero.collaber.workspace.internal.migrator.Migrator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;

public class WorkSpace extends AbstractSpace implements ICollaberWorkSpace,
		IHideableObjectParent {

	private Logger LOG = Logger.getLogger(WorkSpace.class);
	private static final String TOOLS = "tools";
	private ListenerList listeners = new ListenerList();
	/**
	 * Every tool in the space, hidden ones included; getTools filters this list, while
	 * getToolLocal, save and archive writing use it unfiltered.
	 */
	private ArrayList<ICollaberTool> tools = new ArrayList<ICollaberTool>();
	private WorkSpaceManager spaceManager;
	/**
	 * Assigned only in save and load, so createTool, deleteTool and the remote handlers need one
	 * of those to have run first.
	 */
	private ISavedObject obj;
	private boolean isPaused = false;
	/**
	 * Lets save write the tool list only once, on the first save; the loading constructor leaves
	 * it false, so a loaded space never rewrites its tools there.
	 */
	private boolean firstTime;
	private boolean isRead;
	/**
	 * Tools hidden for everyone; hiddenCountLocal counts tools hidden only from this user. load,
	 * deleteTool, the process handlers and objectHidden/objectVisible keep both counts up to date.
	 */
	private int hiddenCount;
	private boolean showHiddenObjects;
	private int hiddenCountLocal;

	/**
	 * Constructor for a new space: registers the tool permissions and alert support, and starts
	 * with an empty tool list.
	 */
	public WorkSpace(ICollaberIdentity identity, String name, String desc,
			WorkSpaceManager manager) {
		super(identity, name, desc, manager);
		this.spaceManager = manager;

		initPermissions();
		registerAlerts();
		firstTime = true;
	}

	private void registerAlerts() {
		CollaberPlugin.getCollaber().getAlertManager().register(this);
	}

	/**
	 * Adding a tool is granted to the manager and participant roles, deleting it only to the
	 * manager role; these names are checked by the create, copy, delete and process methods.
	 */
	private void initPermissions() {
		IPermission permission = new Permission(this, "PERMISSION_ADD_TOOL",
				Messages.getString("WorkSpace.AddToolDescription"),
				Messages.getString("WorkSpace.AddToolDisplayName"), this);
		((Permission) permission).createRole("ISpace.Manager");
		((Permission) permission).createRole("ISpace.Participant");
		IPermission deletePermission = new Permission(this,
				"PERMISSION_DELETE_TOOL",
				Messages.getString("WorkSpace.DeleteToolDescription"),
				Messages.getString("WorkSpace.DeleteToolDisplayName"), this);
		((Permission) deletePermission).createRole("ISpace.Manager");

		addPermission(permission);
		addPermission(deletePermission);
	}

	/**
	 * Used when the space is filled later by load; it does not call initPermissions and leaves
	 * firstTime false.
	 */
	public WorkSpace(ICollaberIdentity identity, WorkSpaceManager manager) {
		super(identity, manager);
		this.spaceManager = manager;
		registerAlerts();
	}

	/**
	 * Rebuilds a space from received metadata, recreating each tool through the manager registered
	 * for its template id; isRead starts false.
	 */
	public WorkSpace(ICollaberIdentity identity, WorkSpaceMetaData spaceData,
			WorkSpaceManager manager, KeyPair keyPair, String role) {

		super(identity, spaceData.next, manager, keyPair, role);
		this.spaceManager = manager;
		firstTime = true;
		for (IToolMetaData data : spaceData.toolmetaData) {
			ICollaberTool tool = ((IToolManager) spaceManager
					.getToolTemplate(data.getToolTemplateID())).createTool(data,
					this);
			tools.add(tool);
		}

		isRead = false;

		registerAlerts();
	}

	/**
	 * Tools hidden for everyone are always left out; tools hidden only from this user are included
	 * only while showHiddenObjects is true. Returns a new array, so callers cannot change the
	 * internal list.
	 */
	public ITool[] getTools() {
		ArrayList<ITool> ret = new ArrayList<ITool>();
		for (ITool tool : tools) {
			if (!tool.isHidden() && (showHiddenObjects || !tool.isHiddenFromMe())) {
				ret.add(tool);
			}
		}
		return ret.toArray(new ITool[ret.size()]);
	}

	/**
	 * Does nothing when the local member lacks the delete permission. Tool data and manager state
	 * are removed first, then the command is saved, sent to peers and the stored list updated, and
	 * listeners are told last.
	 */
	public synchronized void deleteTool(ITool tool) {
		if (!getPermission("PERMISSION_DELETE_TOOL")
				.check(getIdentityMember())) {
			return;
		}
		IToolManager manager = (IToolManager) tool.getToolTemplate();
		((ICollaberTool) tool).deleteToolData();
		manager.removeTool(tool, getIdentityMember());
		tools.remove(tool);
		if (tool.isHidden()) {
			hiddenCount--;
		}
		if (tool.isHiddenFromMe()) {
			hiddenCountLocal--;
		}

		IMember mem = getIdentityMember();
		// Saving the command and removing the list entry share one transaction so they are
		// committed together.
		obj.startTransaction();
		// 5 = tool removed
		Command command = new Command(mem.getID(), 5, tool.getID(), null);
		// Save Command
		obj.saveCommand(command);
		// Fire it
		identity.sendCommand(this, command);

		obj.removeFromList(TOOLS, tool);
		obj.commit();
		obj.commitTransaction();

		fireRemoveToolListener(tool, getIdentityMember());
		notifyModification("tools", getIdentityContact());
		tool = null;

	}

	public void addToolListener(IToolListener listener) {
		listeners.add(listener);
	}

	public void removeToolListener(IToolListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Each listener call has its own try, so an exception from one listener is dropped and the
	 * others are still called.
	 */
	private void fireAddToolListener(ITool tool) {
		Object[] list = listeners.getListeners();
		for (int i = 0; i < list.length; i++) {
			try {
				IToolListener object = (IToolListener) list[i];
				object.toolAdded(tool, tool.getCreator());
			} catch (Exception e) {

			}
		}
	}

	private void fireRemoveToolListener(ITool tool, IMember member) {
		Object[] list = listeners.getListeners();
		for (int i = 0; i < list.length; i++) {
			try {
				IToolListener object = (IToolListener) list[i];
				object.toolRemoved(tool, member.getContact());
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Searches only the set returned by getTools, so the id of a hidden tool gives null.
	 */
	public ICollaberTool getTool(String toolId) {
		for (ITool t : getTools()) {
			if (t.getID().equals(toolId)) {
				// If tool is hidden, return null. Otherwise we are getting
				// reference to hidden tool through this method
				if (t.isHidden()) {
					return null;
				}
				return (ICollaberTool) t;
			}
		}
		return null;
	}

	public IToolTemplate getToolTemplate(String toolTemplateId) {
		return spaceManager.getToolTemplate(toolTemplateId);
	}

	/**
	 * Returns null, and creates nothing, when the local member lacks the add permission. The new
	 * tool's metadata travels in command.next so peers can rebuild it in processToolAdded. The
	 * stored entry is tagged with the manager id, which createChild receives back as the type.
	 */
	public synchronized ITool createTool(IToolTemplate toolTemplate,
			String toolName) {
		if (!getPermission("PERMISSION_ADD_TOOL").check(getIdentityMember())) {
			return null;
		}
		IToolManager manager = (IToolManager) toolTemplate;
		ITool tool = manager.createTool(toolName, manager.getDescription(), this);
		tools.add((ICollaberTool) tool);

		IMember mem = getIdentityMember();
		obj.startTransaction();
		// 4 = tool added
		Command command = new Command(mem.getID(), 4, tool.getID(), null);
		command.next = tool.getMetaData();
		// Save Command
		obj.saveCommand(command);
		// Fire it
		identity.sendCommand(this, command);

		obj.addToList(TOOLS, tool, manager.getID());

		obj.commit();
		obj.commitTransaction();

		fireAddToolListener(tool);
		notifyModification("tools", getIdentityContact());
		return tool;
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);

		if (firstTime) {
			for (ITool tool : tools) {
				obj.addToList(TOOLS, tool, tool.getToolTemplate().getID());
			} 
		}
		firstTime = false;
		this.obj = obj;
		obj.commit();
	}

	/**
	 * Fills tools from the stored list and recounts both hidden counters from the loaded tools;
	 * the counters are only incremented, so they must start at zero.
	 */
	public void load(ISavedObject obj) {
		super.load(obj);

		obj.getList(TOOLS, tools);
		for (ITool tool : tools) {
			if (tool.isHidden()) {
				hiddenCount++;
			}
			if (tool.isHiddenFromMe()) {
				hiddenCountLocal++;
			}
		}
		this.obj = obj;

	}

	@Override
	public IDataObject createChild(String rel) {
		return super.createChild(rel);
	}

	@Override
	public void create(IDataStructure os) {
		super.create(os);
		// 20 = list type
		os.add(TOOLS, (short) 20, "", 0, new int[] {});
	}

	public ISpaceMetaData getSpaceMetaData() {
		return new WorkSpaceMetaData(this, super.getSpaceMetaData());
	}

	public IToolTemplate[] getAvailableToolTemplates() {
		return spaceManager.getAvailableTools();
	}

	@Override
	public IDataObject createChild(String rel, String type) {
		if (rel.equals(TOOLS)) {
			IToolManager tm = (IToolManager) spaceManager
					.getToolTemplate(type);
			if (tm != null) {
				return tm.loadTool(this);
			}
		}
		return null;
	}

	@Override
	public synchronized boolean loadFromTemplate(File src, String password)
			throws IOException {
		if (!getPermission("PERMISSION_CHANGE_SPACE").check(
				getIdentityMember())) {
			return true;
		}
		FileInputStream fin = new FileInputStream(src);
		InputStream in = null;
		// if it has password it should be ciphered
		if (fin.read() == 1) {
			in = Security.createCipherInputStream(password, fin);
		} else {
			in = fin;
		}
		GZIPInputStream gin = new GZIPInputStream(in);
		IAccount acc = identity.getAccount();
		CollaberObjectInputStream oin = new CollaberObjectInputStream(gin, acc);
		boolean asArchive = oin.readBoolean();
		oin.readBoolean();
		boolean savedToolData = oin.readBoolean();

		// Returns false if the base part cannot be read; the tools come after it in the stream.
		if (!super.loadFromArchive(oin)) {
			return false;
		}

		// Full metadata was written when either flag was set. The tools are rebuilt from it and
		// appended, and they are stored as well if a store is already attached.
		if (asArchive || savedToolData) {
			try {
				// tools
				ArrayList<IToolMetaData> data = (ArrayList<IToolMetaData>) oin
						.readObject();
				for (int x = 0; x < data.size(); x++) {
					String templateId = data.get(x).getToolTemplateID();
					// Get the toolTemplate using toolTemplateId
					IToolTemplate template = spaceManager
							.getToolTemplate(templateId);
					ICollaberTool tool = ((IToolManager) template)
							.createTool(data.get(x), this);
					tools.add(tool);
					if (obj != null) {
						obj.addToList(TOOLS, tool, tool.getToolTemplate()
								.getID());
					}
				}

				if (obj != null) {
					obj.commit();
				}
				return true;

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			return false;
		} else {
			// Otherwise each tool has only a template id, a name and a description. Each goes
			// through createTool, so the add permission, the broadcast and the listeners apply as
			// for a user-made tool.
			int len = oin.readInt();
			for (int x = 0; x < len; x++) {
				String templateID = oin.readUTF();
				String toolName = oin.readUTF();
				String toolDescription = oin.readUTF();
				ITool tool = createTool(getToolTemplate(templateID), toolName);
				tool.setDescription(toolDescription);
			}
			return true;
		}
	}

	@Override
	public String[] getSupportedAlerts() {
		return new String[] { "com.norbero.collaber.workSpace.newToolAdded",
				"com.norbero.collaber.workSpace.toolRemoved",
				"com.norbero.collaber.space.memberRemoved",
				"com.norbero.collaber.space.newMemberAdded",
				"com.norbero.collaber.space.spaceFieldsUpdated" };
	}

	/**
	 * Passes the change to every listener, then sets the space read flag to the AND of isRead over
	 * the visible tools, which is true when there are none. Example: two tools, one unread, gives
	 * false; only a change from isRead is stored and notified.
	 */
	public synchronized void toolModified(String type, ITool tool,
			IContact sender) {
		Object[] list = listeners.getListeners();
		for (int i = 0; i < list.length; i++) {
			IToolListener object = (IToolListener) list[i];
			object.toolModified(tool, sender, type);
		}
		// Check it is read or not
		boolean read = true;
		for (ITool each : getTools()) {
			if (each != null) {
				read &= each.isRead();
			}
		}
		if (read != isRead) {
			if (obj != null) {
				obj.setInt("isRead", read ? 1 : 0);
				obj.commit();
			}
			isRead = read;
			notifyModification("read_unread", sender);
		}
	}

	@Override
	public synchronized void saveAsArchive(String filePath, boolean asArchive,
			boolean saveToolData, boolean saveMembers, String password)
			throws FileNotFoundException, IOException {
		try {
			File file = new File(filePath);
			FileOutputStream fos = new FileOutputStream(file);
			OutputStream out = null;
			if (password != null && !password.equals("")) {
				fos.write(1);
				out = Security.createCipherOutputStream(password, fos);
			} else {
				fos.write(0);
				out = fos;
			}
			GZIPOutputStream gout = new GZIPOutputStream(out);
			CollaberObjectOutputStream oout = new CollaberObjectOutputStream(
					gout);
			// The three flags must stay in this order to match the three reads in
			// loadFromTemplate.
			oout.writeBoolean(asArchive);
			oout.writeBoolean(saveMembers);
			oout.writeBoolean(saveToolData);
			saveAsArchive(oout, asArchive, saveMembers);
			// With neither flag set, a count is written, then three UTF strings per tool;
			// otherwise the whole metadata list is written as one object.
			if (!asArchive && !saveToolData) {
				// Just save tool information
				oout.writeInt(tools.size());
				for (int x = 0; x < tools.size(); x++) {
					ITool tool = tools.get(x);
					oout.writeUTF(tool.getToolTemplate().getID());
					oout.writeUTF(tool.getName());
					oout.writeUTF(tool.getDescription());
				}
			} else {
				// Save the full tool metadata
				ArrayList<IToolMetaData> data = new ArrayList<IToolMetaData>();
				for (int x = 0; x < tools.size(); x++) {
					data.add(tools.get(x).getMetaData());
				}
				oout.writeObject(data);
			}
			// Trailing end marker
			oout.writeObject("abcdefghijklmnopqrstuvwzyx");
			oout.flush();
			// finish writes the gzip trailer before the underlying streams are closed; without it
			// the file could not be read back.
			gout.finish();
			out.flush();
			out.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public int getToolCount() {
		return getTools().length;
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator(super.getMigrator());
	}

	@Override
	public int getVersion() {
		return super.getVersion();
	}

	@Override
	public boolean processCommand(Command data, IMember member) {
		if (super.processCommand(data, member)) {
			return true;
		}
		switch (data.command) {
		case TOOL_ADDED: // tool added
			LOG.info("SPACE TOOL ADDED from: " + member);
			processToolAdded(data, member);
			break;
		case TOOL_REMOVED: // tool removed
			LOG.info("SPACE TOOL REMOVED from: " + member);
			processToolDeleted(data, member);
			break;
		case TOOL_DATA: // tool data
			// arg1 holds the tool id and next the tool's own command; the lookup includes hidden
			// tools.
			ICollaberTool tool = getToolLocal(data.arg1);
			if (tool != null && data.next != null) {
				LOG.info("SPACE: " + name + " TOOL: " + tool.getName()
						+ " DATA CHANGED from: " + member);
				tool.processCommand((Command) data.next, member);
			}
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Unlike getTool, searches all tools, hidden ones included.
	 */
	private ICollaberTool getToolLocal(String toolId) {
		for (ITool t : tools) {
			if (t.getID().equals(toolId)) {
				return (ICollaberTool) t;
			}
		}
		return null;
	}

	/**
	 * Applies a remote removal only if the sender holds the delete permission. Listeners, the
	 * alert and the notification run only for a tool not hidden for everyone; for a hidden one
	 * only hiddenCount goes down.
	 */
	private void processToolDeleted(Command data, IMember member) {
		if (!getPermission("PERMISSION_DELETE_TOOL").check(member)) {
			return;
		}

		String toolId = data.arg1;
		ITool tool = getToolLocal(toolId);
		IToolTemplate template = tool.getToolTemplate();
		IToolManager manager = ((IToolManager) template);
		manager.removeTool(tool, member);
		tools.remove(tool);
		obj.removeFromList(TOOLS, tool);

		if (!tool.isHidden()) {
			fireRemoveToolListener(tool, member);
			// Send Alert
			CollaberPlugin
					.getCollaber()
					.getAlertManager()
					.fire("com.norbero.collaber.workSpace.toolRemoved", 1,
							tool, this);
			// Notify
			notifyModification("tools", member.getContact());
		} else {
			hiddenCount--;
		}
		if (tool.isHiddenFromMe()) {
			hiddenCountLocal--;
		}

	}

	/**
	 * Rebuilds the tool from the metadata in next if the sender may add tools. A tool that arrives
	 * hidden is counted instead of announced.
	 */
	private void processToolAdded(Command data, IMember member) {
		if (!getPermission("PERMISSION_ADD_TOOL").check(member)) {
			return;
		}

		IToolMetaData metadata = (IToolMetaData) data.next;
		IToolManager manager = (IToolManager) getToolTemplate(metadata
				.getToolTemplateID());
		// Create Tool
		ITool tool = manager.createTool(metadata, this);
		tools.add((ICollaberTool) tool);
		obj.addToList(TOOLS, tool, manager.getID());
		if (!tool.isHidden()) {
			fireAddToolListener(tool);
			// Send Alert
			CollaberPlugin
					.getCollaber()
					.getAlertManager()
					.fire("com.norbero.collaber.workSpace.newToolAdded", 1,
							tool, this);
			// Notify
			notifyModification("tools", member.getContact());
		} else {
			hiddenCount++;
		}
	}

	/**
	 * createTool checks the permission again, broadcasts the new tool and then receives the copied
	 * objects of the source tool.
	 */
	public ITool copyTool(ITool tool) {
		if (!getPermission("PERMISSION_ADD_TOOL").check(getIdentityMember())) {
			return null;
		}
		ITool newTool = createTool(tool.getToolTemplate(), tool.getName());
		newTool.copyObjectsFrom(tool);
		return newTool;
	}

	/**
	 * Rebuilds the payload for a stored command. For an added tool it returns the current
	 * metadata; if that tool is gone, control passes to the removed case and returns null. For
	 * tool data it asks the tool for the command at the recorded member and version.
	 */
	protected Serializable getCommandData(Command cmd) {
		switch (cmd.command) {
		case TOOL_ADDED: // tool added
			ICollaberTool tool = getToolLocal(cmd.arg1);
			if (tool != null) {
				return getToolLocal(cmd.arg1).getMetaData();
			}
		case TOOL_REMOVED: // tool removed
			return null;
		case TOOL_DATA: // tool data
			String toolID = cmd.arg1;
			tool = getToolLocal(toolID);
			if (tool != null) {
				return tool.getCommand(cmd.memberID, cmd.version);
			}
			return null;
		default:
			return super.getCommandData(cmd);
		}
	}

	/**
	 * Commands from a tool are tagged as tool data with the tool id in arg1, the fields
	 * processCommand and getCommandData read back; other senders go to the base class.
	 */
	protected void fillCommandData(Command command, ISpaceObject sender) {
		if (sender instanceof ITool) {
			// 9 = tool data
			command.command = 9;
			command.arg1 = ((ITool) sender).getID();
		} else {
			super.fillCommandData(command, sender);
		}
	}

	@Override
	public void objectHidden(IHideableObject obj, boolean local) {
		if (local) {
			this.hiddenCountLocal++;
		} else {
			this.hiddenCount++;
		}
		fireRemoveToolListener((ITool) obj, getIdentityMember());
	}

	@Override
	public void objectVisible(IHideableObject object, boolean local) {
		if (local) {
			this.hiddenCountLocal--;
		} else {
			this.hiddenCount--;
		}
		fireAddToolListener((ITool) object);
	}

	@Override
	public boolean getShowHiddenObjects() {
		return showHiddenObjects;
	}

	@Override
	public void setShowHiddenObjects(boolean val) {
		if (showHiddenObjects == val) {
			return;
		}
		showHiddenObjects = val;
		if (showHiddenObjects) {
			for (ITool tool : tools) {
				if (tool.isHiddenFromMe()) {
					fireAddToolListener(tool);
				}
			}
		} else {
			for (ITool tool : tools) {
				if (tool.isHiddenFromMe()) {
					fireRemoveToolListener(tool, getIdentityMember());
				}
			}
		}
	}
}
