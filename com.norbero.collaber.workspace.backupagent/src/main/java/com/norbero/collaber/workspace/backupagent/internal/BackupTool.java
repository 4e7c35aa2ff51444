/*
 * Implements the backup tool as a workspace tool whose list of restore points is kept in step
 * across local storage, other space members and listeners. Local changes through addRestorePoint
 * and deleteRestorePoint check the manage permission, record a Command in a storage transaction,
 * send it to the space, persist the list and then notify listeners. processCommand applies the
 * same commands when they arrive from other members. The in-memory list is filled lazily from the
 * saved object through loadItems, or at construction time from metadata. Commands sent by a
 * restore point are wrapped as RESTOREPOINT_DATA and routed to the matching RestorePoint by its
 * ID.
 */
package com.norbero.collaber.workspace.backupagent.internal;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ext.AbstractSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolMetaData;
import com.norbero.collaber.workspace.backupagent.IBackupTool;
import com.norbero.collaber.workspace.backupagent.IBackupToolListener;
import com.norbero.collaber.workspace.backupagent.IRestorePoint;
import com.norbero.collaber.workspace.ext.AbstractTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;

public class BackupTool extends AbstractTool implements IAlertProvider,
		IBackupTool {

	/**
	 * Local event kinds that fireRestorepointListeners uses to pick which listener callback runs;
	 * they are not sent as command codes.
	 */
	private static final short RESTORE_POINT_ADDED = 1;
	private static final short RESTORE_POINT_DELETED = 2;
	
	/**
	 * Storage field name of the restore point list, used by create, load, save, createChild and
	 * loadItems, so it must match the name under which the data was saved.
	 */
	private final String RESTOREPOINT = "restorepoint";
	/**
	 * In-memory restore points; filled by load, by loadItems or by the metadata constructor, and
	 * changed by the add and delete paths and by processCommand.
	 */
	private ArrayList<RestorePoint> restorepointList = new ArrayList<RestorePoint>();
	/**
	 * Command codes carried in Command.command; each receiving member's processCommand switches on
	 * the same values, so they must stay equal on all sides.
	 */
	private final short ADD_RESTOREPOINT = 201;
	private final short DELETE_RESTOREPOINT = 202;
	private final short RESTOREPOINT_DATA = 203;
	private ListenerList listeners = new ListenerList();
	/**
	 * Guard that makes loadItems read storage at most once; load and the metadata constructor set
	 * it as well.
	 */
	private boolean isRestorePointsLoaded = false;
	
	private Logger LOG = Logger.getLogger(BackupTool.class);

	public BackupTool(ICollaberWorkSpace space, BackupToolManager manager) {
		super(space, manager);
		registerAlerts();
	}

	/**
	 * Rebuilds the tool from metadata by turning each RestorePointInfo into a RestorePoint;
	 * because the list is then marked loaded, loadItems will not read storage on top of it.
	 */
	public BackupTool(IToolMetaData irmd, ICollaberWorkSpace space,
			BackupToolManager manager) {
		super(space, manager, irmd);
		BackupToolMetaData tmd = (BackupToolMetaData) irmd;
		Iterator<RestorePointInfo> itr = tmd.restorepointList.iterator();
		while (itr.hasNext()) {
			RestorePointInfo info = itr.next();
			RestorePoint rp = new RestorePoint(this, info);
			restorepointList.add(rp);
		}
		isRestorePointsLoaded = true;
		registerAlerts();
	}

	/**
	 * Constructor for a newly named tool; it is the only one that sets up permissions.
	 */
	public BackupTool(String name, String desc, ICollaberWorkSpace space,
			BackupToolManager manager) {
		super(space, manager, name, desc);
		registerAlerts();
		initPermissions();
	}

	/**
	 * Takes participants out of the modify-tool permission and adds a manage permission granted to
	 * managers; adding, deleting and renaming restore points all check PERMISSION_MANAGE.
	 */
	private void initPermissions() {
		getPermission(PERMISSION_MODIFY_TOOL).removeRole("ISpace.Participant");
		createPermission(PERMISSION_MANAGE, Messages.getString("BackupTool.ManageBackupsDescription"),Messages.getString("BackupTool.ManageBackupsDisplayName"), new String[]{"ISpace.Manager"});
	}

	/**
	 * Registers this tool with the alert manager; every constructor calls it.
	 */
	private void registerAlerts() {
		CollaberPlugin.getCollaber().getAlertManager().register(this);
	}

	//restorepoint functions
	public synchronized void addRestorePoint(IRestorePoint item) {
		// Does nothing, without any error, when the current identity lacks the manage permission.
		// The item is cast to RestorePoint, so it must be one, for example one made by
		// createRestorePoint.
		if(getPermission(PERMISSION_MANAGE).check(getIdentityMember())){
			restorepointList.add((RestorePoint) item);
			// The command is saved locally and sent to the space with a RestorePointInfo in next,
			// so that other members can rebuild the point. The whole list is then saved again
			// before the transaction commits.
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					ADD_RESTOREPOINT, item.getID(), null);
			RestorePointInfo rpInfo = new RestorePointInfo((RestorePoint) item);
			cmd.next = rpInfo;
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
			save(obj, space);
			obj.commitTransaction();
			// Listeners hear of the change only after the transaction has committed.
			fireRestorepointListeners((RestorePoint)item, RESTORE_POINT_ADDED,
					getIdentityMember().getContact());
			notifyModification(PROPERTY_RESTOREPOINTS, getIdentityMember()
					.getContact());
		}
	}
	
	/**
	 * Local listeners are told first, then the workspace, which property changed and who changed
	 * it.
	 */
	public void notifyModification(String property, IContact contact) {
		Object[] list = listeners.getListeners();
		for (Object obj : list) {
			((IBackupToolListener) obj).toolModified(this, property);
		}
		space.toolModified(property, this, contact);
	}

	/**
	 * Loads from storage if needed, then returns a new array, so changing that array leaves the
	 * tool's list untouched.
	 */
	public RestorePoint[] getRestorePoints() {
		loadItems();
		return restorepointList.toArray(new RestorePoint[0]);
	}

	public synchronized void deleteRestorePoint(IRestorePoint item) {
		loadItems();
		if (item != null && getPermission(PERMISSION_MANAGE).check(getIdentityMember())) {
			// ArrayList.remove matches by equals. The command carries only the ID, because other
			// members look the point up in their own list.
			restorepointList.remove(item);
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					DELETE_RESTOREPOINT, item.getID(), null);
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
			// Removes the point from the saved list as well as from memory, and commits storage
			// before the transaction commits.
			obj.removeFromList(RESTOREPOINT, item);
			obj.commit();
			obj.commitTransaction();
			fireRestorepointListeners((RestorePoint) item, RESTORE_POINT_DELETED,
					getIdentityMember().getContact());
			notifyModification(PROPERTY_RESTOREPOINTS, getIdentityMember()
					.getContact());
		}
	}

	/**
	 * Linear search by ID that returns null when nothing matches; processCommand and
	 * getCommandData call loadItems before they use it.
	 */
	public IRestorePoint getRestorePoint(String itemId) {
		for (IRestorePoint each : restorepointList) {
			if (each.getID().equals(itemId)) {
				return each;
			}
		}
		return null;
	}

	// Loading and saving logic overriding methods
	@Override
	public void create(IDataStructure os) {
		super.create(os);
		// Declares the restore point list field; createChild supplies the objects stored in it.
		os.add(RESTOREPOINT, (short) 20, null, 1, new int[0]);
	}

	@Override
	public void load(ISavedObject obj) {
		super.load(obj);
		// Reads the saved restore points into the list and keeps obj for later transactions and
		// commands.
		obj.getList(RESTOREPOINT, restorepointList);
		isRestorePointsLoaded = true;
		this.obj = obj;
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		// Appends every in-memory point to the saved list, then commits.
		for (int i = 0; i < restorepointList.size(); i++) {
			obj.addToList(RESTOREPOINT, restorepointList.get(i));
		}
		obj.commit();
	}
	
	// End of Loading and saving logic overriding methods

	// Processing commands
	@Override
	public boolean processCommand(Command data, IMember member) {
		// The base class handles its own commands first; returning true means the command was
		// handled.
		if (super.processCommand(data, member)) {
			return true;
		}
		// Loads the list so that lookups by ID see the stored points.
		loadItems();
		switch (data.command) {
		case ADD_RESTOREPOINT: {
			// The sender's permission is checked on this side as well. A command that has no
			// payload or lacks permission is ignored but still reported as handled.
			if (data.next != null && getPermission(PERMISSION_MANAGE).check(member)) {
				RestorePointInfo info = (RestorePointInfo) data.next;
				RestorePoint rp = new RestorePoint(this, info);
				restorepointList.add(rp);
				save(obj, space);
				fireRestorepointListeners(rp,
						RESTORE_POINT_ADDED, member.getContact());
				notifyModification(PROPERTY_RESTOREPOINTS, member.getContact());
				LOG.info("Restore point ADDED to backup tool");
			}
			return true;
		}
		case DELETE_RESTOREPOINT: {
			// Other members send only the ID, so a point that is missing here is just logged.
			IRestorePoint rp = getRestorePoint(data.arg1);
			if(rp != null){
				if (getPermission(PERMISSION_MANAGE).check(member)) {
					LOG.info("Restore point deleted from backup tool " + rp);
					restorepointList.remove(rp);
					obj.removeFromList(RESTOREPOINT, rp);
					obj.commit();
					fireRestorepointListeners((RestorePoint) rp,
							RESTORE_POINT_DELETED, member.getContact());
					notifyModification(PROPERTY_RESTOREPOINTS, member.getContact());
				}
			}else{
				LOG.info("Required restore point not found ");
			}
			break;
		}
		case RESTOREPOINT_DATA : {
			// Example: a rename of the point with ID X arrives as RESTOREPOINT_DATA with arg1 X
			// and the inner NAME_CHANGED command in next, which is handed to that RestorePoint's
			// processCommand.
			RestorePoint item = (RestorePoint) getRestorePoint(data.arg1);
			if(item != null && data.next != null){
				LOG.info("Processing restore point data");
				item.processCommand((Command)data.next, member);
				return true;
			}else{
				LOG.info("Required restore point not found ");
				return true;
			}
		}
		default:
			return false;
		}
		return false;
	}

	@Override
	public IToolMetaData getMetaData() {
		// Returns a new snapshot of the tool together with its restore points.
		return new BackupToolMetaData(this);
	}

	@Override
	public IDataObject createChild(String name) {
		// Entries of the restore point list are created as empty RestorePoint objects bound to
		// this tool; other names go to the base class.
		if (name.equals(RESTOREPOINT)) {
			return new RestorePoint(this);
		}
		return super.createChild(name);
	}

	@Override
	public synchronized void deleteToolData() {

	}

	@Override
	public IMigrator getMigrator() {
		// Wraps the base migrator; Migrator only delegates to it.
		return new Migrator(super.getMigrator());
	}

	@Override
	public int getVersion() {
		int version = super.getVersion();
		return version;
	}

	@Override
	public String getAlertProviderId() {
		return null;
	}

	@Override
	public String[] getSupportedAlerts() {
		return new String[] {};
	}

	public synchronized void removeTool(IMember removedBy) {

	}

	public void fireRestorepointListeners(RestorePoint point, short type,
			IContact contact) {
		// ListenerList hands out a snapshot array, so a listener may unregister during the loop
		// without disturbing it.
		Object[] list = listeners.getListeners();
		for (Object obj : list) {
			IBackupToolListener listener = (IBackupToolListener) obj;
			if (type == RESTORE_POINT_ADDED) {
				listener.restorePointAdded(point, contact);
			} else if (type == RESTORE_POINT_DELETED) {
				listener.restorePointDeleted(point, contact);
			}
		}
	}

	@Override
	public void copyObjectsFrom(ITool tool) {
	}

	@Override
	public void addBackupToolListener(IBackupToolListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeBackupListener(IBackupToolListener listener) {
		listeners.remove(listener);
	}

	@Override
	public synchronized IRestorePoint createRestorePoint(String name, Date date) {
		loadItems();
		RestorePoint point = new RestorePoint(BackupTool.this,name,date);
		return point;
	}

	@Override
	protected Serializable getCommandData(Command cmd) {
		loadItems();
		switch (cmd.command) {
		case ADD_RESTOREPOINT: {
			RestorePoint item = (RestorePoint) getRestorePoint(cmd.arg1);
			if (item != null) {
				return new RestorePointInfo(item);
			}
			break;
		}
		case RESTOREPOINT_DATA : {
			RestorePoint item = (RestorePoint) getRestorePoint(cmd.arg1);
			if (item != null) {
				return item.getCommand(cmd.memberID, cmd.version);
			}
			break;
		}
		default:
		}
		return null;
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {
		// A command sent by a restore point is tagged RESTOREPOINT_DATA with that point's ID, so
		// processCommand on other members can route it.
		if (sender instanceof IRestorePoint) {
			command.command = RESTOREPOINT_DATA;
			command.arg1 = ((RestorePoint) sender).getID();
		}
	}

	@Override
	protected List<? extends AbstractSpaceObject> loadItems() {
		// Reads storage only once, and only after load has set obj; before that, the in-memory
		// list is returned as it is.
		if (!isRestorePointsLoaded && obj != null) {
			obj.getList(RESTOREPOINT, restorepointList);
			isRestorePointsLoaded = true;
		}
		return restorepointList;
	}

}
