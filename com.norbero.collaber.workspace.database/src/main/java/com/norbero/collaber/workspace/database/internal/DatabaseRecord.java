package com.norbero.collaber.workspace.database.internal;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IRestrictedObject;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ext.ExtendableSpaceObject;
import com.norbero.collaber.ext.IExtentionData;
import com.norbero.collaber.ext.ISpaceObject;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStructure;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.utils.SecureUtils;
import com.norbero.collaber.workspace.database.ITableRecord;
import com.norbero.collaber.workspace.database.internal.migrator.Migrator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * This class implements a database tool record
 * 
 */
public class DatabaseRecord extends ExtendableSpaceObject implements
		IDataObject, ITableRecord {

	private static final String ENTRY = "recordEntry";

	private static final String ID = "id";

	private ArrayList<String> entryList = new ArrayList<String>();

	private String recordId;

	private DatabaseTable table;

	/**
	 * Keeps exactly one value per column; if values is shorter, the missing ones are empty.
	 */
	public DatabaseRecord(DatabaseTable table, String[] values) {
		super(table.getSpace(), true);
		this.table = table;
		this.recordId = SecureUtils.createID();
		for (int i = 0; i < table.getColumnCount(); i++) {
			entryList.add(i < values.length ? values[i] : "");
		}
	}

	/**
	 * Rebuilds a record from archived data, keeping its id and using the archived entry list as
	 * is.
	 */
	public DatabaseRecord(DatabaseTable table, RecordInfo info) {
		super(table.getTool().getSpace(), info);
		this.table = table;
		this.recordId = info.recordId;
		this.entryList = info.recordEntry;
	}

	/**
	 * Constructs an empty record; its id and values are filled in by load.
	 */
	public DatabaseRecord(DatabaseTable table) {
		super(table.getTool().getSpace(), false);
		this.table = table;
	}

	public boolean sendExtentionData(IExtentionData data, short priority,
			Date validity) {
		return false;
	}

	@Override
	public void create(IDataStructure structure) {
		super.create(structure);

		// Add the id
		structure.add(ID, (short) 4, null, 1, new int[] { 50 });

		// Add the entry
		structure.add(ENTRY, (short) 18, null, 1, new int[0]);
	}

	@Override
	public void load(ISavedObject obj) {
		super.load(obj);
		this.recordId = obj.getString(ID);

		String entry = obj.getString(ENTRY);
		// Values are split on commas, and the commas and percent signs that save wrote escaped
		// inside a value come back; empty values keep their place, and the trailing comma written
		// by save adds nothing past the columns.
		for (String each : entry.split(",", -1)) {
			if (entryList.size() < table.getColumnCount()) {
				entryList.add(each.replace("%2C", ",").replace("%25", "%"));
			}
		}
		// Pad missing values so every column has an entry
		int count = table.getColumnCount();
		// Pads with empty strings so the list is never shorter than the column count.
		while (entryList.size() < count) {
			entryList.add("");
		}
	}

	@Override
	public void save(ISavedObject obj, IDataObject parentObject) {
		super.save(obj, parentObject);

		obj.setString(ID, this.recordId);
		// Values are written with a trailing comma, so "x", "y" becomes "x,y,"; a comma in a value
		// is written %2C and a percent sign %25.
		obj.setString(ENTRY, getColumns());
		this.obj.commit();
	}

	private String getColumns() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < entryList.size(); i++) {
			buffer.append(entryList.get(i).replace("%", "%25").replace(",", "%2C"));
			buffer.append(",");
		}
		return buffer.toString();
	}

	public String[] getValues() {
		return entryList.toArray(new String[0]);
	}

	public String getId() {
		return recordId;
	}

	public DatabaseTable getTable() {
		return table;
	}

	@Override
	public void setValues(String[] values) {
		// Throws if values is shorter than the column count or the entry list has fewer entries
		// than columns.
		for (int x = 0; x < table.getColumnCount(); x++) {
			entryList.set(x, values[x]);
		}
		String cols = getColumns();
		// Strips the trailing comma, so the stored form is "x,y" and not "x,y,".
		if (cols.endsWith(",")) {
			cols = cols.substring(0, cols.length() - 1);
		}
		obj.commit();
		obj.setString(ENTRY, cols);
		obj.commit();
	}

	/**
	 * Removes the value at the column position i, so later values move one place left.
	 */
	public void removeColumnValues(int i) {
		entryList.remove(i);
		saveEntries();
	}

	/**
	 * Adds an empty value for a new last column.
	 */
	public void appendColumn() {
		entryList.add("");
		saveEntries();
	}

	// stores the values, so they stay aligned with the columns after a reload
	private void saveEntries() {
		if (obj != null) {
			obj.setString(ENTRY, getColumns());
			obj.commit();
		}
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
	public ISpaceObject getParent() {
		return table.getTool();
	}

	@Override
	protected IRestrictedObject inheritPermissionsFrom() {
		// Null only during construction, before the table is assigned.
		if (table == null) {
			return null;
		}
		return table.getTool();
	}

	@Override
	public ISpace getSpace() {
		return getTable().getTool().getSpace();
	}

	@Override
	protected void fillCommandData(Command command, ISpaceObject sender) {

	}

	@Override
	protected Serializable getCommandData(Command cmd) {
		return null;
	}

	@Override
	protected void notifyModification(String propertyRead, IContact contact) {

	}

}
