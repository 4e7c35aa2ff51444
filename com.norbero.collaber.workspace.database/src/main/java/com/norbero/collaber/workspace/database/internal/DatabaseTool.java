package com.norbero.collaber.workspace.database.internal;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IHideableObject;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IPermission;
import com.norbero.collaber.ext.AbstractSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.IHideableObjectParent;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.ext.Permission;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolMetaData;
import com.norbero.collaber.workspace.database.IDatabaseTool;
import com.norbero.collaber.workspace.database.IDatabaseToolListener;
import com.norbero.collaber.workspace.database.ITable;
import com.norbero.collaber.workspace.database.ITableRecord;
import com.norbero.collaber.workspace.database.internal.migrator.Migrator;
import com.norbero.collaber.workspace.ext.AbstractTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;

/**
 * Provides methods for accessing and modifying the database.
 */
public class DatabaseTool extends AbstractTool implements IDatabaseTool,
		IAlertProvider, IHideableObjectParent {

	private Logger LOG = Logger.getLogger(DatabaseTool.class);
	private static final String TABLE = "databaseTable";
	private ListenerList listeners = new ListenerList();

	private boolean isTableObjectLoaded = false;
	/**
	 * List of all tables present in this tool
	 */
	private ArrayList<DatabaseTable> tableList = new ArrayList<DatabaseTable>();

	/**
	 * Count of hidden tables
	 */
	private int hiddenCount = 0;

	/**
	 * Count of hidden tables (local)
	 */
	private int hiddenCountLocal = 0;

	/**
	 * True if it should display all the hidden tables too.
	 */
	private boolean showHiddenObjects;

	/**
	 * Used to fire tool event.
	 */
	private static final short TABLE_ADDED = 201;
	private static final short TABLE_DELETED = 202;
	private static final short TABLE_DATA = 203;

	// Flags for firing event
	private static final int TOOL_MODIFIED = 8;
	private static final int TABLE_MODIFIED = 10;

	/**
	 * Constructor used for creating a tool from Tool Manager.
	 * 
	 * @param name
	 * @param desc
	 * @param space
	 * @param manager
	 */
	public DatabaseTool(String name, String desc, ICollaberWorkSpace space,
			DatabaseToolManager manager) {
		super(space, manager, name, desc);
		initPermissions();
	}

	/**
	 * Constructor for use when becomes user implicitly gets this tool from
	 * connector
	 * 
	 * @param irmd
	 * @param space
	 * @param manager
	 */
	public DatabaseTool(IToolMetaData irmd, ICollaberWorkSpace space,
			DatabaseToolManager manager) {
		super(space, manager, irmd);
		DatabaseToolMetaData dtmd = (DatabaseToolMetaData) irmd;
		for (TableInfo each : dtmd.tableInfo) {
			tableList.add(new DatabaseTable(this, each));
		}
		this.isTableObjectLoaded = true;
	}

	/**
	 * This constructor will be used by the connector on start up.
	 * 
	 * @param space
	 * @param manager
	 */
	public DatabaseTool(ICollaberWorkSpace space, DatabaseToolManager manager) {
		super(space, manager);
	}

	private void initPermissions() {
		Permission permission = new Permission(this,
				"PERMISSION_ADD_TABLE", Messages
						.getString("DatabaseTool.AddTableDescription"),
				Messages.getString("DatabaseTool.AddTableDescriptionDisplayName"),
				space);
		permission.addRoleInternal("ISpace.Manager");
		permission.addRoleInternal("ISpace.Participant");
		addPermission(permission);

		permission = new Permission(this,
				"PERMISSION_DELETE_ANY_TABLE", Messages
						.getString("DatabaseTool.DeleteAnyTableDescription"),
				Messages.getString("DatabaseTool.DeleteAnyTableDisplayName"),
				space);
		permission.addRoleInternal("ISpace.Manager");
		addPermission(permission);

		permission = new Permission(this,
				"PERMISSION_DELETE_OWN_TABLE", Messages
						.getString("DatabaseTool.DeleteOwnTableDescription"),
				Messages.getString("DatabaseTool.DeleteOwnTableDisplayName"),
				space);
		permission.addRoleInternal("ISpace.Manager");
		permission.addRoleInternal("ISpace.Participant");
		addPermission(permission);

		permission = new Permission(this,
				"PERMISSION_EDIT_ANY_TABLE", Messages
						.getString("DatabaseTool.EditAnyTableDescription"),
				Messages.getString("DatabaseTool.EditAnyTableDisplayName"),
				space);
		permission.addRoleInternal("ISpace.Manager");
		addPermission(permission);

		permission = new Permission(this,
				"PERMISSION_EDIT_OWN_TABLE", Messages
						.getString("DatabaseTool.EditOwnTableDescription"),
				Messages.getString("DatabaseTool.EditOwnTableDisplayName"),
				space);
		permission.addRoleInternal("ISpace.Manager");
		permission.addRoleInternal("ISpace.Participant");
		addPermission(permission);
	}

	/**
	 * Creates a table in the tool.
	 * 
	 * @param name
	 *            Name of the table
	 * @param description
	 *            Description of the table
	 * @param columns
	 *            Array of columns for the table
	 * @return
	 */
	public synchronized ITable createTable(String name, String description,
			String[] columns) {
		loadItems();
		IPermission permission = getPermission("PERMISSION_ADD_TABLE");
		if (permission.check(this.getIdentityMember())) {
			DatabaseTable table = new DatabaseTable(this, name, description,
					columns);
			tableList.add(table);
			TableInfo info = new TableInfo(table);
			// The command is saved and sent inside the transaction before the table is added to
			// the stored list, so remote members see the same command that is persisted.
			obj.startTransaction();
			Command cmd = new Command(this.getIdentityMember().getID(),
					TABLE_ADDED, table.getID(), null);
			// The full table info rides on the command so receivers can rebuild the table in
			// processNewTableAdded.
			cmd.next = info;
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
			if (obj != null) {
				obj.addToList(TABLE, table);
				obj.commit();
			}
			obj.commitTransaction();
			notifyModification("table", getIdentityMember().getContact());
			return table;
		}
		return null;
	}

	/**
	 * Deletes the specified table.
	 * 
	 * @param table
	 */
	public synchronized void deleteTable(final ITable table) {
		loadItems();

		if (canDelete(table)) {
			// Records are cleared before the table leaves the list and the store.
			table.deleteAllRecords();
			tableList.remove(table);
			removeHidden(table);
			obj.startTransaction();
			Command cmd = new Command(this.getIdentityMember().getID(),
					TABLE_DELETED, table.getID(), null);
			obj.saveCommand(cmd);
			space.sendCommand(cmd, this);
			if (obj != null) {
				obj.removeFromList(TABLE, table);
				obj.commit();
			}
			obj.commitTransaction();
			fireTableEvent(TABLE_DELETED, table, null, getIdentityMember()
					.getContact());
			notifyModification("table",
					this.getIdentityMember().getContact());
		}
	}

	// a deleted table no longer counts as hidden, so getTables sizes its array right
	private void removeHidden(ITable table) {
		if (table.isHidden()) {
			hiddenCount--;
		}
		if (table.isHiddenFromMe()) {
			hiddenCountLocal--;
		}
	}

	private boolean canDelete(ITable table) {
		// Compares creator by reference, so the creator must be the same contact instance as the
		// space's identity contact to count as own.
		if (table.getCreator() == this.getSpace().getIdentityContact()) {
			IPermission permission = getPermission("PERMISSION_DELETE_OWN_TABLE");
			return permission.check(this.getIdentityMember());
		}
		IPermission permission = getPermission("PERMISSION_DELETE_ANY_TABLE");
		return permission.check(this.getIdentityMember());
	}

	/**
	 * Returns all tables present in the database.
	 * 
	 * @return
	 */
	public ITable[] getTables() {
		loadItems();
		ArrayList<ITable> ret = new ArrayList<ITable>();
		for (ITable table : tableList) {
			// Skips tables hidden for everyone, and tables hidden only from this member unless
			// showHiddenObjects is set.
			if (table.isHidden()
					|| !(showHiddenObjects || !table.isHiddenFromMe())) {
				continue;
			}
			ret.add(table);
		}
		return ret.toArray(new ITable[ret.size()]);
	}

	/**
	 * Creating meta data of this tool before sending new tool
	 * <Notification>
	 * 
	 * @return DatabaseToolMetaData
	 */
	public IToolMetaData getMetaData() {
		loadItems();
		DatabaseToolMetaData metaData = new DatabaseToolMetaData(this);
		for (DatabaseTable o : tableList) {
			metaData.addTable(o);
		}
		return metaData;
	}

	/**
	 * Deletes all data of this tool. This is shared workspace so, When any one
	 * decides to Delete an individual tool it should be send to all users of
	 * that shared workspace for doing similar function
	 */
	public void deleteToolData() {
		loadItems();
		// Deleting tables; walks backwards because deleteTable removes from the list
		for (int i = tableList.size() - 1; i >= 0; i--) {
			DatabaseTable table = tableList.get(i);
			if (table != null) {
				deleteTable(table);
			}
		}
	}

	private void fireTableEvent(int type, ITable table, String property,
			IContact contact) {
		Object[] listenersArray = listeners.getListeners();
		for (Object listener : listenersArray) {
			switch (type) {

			case TABLE_ADDED:
				((IDatabaseToolListener) listener).tableAdded(table, contact);
				break;
			case TABLE_DELETED:
				((IDatabaseToolListener) listener).tableRemoved(table, contact);
				break;
			case TABLE_MODIFIED:
				((IDatabaseToolListener) listener).tableModified(table,
						property, contact);
				break;
			case TOOL_MODIFIED:
				((IDatabaseToolListener) listener).toolModified(this, property);
				break;

			}
		}
	}

	/**
	 * This method is used to send modification notifications to WorkSpace and
	 * also Tool Listeners registered with Tool.
	 * 
	 * @param property
	 */
	public void notifyModification(String property, IContact contact) {
		// Collaber notification to interested tool objects
		Object[] listenersArray = listeners.getListeners();
		for (Object listener : listenersArray) {
			((IDatabaseToolListener) listener).toolModified(this, property);
		}
		// With no tables isRead is left unchanged; otherwise it is true only if every table is
		// read.
		if (tableList.size() > 0) {
			isRead = true;
			for (ITable each : tableList) {
				isRead &= each.isRead();
			}
		}
		// pass into collaber work space listeners layer
		space.toolModified(property, this, contact);
	}

	/**
	 * This method is used to send modification notifications to Tool Listeners
	 * registered with this tool.
	 * 
	 * @param obj
	 * @param property
	 */

	public void toolObjectModified(ITable obj, String property, IContact contact) {
		Object[] list = listeners.getListeners();
		for (int i = 0; i < list.length; i++) {
			IDatabaseToolListener listener = (IDatabaseToolListener) list[i];
			listener.tableModified(obj, property, contact);
		}
		notifyModification("table", contact);
	}

	private void processTableDeleted(Command data,
			IMember mem) {
		String id = data.arg1;
		ITable table = getTable(id);
		if (table == null) {
			LOG.info("Required table not found Table ID: " + id);
			return;
		}
		// Own-table permission applies only when the sender created the table; delete-any
		// permission alone also suffices.
		if ((table.getCreator() == mem.getContact())
				&& getPermission(
						"PERMISSION_DELETE_OWN_TABLE").check(
						mem)
				|| getPermission(
						"PERMISSION_DELETE_ANY_TABLE").check(
						mem)) {
			LOG.info("Table deleted from tool: " + name + " by: "
					+ mem);
			deleteDatabaseTable(table, mem);
		}
	}

	/**
	 * Deletes the specified table from tool.
	 * 
	 * @param table
	 * @param mem
	 */
	private void deleteDatabaseTable(ITable table,
			IMember mem) {
		loadItems();
		// Applies a remote deletion locally only; no command is saved or resent here.
		table.deleteAllRecords();
		tableList.remove(table);
		removeHidden(table);
		if (obj != null) {
			obj.removeFromList(TABLE, table);
			obj.commit();
		}
		fireTableEvent(TABLE_DELETED, table, null, mem.getContact());
		notifyModification("table", mem.getContact());
	}

	/**
	 * Returns DatabaseTable with the specified tableID.
	 * 
	 * @param tableId
	 * @return
	 */
	public DatabaseTable getTable(String tableId) {
		loadItems();
		for (ITable table : tableList) {
			if (table.getID().equals(tableId)) {
				return (DatabaseTable) table;
			}
		}
		return null;
	}

	private void processNewTableAdded(Command data,
			IMember mem) {
		if (data.next == null) {
			LOG.info("TableInfo is null");
			return;
		}
		IPermission permission = getPermission("PERMISSION_ADD_TABLE");
		if (permission.check(mem)) {
			LOG.info("Table added to tool: " + name + " by: "
					+ mem);
			// The table is rebuilt from the sender's TableInfo, keeping the sender's table ID.
			TableInfo info = (TableInfo) data.next;
			DatabaseTable table = new DatabaseTable(this, info);
			tableList.add(table);
			if (obj != null) {
				obj.addToList(TABLE, table);
				obj.commit();
			}
			fireTableEvent(TABLE_ADDED, table, null, mem
					.getContact());
			notifyModification("table", mem.getContact());
		}
	}

	@Override
	public void create(IDataStructure structure) {
		super.create(structure);
		// Registers the table child list under the same key that createChild and loadItems use.
		structure.add(TABLE, (short) 20, DatabaseTable.class.getName(),
				0, new int[0]);
	}

	@Override
	public IDataObject createChild(String name) {
		if (name.equals(TABLE)) {
			return new DatabaseTable(this);
		}
		return super.createChild(name);
	}

	public List<? extends AbstractSpaceObject> loadItems() {
		// Loads lazily once; with no saved object nothing is loaded and the flag stays false, so a
		// later call tries again.
		if (!isTableObjectLoaded && obj != null) {
			obj.getList(TABLE, (List)tableList);
			isTableObjectLoaded = true;
			// Setting hidden counters to calculate visibility locally
			for (ITable table : tableList) {
				if (table.isHidden()) {
					hiddenCount++;
				}
				if (table.isHiddenFromMe()) {
					hiddenCountLocal++;
				}
			}
		}
		return tableList;
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		// Writes every in-memory table into the new saved object and marks the list loaded so
		// loadItems will not reload over it.
		for (ITable each : tableList) {
			obj.addToList(TABLE, each);
			this.isTableObjectLoaded = true;
		}
		this.obj.commit();
	}

	@Override
	public String getAlertProviderId() {
		return null;
	}

	@Override
	public String[] getSupportedAlerts() {
		return null;
	}

	public void addDatabaseListener(IDatabaseToolListener listener) {
		listeners.add(listener);
	}

	public void removeDatabaseListener(IDatabaseToolListener listener) {
		listeners.remove(listener);
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator(super.getMigrator());
	}

	@Override
	public int getVersion() {
		return super.getVersion() + 0;
	}

	@Override
	public boolean processCommand(Command data, IMember mem) {
		// The superclass gets the first chance; only commands it does not handle reach the table
		// codes.
		if (super.processCommand(data, mem)) {
			return true;
		}
		loadItems();
		switch (data.command) {
		case TABLE_ADDED:
			processNewTableAdded(data, mem);
			break;
		case TABLE_DELETED:
			processTableDeleted(data, mem);
			break;
		case TABLE_DATA:
			String tableID = data.arg1;
			DatabaseTable table = getTable(tableID);
			if (table == null) {
				LOG.info("Required table not found tableID: " + tableID);
				return false;
			}
			if (data.next == null) {
				LOG.info("Command is null for processing Database Table event data ");
				return false;
			}
			LOG.info("Table data modified for tool: " + name + " by: "
					+ mem);
			// The nested command carries the table-level change and is delegated to that table.
			table.processCommand((Command) data.next, mem);
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Copies all objects from the given tool. This is generally used when
	 * duplicating a workspace. Implementations of tool is supposed to make deep
	 * copy of the data in the given tool.
	 * 
	 * @param tool
	 */
	public void copyObjectsFrom(ITool tool) {
		// Copying from itself would iterate the list it is appending to, so it returns early.
		if (tool == this || !(tool instanceof DatabaseTool)) {
			return;
		}
		DatabaseTool source = (DatabaseTool) tool;
		source.loadItems();
		for (ITable table : source.tableList) {
			copyTable(table);
		}
	}

	/**
	 * Copies the given table into this tool.
	 * 
	 * @param table
	 */
	public synchronized ITable copyTable(ITable table) {
		loadItems();
		IPermission permission = getPermission("PERMISSION_ADD_TABLE");
		if (permission.check(this.getIdentityMember())) {
			// createTable already fires its own notification, so copying a table notifies twice
			// and also fires a table-added event.
			ITable newTable = createTable(table.getName(),
					table.getDescription(), table.getColumnNames());
			for (ITableRecord record : table.getRecords()) {
				newTable.createRecord(record.getValues());
			}

			fireTableEvent(TABLE_ADDED, newTable, null,
					getIdentityMember().getContact());
			notifyModification("table", getIdentityMember().getContact());
			return newTable;
		}
		return null;
	}

	protected Serializable getCommandData(Command cmd) {
		loadItems();
		switch (cmd.command) {
		case TABLE_ADDED:
			DatabaseTable table = getTable(cmd.arg1);
			if (table != null) {
				return new TableInfo(table);
			}
			break;
		case TABLE_DATA:
			table = getTable(cmd.arg1);
			if (table != null) {
				// Table data is rebuilt from the table's own command history for that member and
				// version.
				return table.getCommand(cmd.memberID, cmd.version);
			}
			break;
		}
		return null;
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {
		// Commands raised by a table are wrapped as TABLE_DATA keyed by its ID so the receiver can
		// route them with getTable.
		if (sender instanceof ITable) {
			command.command = TABLE_DATA;
			command.arg1 = ((ITable) sender).getID();
		}
	}

	public boolean getShowHiddenObjects() {
		return showHiddenObjects;
	}

	@Override
	public void objectHidden(IHideableObject object, boolean local) {
		if (local) {
			hiddenCountLocal++;
		} else {
			hiddenCount++;
		}
		// Hiding is reported to listeners as a removal so views drop the table.
		fireTableEvent(TABLE_DELETED, (ITable) object, null,
				getIdentityMember().getContact());
	}

	@Override
	public void objectVisible(IHideableObject object, boolean local) {
		if (local) {
			hiddenCountLocal--;
		} else {
			hiddenCount--;
		}
		// Showing again is reported as an addition.
		fireTableEvent(TABLE_ADDED, (ITable) object, null,
				getIdentityMember().getContact());
	}

	@Override
	public void setShowHiddenObjects(boolean val) {
		// Returns on no change so listeners get no duplicate add or remove events.
		if (showHiddenObjects == val) {
			return;
		}
		showHiddenObjects = val;
		if (showHiddenObjects) {
			for (ITable table : tableList) {
				if (table.isHiddenFromMe()) {
					fireTableEvent(TABLE_ADDED, table, null,
							getIdentityMember().getContact());
				}
			}
		} else {
			for (ITable table : tableList) {
				if (table.isHiddenFromMe()) {
					fireTableEvent(TABLE_DELETED, table, null,
							getIdentityMember().getContact());
				}
			}
		}
	}

}
