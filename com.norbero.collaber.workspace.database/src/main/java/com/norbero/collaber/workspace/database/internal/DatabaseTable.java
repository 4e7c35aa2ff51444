package com.norbero.collaber.workspace.database.internal;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IRestrictedObject;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ext.ExtendableSpaceObject;
import com.norbero.collaber.ext.IAlertProvider;
import com.norbero.collaber.ext.IExtentionData;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.workspace.database.IDatabaseTool;
import com.norbero.collaber.workspace.database.ITable;
import com.norbero.collaber.workspace.database.ITableListener;
import com.norbero.collaber.workspace.database.ITableRecord;
import com.norbero.collaber.workspace.database.internal.migrator.Migrator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;

/**
 * A table in a collaborative space: every local edit is checked against permissions, applied in
 * memory, persisted and sent to peers as a Command; processCommand applies the same edits when
 * they arrive from a peer.
 */
public class DatabaseTable extends ExtendableSpaceObject implements ITable,
		IAlertProvider {

	private static final String NAME = "tableName";
	private static final String ID = "id";
	private static final String COLUMNS = "columns";
	private static final String DESCRIPTION = "description";
	private static String RECORDS = "records";
	private String name;

	private ArrayList<ITableRecord> recordList = new ArrayList<ITableRecord>();
	private ArrayList<String> columns = new ArrayList<String>();
	private String tableId;
	private DatabaseTool tool;
	private ListenerList tableListeners = new ListenerList();
	private String description;

	private static final short NAME_MODIFIED = 201;
	private static final short DESC_MODIFIED = 202;
	private static final short COLUMN_ADDED = 203;
	private static final short COLUMN_DELETED = 204;
	private static final short COLUMNNAME_MODIFIED = 205;
	private static final int RECORDS_ADDED = 206;
	private static final int RECORD_UPDATED = 207;
	private static final int RECORD_DELETED = 208;
	private Logger LOG = Logger.getLogger(DatabaseTable.class);

	/**
	 * Creates a new table with a fresh id; the column array's order becomes the column order.
	 */
	public DatabaseTable(DatabaseTool tool, String name, String description,
			String[] columns) {
		super(tool.getSpace(), true);
		this.tool = tool;
		this.name = name;
		this.description = description;
		tableId = SecureUtils.createID();
		for (String eachColumn : columns) {
			this.columns.add(eachColumn);
		}
	}

	public DatabaseTable(DatabaseTool tool) {
		super(tool.getSpace(), false);
		this.tool = tool;
	}

	public DatabaseTable(DatabaseTool tool, TableInfo info) {
		super(tool.getSpace(), info);
		this.tool = tool;
		this.tableId = info.id;
		this.name = info.name;
		this.description = info.description;
		// Tokenizing on commas skips empty tokens, so the trailing comma written by save adds no
		// empty column; a comma in a column name is written %2C and a percent sign %25.
		StringTokenizer tokens = new StringTokenizer(info.columns, ",");
		while (tokens.hasMoreTokens()) {
			columns.add(tokens.nextToken().replace("%2C", ",").replace("%25", "%"));
		}
		for (RecordInfo recordInfo : info.records) {
			recordList.add(new DatabaseRecord(this, recordInfo));
		}
	}

	/**
	 * Rebuilds a table from an archive the same way as from TableInfo.
	 */
	public DatabaseTable(DatabaseTool tool, DatabaseDataArchive tableArchive) {
		super(tool.getSpace(), tableArchive);
		this.tool = tool;
		this.tableId = tableArchive.id;
		this.name = tableArchive.name;
		this.description = tableArchive.description;
		StringTokenizer tokens = new StringTokenizer(tableArchive.columns, ",");
		while (tokens.hasMoreTokens()) {
			columns.add(tokens.nextToken().replace("%2C", ",").replace("%25", "%"));
		}
		for (RecordInfo recordInfo : tableArchive.records) {
			recordList.add(new DatabaseRecord(this, recordInfo));
		}
	}

	/**
	 * Always returns false; the TableData built here is not passed on.
	 */
	public boolean sendExtentionData(IExtentionData data, short priority,
			Date validity) {
		TableData tableData = new TableData(this, (short) 32767);
		tableData.next = data;
		return false;
	}

	@Override
	public void create(IDataStructure structure) {
		super.create(structure);
		// Field layout for persistence; the record list field is typed by DatabaseRecord so
		// createChild can rebuild its entries.
		structure.add(ID, (short) 4, null, 1, new int[] { 50 });
		structure.add(NAME, (short) 18, null, 0, new int[] {});
		structure.add(DESCRIPTION, (short) 18, null, 0,
				new int[] { 50 });
		structure.add(COLUMNS, (short) 18, null, 0, new int[] { 50 });
		structure.add(RECORDS, (short) 20,
				DatabaseRecord.class.getName(), 0, new int[] {});
	}

	@Override
	public IDataObject createChild(String name) {
		// Only the records field has children; any other name gives null.
		if (name.equals(RECORDS)) {
			return new DatabaseRecord(this);
		}
		return null;
	}

	@Override
	public void load(ISavedObject obj) {
		super.load(obj);

		this.tableId = obj.getString(ID);
		this.name = obj.getString(NAME);
		this.description = obj.getString(DESCRIPTION);
		String column = this.obj.getString(COLUMNS);
		if (column != null) {
			StringTokenizer tokens = new StringTokenizer(column, ",");
			while (tokens.hasMoreTokens()) {
				columns.add(tokens.nextToken().replace("%2C", ",").replace("%25", "%"));
			}
		}
		// Saved records are filled into recordList through createChild.
		this.obj.getList(RECORDS, recordList);
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);
		obj.setString(ID, tableId);
		obj.setString(NAME, name);
		obj.setString(DESCRIPTION, description);
		StringBuffer buffer = new StringBuffer();
		for (String col : columns) {
			buffer.append(col.replace("%", "%25").replace(",", "%2C"));
			buffer.append(",");
		}
		obj.setString(COLUMNS, buffer.toString());
		// Records are added to the saved list one by one after the column string is written; the
		// columns are saved as one comma-joined string with a trailing comma, for example "a,b,".
		for (ITableRecord eachRecord : recordList) {
			obj.addToList(RECORDS, eachRecord);
		}
		this.obj.commit();

	}

	public synchronized void addColumn(String col) {

		if (checkModifyPermission(getIdentityMember())) {
			columns.add(col);

			// Each existing record gets a value slot for the new column so record values stay
			// aligned with the column list by position.
			ITableRecord[] records = getRecords();
			for (ITableRecord record : records) {
				DatabaseRecord rec = (DatabaseRecord) record;
				rec.appendColumn();
			}
			// The in-memory change is made before the transaction begins; the command is saved and
			// sent before the column string is persisted.
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					COLUMN_ADDED, col, null);
			obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);

			StringBuffer buffer = new StringBuffer();
			for (String eachCol : columns) {
				buffer.append(eachCol.replace("%", "%25").replace(",", "%2C"));
				buffer.append(",");
			}
			obj.setString(COLUMNS, buffer.toString());
			obj.commit();
			obj.commitTransaction();
			tool.toolObjectModified(this, "content",
					getIdentityMember().getContact());
		}
	}

	public void addTableListener(ITableListener listener) {
		tableListeners.add(listener);
	}

	public synchronized ITableRecord createRecord(String[] values) {
		// Adding a record is gated by the add permission alone, not by the edit permissions that
		// checkModifyPermission uses.
		if (tool.getPermission("PERMISSION_ADD_TABLE").check(getIdentityMember())) {
			DatabaseRecord record = new DatabaseRecord(this, values);
			recordList.add(record);
			// The full record values travel with the command as RecordInfo, so peers can rebuild
			// the record without a lookup.
			RecordInfo info = new RecordInfo(record);
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					RECORDS_ADDED, record.getId(), null);
			cmd.next = info;
			obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);
			if (obj != null) {
				obj.addToList(RECORDS, record);
				obj.commit();
			}
			obj.commitTransaction();
			// Listeners are told only after the transaction commits.
			fireRecordEvent(RECORDS_ADDED, record, null);
			notifyModification("record", getIdentityMember().getContact());
			return record;
		} else {
			return null;
		}
	}

	private void fireRecordEvent(int type, ITableRecord record, String property) {
		for (Object listener : tableListeners.getListeners()) {
			switch (type) {
			case RECORDS_ADDED:
				((ITableListener) listener).tableRecordAdded(this, record);
				break;
			case RECORD_DELETED:
				((ITableListener) listener).tableRecordDeleted(this, record);
				break;
			case RECORD_UPDATED:
				((ITableListener) listener).tableRecordModified(this, record,
						"record");
				break;
			}
		}
	}

	/**
	 * Record values are changed here and sent as RecordInfo; the stored record list itself is not
	 * rewritten.
	 */
	public void updateRecord(ITableRecord record, String[] values) {
		if (checkModifyPermission(getIdentityMember())) {
			record.setValues(values);
			RecordInfo info = new RecordInfo((DatabaseRecord) record);
			this.obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					RECORD_UPDATED, record.getId(), null);
			cmd.next = info;
			this.obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);
			obj.commitTransaction();
			fireRecordEvent(RECORD_UPDATED, record, null);
			notifyModification("record", getIdentityMember().getContact());
		}
	}

	public synchronized void deleteRecord(ITableRecord rec) {
		if (checkModifyPermission(getIdentityMember())) {
			recordList.remove(rec);
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					RECORD_DELETED, rec.getId(), null);
			obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);
			obj.removeFromList(RECORDS, rec);
			obj.commit();
			obj.commitTransaction();
			fireRecordEvent(RECORD_DELETED, rec, null);
			notifyModification("record", getIdentityMember().getContact());
		}
	}

	/**
	 * Clears records locally only; no permission check, command or listener event is involved, so
	 * peers are not told.
	 */
	public synchronized void deleteAllRecords() {
		if (obj != null) {
			for (ITableRecord rec : getRecords()) {
				obj.removeFromList(RECORDS, rec);
			}
			obj.commit();
		}
		recordList.clear();
	}

	public String[] getColumnNames() {
		return columns.toArray(new String[0]);
	}

	public String getColumnsAsCsv() {
		StringBuffer buff = new StringBuffer();
		for (String col : getColumnNames()) {
			buff.append(col);
			buff.append(",");
		}

		return buff.toString();
	}

	public ITableRecord[] getRecords() {
		return recordList.toArray(new ITableRecord[0]);
	}

	@Override
	public IDatabaseTool getTool() {
		return tool;
	}

	public void removeColumn(String col) {

		if (checkModifyPermission(getIdentityMember())) {
			// The index is taken before the column is removed because record values are addressed
			// by column position.
			int index = columns.indexOf(col);
			for (ITableRecord record : getRecords()) {
				DatabaseRecord rec = (DatabaseRecord) record;
				// The record stores its shortened values itself and stays in the records list.
				rec.removeColumnValues(index);
			}
			this.columns.remove(col);
			this.obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					COLUMN_DELETED, col, null);
			obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);
			if (obj != null) {
				StringBuffer buffer = new StringBuffer();
				for (String eachCol : columns) {
					buffer.append(eachCol.replace("%", "%25").replace(",", "%2C"));
					buffer.append(",");
				}
				obj.setString(COLUMNS, buffer.toString());
				obj.commit();
			}
			obj.commitTransaction();
			tool.toolObjectModified(this, "content",
					getIdentityMember().getContact());
		}

	}

	@Override
	public void removeTableListener(ITableListener listener) {
		tableListeners.remove(listener);
	}

	public void renameColumn(String oldName, String newName) {
		if (checkModifyPermission(getIdentityMember())) {
			// Renaming a column that does not exist is a silent no-op and sends no command.
			int index = columns.indexOf(oldName);
			if (index == -1) {
				return;
			}
			columns.set(index, newName);
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					COLUMNNAME_MODIFIED, oldName, newName);
			obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);
			StringBuffer buffer = new StringBuffer();
			for (String col : columns) {
				buffer.append(col.replace("%", "%25").replace(",", "%2C"));
				buffer.append(",");
			}
			obj.setString(COLUMNS, buffer.toString());
			obj.commit();
			obj.commitTransaction();
			tool.toolObjectModified(this, "content",
					getIdentityMember().getContact());
		}
	}

	public String getAlertProviderId() {
		return null;
	}

	public String[] getSupportedAlerts() {
		return null;
	}

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}

	public int getRecordCount() {
		return recordList.size();
	}

	public void setDescription(String desc) {
		if (checkModifyPermission()) {
			this.description = desc;
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(),
					DESC_MODIFIED, desc, null);
			obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);
			if (obj != null) {
				obj.setString(DESCRIPTION, this.description);
				obj.commit();
			}
			obj.commitTransaction();
		}
	}

	public void setName(String name) {
		if (checkModifyPermission()) {
			this.name = name;
			obj.startTransaction();
			Command cmd = new Command(getIdentityMember().getID(), NAME_MODIFIED,
					name, null);
			obj.saveCommand(cmd);
			tool.sendCommand(cmd, this);
			obj.setString(NAME, this.name);
			obj.commit();
			obj.commitTransaction();
		}
	}

	public String getID() {
		return tableId;
	}

	public boolean checkModifyPermission() {
		return checkModifyPermission(tool.getSpace().getIdentityMember());
	}

	/**
	 * Edit is allowed with the edit-any permission, or with the edit-own permission when the
	 * member owns this table.
	 */
	private boolean checkModifyPermission(IMember mem) {
		if (tool.getPermission("PERMISSION_EDIT_ANY_TABLE").check(mem)
				|| (isOwner(mem) && tool.getPermission("PERMISSION_EDIT_OWN_TABLE")
						.check(mem))) {
			return true;
		}
		return false;
	}

	/**
	 * Linear search by record id; returns null when no record matches.
	 */
	private ITableRecord getRecord(String recordId) {
		for (ITableRecord record : getRecords()) {
			if (record.getId().equals(recordId)) {
				return record;
			}
		}
		return null;
	}

	/**
	 * Applies a peer's update by replacing the record's values from the RecordInfo and saving the
	 * whole table.
	 */
	private void processRecordModified(RecordInfo info, IMember mem) {
		if (checkModifyPermission(mem)) {
			LOG.info("Database Table record modified");
			ITableRecord record = getRecord(info.recordId);
			String[] entries = info.recordEntry.toArray(new String[0]);
			record.setValues(entries);
			save(obj, tool);
			fireRecordEvent(RECORD_UPDATED, record, null);
			notifyModification("record", mem.getContact());
		}

	}

	/**
	 * A peer's new record is rebuilt from RecordInfo, so it keeps the id the sender created.
	 */
	private void processNewRecord(RecordInfo info, IMember mem) {
		if (tool.getPermission("PERMISSION_ADD_TABLE").check(mem)) {
			DatabaseRecord record = new DatabaseRecord(this, info);
			recordList.add(record);
			if (obj != null) {
				obj.addToList(RECORDS, record);
				obj.commit();
			}
			fireRecordEvent(RECORDS_ADDED, record, null);
			notifyModification("record", mem.getContact());
		}

	}

	private void processColumnDeleted(Command data, IMember mem) {
		if (checkModifyPermission(mem)) {
			LOG.info("Database Table columns deleted");
			String newCol = data.arg1;
			// If the column is not found the index is -1, and each record's removal is wrapped so
			// an index error from a mismatched record is ignored instead of stopping the loop.
			int index = columns.indexOf(newCol);
			for (ITableRecord record : getRecords()) {
				DatabaseRecord rec = (DatabaseRecord) record;
				try {
					rec.removeColumnValues(index);
				} catch (IndexOutOfBoundsException e) {
				}
			}
			this.columns.remove(newCol);
			if (obj != null) {
				StringBuffer buffer = new StringBuffer();
				for (String col : columns) {
					buffer.append(col.replace("%", "%25").replace(",", "%2C"));
					buffer.append(",");
				}
				this.obj.setString(COLUMNS, buffer.toString());
				this.obj.commit();
			}
			tool.toolObjectModified(this, "content", mem.getContact());
		}

	}

	/**
	 * Mirrors addColumn for a peer's command, but sends nothing back out.
	 */
	private void processColumnAdded(Command data, IMember mem) {
		if (checkModifyPermission(mem)) {
			LOG.info("processing Databse table columns added");
			String newCol = data.arg1;
			columns.add(newCol);

			ITableRecord[] records = getRecords();
			for (ITableRecord record : records) {
				DatabaseRecord rec = (DatabaseRecord) record;
				rec.appendColumn();
			}
			Serializable next = data.next;
			if (obj != null) {
				StringBuffer buffer = new StringBuffer();
				for (String col : columns) {
					buffer.append(col.replace("%", "%25").replace(",", "%2C"));
					buffer.append(",");
				}
				obj.setString(COLUMNS, buffer.toString());
				obj.commit();
				tool.toolObjectModified(this, "content",
						getIdentityMember().getContact());
			}
		}
	}

	private void processColumnNameChanged(Command data, IMember mem) {
		if (checkModifyPermission(mem)) {
			LOG.info("Processing  Datbasetable column name changed");
			updateColumnName(data.arg1, data.arg2);
			if (obj != null) {
				StringBuffer buffer = new StringBuffer();
				for (String col : columns) {
					buffer.append(col.replace("%", "%25").replace(",", "%2C"));
					buffer.append(",");
				}
				obj.setString(COLUMNS, buffer.toString());
				obj.commit();
			}
			tool.toolObjectModified(this, "content",
					getIdentityMember().getContact());
		}
	}

	/**
	 * Renames only the first matching column; an unknown old name leaves the columns unchanged.
	 */
	private void updateColumnName(String oldName, String newName) {
		int index = columns.indexOf(oldName);
		if (index != -1) {
			columns.set(index, newName);
		}

	}

	private void processTableDescriptionModified(Command data, IMember mem) {
		if (checkModifyPermission(mem)) {
			LOG.info("Processing Database description data changed");
			description = data.arg1;
			Serializable next = data.next;
			if (obj != null) {
				obj.setString(DESCRIPTION, description);
				obj.commit();
			}
			notifyModification("content", mem.getContact());
		}
	}

	private void processTableNameModified(Command data, IMember mem) {
		if (checkModifyPermission(mem)) {
			LOG.info("Processing Database table name changed");
			name = data.arg1;
			Serializable next = data.next;
			if (obj != null) {
				obj.setString(NAME, name);
				obj.commit();
			}
			notifyModification("content", mem.getContact());
		}

	}

	public void notifyModification(String property, IContact contact) {
		tool.toolObjectModified(this, property, contact);
	}

	@Override
	public IMigrator getMigrator() {
		return new Migrator(super.getMigrator());
	}

	@Override
	public int getVersion() {
		return super.getVersion() + 0;
	}

	public int getColumnCount() {
		return columns.size();
	}

	@Override
	public ISpaceObject getParent() {
		return tool;
	}

	@Override
	protected IRestrictedObject inheritPermissionsFrom() {
		return tool;
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {
	}

	@Override
	public boolean processCommand(Command data, IMember mem) {
		if (super.processCommand(data, mem)) {
			return true;
		}
		// Command codes 201 to 208 are this class's own; anything the superclass does not handle
		// and that is not listed here returns false so the caller can try elsewhere.
		switch (data.command) {
		case NAME_MODIFIED:
			processTableNameModified(data, mem);
			break;
		case DESC_MODIFIED:
			processTableDescriptionModified(data, mem);
			break;
		case COLUMN_ADDED:
			processColumnAdded(data, mem);
			break;
		case COLUMN_DELETED:
			processColumnDeleted(data, mem);
			break;
		case COLUMNNAME_MODIFIED:
			processColumnNameChanged(data, mem);
			break;
		case RECORDS_ADDED: {
			// A record add or update without RecordInfo attached cannot be applied, but it still
			// returns true so the command counts as handled.
			if (data.next == null) {
				LOG.info("Database Table record info null");
				return true;
			}
			LOG.info("Database table records added");
			RecordInfo info = (RecordInfo) data.next;
			processNewRecord(info, mem);
			break;
		}

		case RECORD_UPDATED: {
			if (data.next == null) {
				LOG.info("Database Table record info null");
				return true;
			}

			RecordInfo info = (RecordInfo) data.next;
			processRecordModified(info, mem);
			break;
		}
		// A delete for an unknown record id is logged and still reported as handled.
		case RECORD_DELETED:
			if (checkModifyPermission(mem)) {

				String recordID = data.arg1;

				ITableRecord record = getRecord(recordID);
				if (record == null) {
					LOG.info("Required table record not found");
					break;
				}
				LOG.info("Databse Table record deleted");
				this.recordList.remove(record);
				Serializable next = data.next;
				if (obj != null) {
					obj.removeFromList(RECORDS, record);
					obj.commit();
				}
				fireRecordEvent(RECORD_DELETED, record, null);
				notifyModification("record", mem.getContact());
			}

			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public ISpace getSpace() {
		return getTool().getSpace();
	}

	/**
	 * Builds the payload for a record command by looking the record up again by id, so the
	 * RecordInfo reflects the record's current values; it returns null if the record has been
	 * removed.
	 */
	@Override
	protected Serializable getCommandData(Command cmd) {
		switch (cmd.command) {

		case RECORDS_ADDED: {
			String recordId = cmd.arg1;
			if (recordId != null) {
				ITableRecord record = getRecord(recordId);
				if (record != null) {
					return new RecordInfo((DatabaseRecord) record);
				}
			}
		}
			break;
		case RECORD_UPDATED: {
			String recordId = cmd.arg1;
			if (recordId != null) {
				ITableRecord record = getRecord(recordId);
				if (record != null) {
					return new RecordInfo((DatabaseRecord) record);
				}
			}
		}
			break;
		case RECORD_DELETED:
			DatabaseRecord record = (DatabaseRecord) getRecord(cmd.arg1);
			if (record != null) {
				return new RecordInfo(record);
			}
			break;
		}
		return null;
	}
}
