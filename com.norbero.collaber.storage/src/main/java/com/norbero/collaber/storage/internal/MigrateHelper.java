/*
 * Rebuilds one table from the old TableStructure to the new one and carries every existing row
 * across. migrate reads all old rows, drops and recreates the table in each schema, and caches an
 * insert statement per schema. For each row, set loads the values into map, the object's IMigrator
 * rewrites them through this ISavedObject view, and insert writes the result. The getters and
 * setters work only on map, and list, object and transaction calls do nothing. Row state (map, id,
 * parent, schemaName) is overwritten for every row, so one instance handles one row at a time.
 */
package com.norbero.collaber.storage.internal;

import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.DataType;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IMigrator;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.storage.InvalidCriteriaException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MigrateHelper implements ISavedObject {

	private DataStorage store;
	private IDataObject obj;
	/**
	 * Layout the rows were stored with; its column order matches the values that set reads.
	 */
	private TableStructure oldTs;
	/**
	 * Layout the table is recreated with; its column order fixes the insert parameters from 3
	 * onward.
	 */
	private TableStructure newTs;
	/**
	 * Column name to value for the current row, which holds old values first and then whatever the
	 * migrator sets.
	 */
	private HashMap<String, Object> map;
	private long id;
	private long parent;
	/**
	 * Schema prefix of the current row, with a trailing dot, or null when the table has no schema.
	 */
	private String schemaName;

	public MigrateHelper(DataStorage store, IDataObject myobj, TableStructure ts, TableStructure newts) {
		this.store = store;
		this.obj = myobj;
		this.oldTs = ts;
		this.newTs = newts;
		this.map = new HashMap<String, Object>();
	}

	@Override
	public void addToList(String name, Object value) {

	}

	@Override
	public void addToList(String name, Object value, String attr) {

	}

	@Override
	public void commit() {

	}

	@Override
	public String getString(String name) {
		Object ret = map.get(name);
		// Stored strings are trimmed, so padded CHAR values come back without trailing blanks.
		return ret == null ? null : ((String) ret).trim();
	}

	@Override
	public int getInt(String name) {
		Object ret = map.get(name);
		// A value of another boxed type here throws ClassCastException.
		return ret == null ? 0 : ((Integer) ret).intValue();
	}

	@Override
	public short getShort(String name) {
		Object ret = map.get(name);
		// JDBC returns SMALLINT columns as Integer, so both Integer and Short are accepted.
		if (ret instanceof Integer) {
			return ((Integer) ret).shortValue();
		}
		return ret == null ? 0 : (Short) ret;
	}

	@Override
	public long getLong(String name) {
		Object ret = map.get(name);
		return ret == null ? 0L : (Long) ret;
	}

	@Override
	public float getFloat(String name) {
		Object ret = map.get(name);
		return ret == null ? 0f : (Float) ret;
	}

	@Override
	public double getDouble(String name) {
		Object ret = map.get(name);
		return ret == null ? 0d : (Double) ret;
	}

	@Override
	public char getChar(String name) {
		Object ret = map.get(name);
		return ret == null ? '\0' : (Character) ret;
	}

	@Override
	public InputStream getStream(String name) {
		Object ret = map.get(name);
		// Only Blobs from the old row give a stream. A value put by setStream or setBytes is an
		// InputStream and yields null.
		if (ret instanceof Blob) {
			Blob bobj = (Blob) ret;
			try {
				InputStream stream = bobj.getBinaryStream();
				return stream;
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	@Override
	public byte[] getBytes(String name) {
		Object ret = map.get(name);
		if (ret instanceof Blob) {
			Blob bobj = (Blob) ret;
			try {
				// Blob positions start at 1, so this reads the whole Blob.
				return bobj.getBytes(1, (int) bobj.length());
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	@Override
	public Timestamp getDate(String name) {
		return (Timestamp) map.get(name);
	}

	public boolean getBoolean(String name) {
		Object ret = map.get(name);
		return ret == null ? false : (Boolean) ret;
	}

	@Override
	public byte getByte(String name) {
		Object ret = map.get(name);
		return ret == null ? 0 : (Byte) ret;
	}

	@Override
	public boolean isNew() {
		// Every migrated row already exists in storage.
		return false;
	}

	@Override
	public boolean refresh() {
		return true;
	}

	@Override
	public void removeFromList(String field, Object value) {

	}

	public void setList(String name, List value, boolean trim) {

	}

	@Override
	public void setString(String name, String value) {
		map.put(name, value);
	}

	@Override
	public void setInt(String name, int value) {
		map.put(name, new Integer(value));
	}

	@Override
	public void setShort(String name, short value) {
		map.put(name, new Short(value));
	}

	@Override
	public void setLong(String name, long value) {
		map.put(name, new Long(value));
	}

	@Override
	public void setFloat(String name, float value) {
		map.put(name, new Float(value));
	}

	@Override
	public void setDouble(String name, double value) {
		map.put(name, new Double(value));
	}

	@Override
	public void setChar(String name, char value) {
		map.put(name, new Character(value));
	}

	@Override
	public void setStream(String name, InputStream value) {
		map.put(name, value);
	}

	@Override
	public void setObject(String name, IDataObject value) {

	}

	@Override
	public void setBytes(String name, byte[] value) {
		// Wrapped as a stream so that insert binds it with setBinaryStream.
		map.put(name, new ByteArrayInputStream(value));
	}

	@Override
	public void setDate(String name, Date value) {
		map.put(name, value);
	}

	public void setBoolean(String name, boolean value) {
		map.put(name, value);
	}

	@Override
	public void setByte(String name, byte value) {
		map.put(name, value);
	}

	public void migrate() {
		String[] schemas = store.getSchemas(oldTs.table);
		// Rows must be read before deleteTable runs, or the data would be lost.
		ArrayList<Object[]> list = store.getAllRows(oldTs.table);
		if (schemas.length > 0) {
			for (String schema : schemas) {
				// The dot turns the schema into a prefix for both the SQL and the statement cache
				// key.
				String schemaName = schema + ".";
				store.deleteTable(oldTs.table, schemaName);
				String cs = newTs.getCreateStatement(schemaName);
				store.createTable(cs, oldTs.table);
				String inserts = newTs.getInsertStatement(schemaName);
				// The cache key is schema plus table, for example "s1.tbl", and insert looks it up
				// the same way.
				store.putInsertStatement(schemaName + oldTs.table, store.compileStatement(inserts));
			}
		} else {
			store.deleteTable(oldTs.table, null);
			String cs = newTs.getCreateStatement(null);
			store.createTable(cs, oldTs.table);
			String inserts = newTs.getInsertStatement(null);
			store.putInsertStatement(oldTs.table, store.compileStatement(inserts));
		}
		IMigrator mig = obj.getMigrator();
		for (Object[] array : list) {
			// Each row carries its schema in slot 0, and insert and removeList use it.
			schemaName = (String) array[0];
			set(array);
			// The migrator reads and writes map through this object before the row is written.
			mig.migrate(oldTs.version, newTs.version, obj, this);
			insert(schemaName);
		}
	}

	private void insert(String schemaName) {
		try {
			String insertID = null;
			// Builds the same cache key that migrate stored: the bare table, or schema plus table.
			if (schemaName == null) {
				insertID = oldTs.table;
			} else {
				insertID = schemaName + oldTs.table;
			}
			PreparedStatement insert = store.getInsertStatement(insertID);

			// drop the stored objects and list entries of columns whose object type is gone
			for (String columnName : oldTs.getColumns()) {
				// A column that held an object reference or a list id loses its stored object or
				// list entries once its type changes.
				short typeOld = oldTs.getType(columnName);
				short typeNew = newTs.getType(columnName);
				if (typeOld == DataType.OBJECT || typeOld == DataType.OBJECTLIST) {
					// Since typeOld is OBJECT or OBJECTLIST, this is true whenever the new type
					// differs from the old one.
					if (typeNew == DataType.BIGINT || typeNew != typeOld) {
						if (typeOld != DataType.OBJECT) {
							// For OBJECTLIST the column value is the list id. Each entry listed
							// for this row is deleted.
							long listid = (Long) map.get(columnName);
							ArrayList<DataStorage.ObjectListLong> list = store.getListObjects(schemaName, listid, id);
							for (DataStorage.ObjectListLong oll : list) {
								store.deleteFromObjectListTable(schemaName, listid, id, oll.getLongid());
							}
						} else {
							store.deleteObject(schemaName, oldTs.getClassName(columnName), (Long) map.get(columnName));
						}
					}
				}
			}

			// Parameters 1 and 2 are always the row id and parent, and the columns follow from 3.
			insert.setLong(1, id);
			insert.setLong(2, parent);
			int colNum = 3;
			// Parameter order follows newTs.getColumns. For new columns [a, b], a binds at 3 and b
			// at 4.
			for (String columnName : newTs.getColumns()) {
				Object value = map.get(columnName);
				short type = newTs.getType(columnName);
				if (value == null) {
					// Columns the old row lacked and the migrator never set are written as SQL
					// NULL.
					insert.setNull(colNum, newTs.getSqlType(columnName));
				} else {
					switch (type) {
					case DataType.BIGINT:
						insert.setLong(colNum, (Long) value);
						break;
					case DataType.CHAR:
					case DataType.VARCHAR:
					case DataType.LONGVARCHAR:
					case DataType.CHARACTERS:
					case DataType.CHARFORBITDATA:
					case DataType.LONGVARCHARFORBITDATA:
						insert.setString(colNum, (String) value);
						break;
					case DataType.BLOB:
						// A Blob from the old row, or the stream that setBytes or setStream stores.
						if (value instanceof InputStream) {
							insert.setBinaryStream(colNum, (InputStream) value);
						} else {
							insert.setBlob(colNum, (Blob) value);
						}
						break;
					case DataType.INTEGER:
						insert.setInt(colNum, (Integer) value);
						break;
					case DataType.SMALLINT:
						// Same Integer or Short choice as getShort, since the value may come
						// straight from the old row.
						if (value instanceof Integer) {
							insert.setShort(colNum, ((Integer) value).shortValue());
						} else {
							insert.setShort(colNum, (Short) value);
						}
						break;
					case DataType.FLOAT:
					case DataType.REAL:
						insert.setFloat(colNum, (Float) value);
						break;
					case DataType.NUMERIC:
						insert.setInt(colNum, (Integer) value);
						break;
					case DataType.DATE:
						// Any Date is turned into a Timestamp, which keeps the time of day.
						Date date = (Date) value;
						long time = date.getTime();
						insert.setTimestamp(colNum, new Timestamp(time));
						break;
					case DataType.OBJECT:
						insert.setLong(colNum, (Long) value);
						break;
					case DataType.OBJECTLIST:
						insert.setLong(colNum, (Long) value);
						break;
					default:
						break;
					}
				}
				colNum++;
			}
			// The statement is run with the original id, so references from other tables stay
			// valid.
			store.createAndExeInsertStatement(insert, id);
		} catch (SQLException e) {
			// A failed row is only printed. migrate goes on with the next row, and that row is not
			// written.
			e.printStackTrace();
		}
	}

	private void set(Object[] ret) {
		// Row layout is [schema, id, parent, old columns...]. For example, ["s1.", 5L, 1L, "x", 3]
		// with old columns [name, age] gives id 5, parent 1, name "x" and age 3.
		String[] columns = oldTs.getColumns();
		map.clear();
		this.id = (Long) ret[1];
		this.parent = (Long) ret[2];
		for (int i = 3; i < ret.length; i++) {
			map.put(columns[i - 3], ret[i]);
		}
	}

	@Override
	public boolean getExtention(String extentionID, IDataObject data) {
		return false;
	}

	@Override
	public int getList(String name, List values) {
		return 0;
	}

	@Override
	public int getList(String name, String criteria, String onClass, List values) throws InvalidCriteriaException {
		return 0;
	}

	@Override
	public IDataObject getObject(String name) {
		return null;
	}

	@Override
	public void setExtention(String extentionID, IDataObject data) {

	}

	@Override
	public Command getCommand(String memberID, long version) {
		return null;
	}

	@Override
	public void saveCommand(Command cmd) {
	}

	@Override
	public void abortTransaction() {

	}

	@Override
	public void commitTransaction() {

	}

	@Override
	public void startTransaction() {

	}

	@Override
	public void deleteCommandsBefore(String memberID, long version) {
	}

	@Override
	public void changeListAttribute(String name, String oldAttribute, String newAttribute) {
		// The column holds the list id, and the attribute change is applied to this row's entries
		// in that list.
		Long value = (Long) map.get(name);
		if (value != null) {
			store.changeListAttribute(value, id, oldAttribute, newAttribute);
		}
	}

	@Override
	public void removeList(String name) {
		Long value = (Long) map.get(name);
		// Deletes every entry of the named list that belongs to the current row.
		ArrayList<DataStorage.ObjectListLong> longs = store.getListObjects(schemaName, value, id);
		for (DataStorage.ObjectListLong obj : longs) {
			store.deleteFromObjectListTable(schemaName, value, id, obj.getLongid());
		}
	}

	@Override
	public boolean haveColumn(String columnName) {
		// True for any column of the old row, even one holding null, and for any name the migrator
		// has set.
		return map.containsKey(columnName);
	}

	@Override
	public IDataObject reloadObject(IDataObject dataObject, String memberIndex) {
		return null;
	}

}
