/*
 * Binds one in-memory data object to one table row, keyed by its own id and its parent's id, and
 * keeps that row's column values in a name-keyed map that the setters fill and the getters read.
 * The constructor fetches the cached insert, update and query statements for the object's table,
 * migrates the table when the stored structure's version differs from the object's, or creates the
 * table when no insert statement is cached. commit() writes the map as an insert the first time
 * and as an update afterwards, and refresh() reads the row back into the map. Child objects, list
 * members and extensions each get their own instance with a fresh id from the store, registered
 * with the store so later calls can find them. Commands and space versions are resolved by walking
 * parent references up to the nearest IVersionObjet.
 */
package com.norbero.collaber.storage.internal;

import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.DataType;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.storage.ISchemaObject;
import com.norbero.collaber.storage.ISpaceVersion;
import com.norbero.collaber.storage.IVersionObjet;
import com.norbero.collaber.storage.InvalidCriteriaException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SavedObject implements ISavedObject, ISpaceVersion {

	/**
	 * In-memory view of one list column: listid is the value stored in the column and the key used
	 * in the object list table, and the map caches loaded members by their row id.
	 */
	private class ObjectList extends HashMap<Long, Object> {

		private static final long serialVersionUID = 1L;

		public long listid;

		public ObjectList(long id) {
			listid = id;
		}
	}

	/**
	 * Prefix for a schema object's own schema; an id "abc" gives "SCHEMA_abc.", whose trailing dot
	 * lets it be prepended directly to a table name.
	 */
	static final String PREF_SCHEMA = "SCHEMA_";
	/**
	 * Column name to value: boxed primitives, Strings, Dates, streams or Blobs, ObjectList,
	 * IDataObject, Integer 0 for a cleared object, or the Long row id of a child that getObject
	 * has not resolved yet.
	 */
	HashMap<String, Object> map;
	/**
	 * Chooses insert or update in commit(); cleared once refresh() finds the row or an insert
	 * succeeds.
	 */
	private boolean newObject = true;
	/**
	 * Weak references, so every use goes through get() and depends on the data object still being
	 * reachable elsewhere.
	 */
	private WeakReference<IDataObject> myobj;
	private DataStorage store;
	private Connection con = null;
	private ResultSet rs;
	private long parentID;
	/**
	 * Row id, replaced by newId in the constructor; it is bound as the first parameter of insert
	 * and query and the last of update.
	 */
	private long myID = -1;
	private PreparedStatement update = null;
	private PreparedStatement query = null;
	private PreparedStatement insert = null;
	private String table;
	private TableStructure ts;
	private WeakReference<IDataObject> parent;
	private String schema;
	private String attr;

	/**
	 * The statement cache key is schema plus table, so the same class gets separate statements per
	 * schema, e.g. "SCHEMA_abc.a_b_C_D" and "a_b_C_D".
	 */
	public SavedObject(DataStorage storage, IDataObject obj, long parentID,
			long newId, IDataObject parentObj, String schema2) {
		myobj = new WeakReference<IDataObject>(obj);
		parent = new WeakReference<IDataObject>(parentObj);
		this.parentID = parentID;
		store = storage;
		// Replacing '.' and '$' turns a class name into a table name, e.g. a.b.C$D becomes
		// a_b_C_D.
		table = obj.getClass().getName().replace('.', '_');
		table = table.replace('$', '_');
		schema = schema2;

		myID = newId;

		map = new HashMap<String, Object>();
		if (schema2 != null) {
			update = store.getUpdateStatement(schema + table);
			query = store.getQueryStatement(schema + table);
			insert = store.getInsertStatement(schema + table);
		} else {
			update = store.getUpdateStatement(table);
			query = store.getQueryStatement(table);
			insert = store.getInsertStatement(table);
		}

		// The structure is looked up by table alone, without the schema, so all schemas of one
		// class share it.
		ts = store.getTableStructure(table);

		/*
		 * This will check and migrate the table
		 */
		if (ts != null && ts.version != obj.getVersion()) {
			// The new structure is filled by the object itself, the old rows are migrated to it,
			// and all three statements are recompiled and re-cached under the same key so later
			// instances do not reuse the old column layout.
			TableStructure newts = new TableStructure(table, obj.getVersion());
			obj.create(newts);
			MigrateHelper helper = new MigrateHelper(store, obj, ts, newts);
			helper.migrate();
			ts = newts;
			store.setTableStructure(table, newts);
			String inserts = newts.getInsertStatement(schema);
			insert = store.compileStatement(inserts);
			String updates = newts.getUpdateStatement(schema);
			update = store.compileStatement(updates);
			String querys = newts.getQueryStatement(schema);
			query = store.compileStatement(querys);
			if (schema2 != null) {
				store.putInsertStatement(schema + table, insert);
				store.putUpDateStatement(schema + table, update);
				store.putQueryStatement(schema + table, query);
			} else {
				store.putInsertStatement(table, insert);
				store.putUpDateStatement(table, update);
				store.putQueryStatement(table, query);
			}

		}

		// No cached insert statement means the table has not been set up for this key, so it is
		// created from a fresh structure and all three statements are compiled and cached; after a
		// migration insert is set, so this branch is skipped.
		if (insert == null) {
			TableStructure freshTs = new TableStructure(table, obj.getVersion());
			obj.create(freshTs);
			store.setTableStructure(table, freshTs);
			String cs = freshTs.getCreateStatement(schema);
			store.createTable(cs, table);
			ts = freshTs;
			String inserts = ts.getInsertStatement(schema);
			insert = store.compileStatement(inserts);
			String updates = ts.getUpdateStatement(schema);
			update = store.compileStatement(updates);
			String querys = ts.getQueryStatement(schema);
			query = store.compileStatement(querys);
			if (schema2 != null) {
				store.putInsertStatement(schema + table, insert);
				store.putUpDateStatement(schema + table, update);
				store.putQueryStatement(schema + table, query);
			} else {
				store.putInsertStatement(table, insert);
				store.putUpDateStatement(table, update);
				store.putQueryStatement(table, query);
			}

		}

	}

	public boolean isNew() {
		return newObject;
	}

	public void addToList(String name, Object obj) {
		addToList(name, obj, null);
	}

	/**
	 * The first add to a list allocates a list id and commits at once so the list column is
	 * written. A child already registered under this object's id is skipped: it gets no new row
	 * and no list entry.
	 */
	public void addToList(String name, Object obj, String attr) {

		ObjectList ol = (ObjectList) map.get(name);
		if (ol == null) {
			ol = new ObjectList(store.makeNewList());
			map.put(name, ol);

			commit();
		}

		if (obj instanceof IDataObject) {
			IDataObject ido = (IDataObject) obj;
			SavedObject so = store.getSavedObject(ido);
			long newid = 0;
			if (so == null || so.parentID != myID) {
				newid = store.makeNew();

				String newSchema = schema;
				// Only objects at the top level (schema null) with a non-null id get a schema of
				// their own; deeper children reuse the parent's schema.
				if (schema == null && obj instanceof ISchemaObject) {
					String id = ((ISchemaObject) obj).getID();
					if (id != null) {
						store.setSchemaID(myID, newid, id);
						newSchema = PREF_SCHEMA + id + ".";
					}
				}

				SavedObject sob = new SavedObject(store, ido, myID, newid,
						myobj.get(), newSchema);
				sob.setAttr(attr);
				// The child saves its own fields before it is registered and recorded in the list
				// table under the given attr.
				ido.save(sob, myobj.get());
				store.setSavedObject(ido, sob);
				ol.put(newid, ido);
				store.insertIntoObjectListTable(schema, ol.listid, myID, newid,
						attr);
			}

		}

	}

	/**
	 * Without a loaded list nothing happens. A registered child loses its whole schema when it is
	 * a top-level schema object, otherwise just its row, then its list entry; its registration is
	 * cleared even when it had none.
	 */
	public void removeFromList(String name, Object obj) {
		ObjectList ol = (ObjectList) map.get(name);
		if (ol == null) {
			return;
		}
		IDataObject ido = (IDataObject) obj;

		SavedObject so = store.getSavedObject(ido);
		if (so != null) {
			if (schema == null && ido instanceof ISchemaObject) {
				store.deleteSchema(PREF_SCHEMA + ((ISchemaObject) ido).getID());
			} else {
				store.deleteObject(schema, so.table, so.myID);
			}
			store.deleteFromObjectListTable(schema, ol.listid, so.parentID,
					so.myID);
			ol.remove(so.myID);
		}
		store.setSavedObject(ido, null);

	}

	public void setString(String name, String s) {
		// Strings longer than 32000 characters are cut to their first 32000.
		if (s != null && s.length() > 32000) {
			s = s.substring(0, 32000);
		}
		map.put(name, s);
	}

	public void setInt(String name, int val) {
		map.put(name, new Integer(val));
	}

	public void setShort(String name, short s) {
		map.put(name, new Short(s));
	}

	public void setLong(String name, long l) {
		map.put(name, new Long(l));
	}

	public void setFloat(String name, float f) {
		map.put(name, new Float(f));
	}

	public void setDouble(String name, double d) {
		map.put(name, new Double(d));
	}

	public void setChar(String name, char c) {
		map.put(name, new Character(c));
	}

	/**
	 * The stream is kept as given and is read when commit() binds it.
	 */
	public void setStream(String name, InputStream is) {
		map.put(name, is);

	}

	/**
	 * A child that is new or registered under another parent gets its own row first, so commit()
	 * can read its id from the store. A different previous child is deleted, by schema or by row
	 * in the table the structure names for this column.
	 */
	public void setObject(String name, IDataObject val) {
		if (val != null) {
			SavedObject so = store.getSavedObject(val);
			if (so == null || so.parentID != myID) {
				long newid = store.makeNew();

				String newSchema = schema;
				if (schema == null && val instanceof ISchemaObject) {
					String id = ((ISchemaObject) val).getID();
					store.setSchemaID(myID, newid, id);
					if (id != null) {
						newSchema = PREF_SCHEMA + id + ".";
					}
				}

				SavedObject sob = new SavedObject(store, val, myID, newid,
						myobj.get(), newSchema);
				val.save(sob, myobj.get());
				store.setSavedObject(val, sob);
			}

			Object oldValue = map.get(name);
			if (oldValue != null && !oldValue.equals(val)
					&& oldValue instanceof IDataObject) {
				SavedObject sob = store.getSavedObject((IDataObject) oldValue);
				if (schema == null && oldValue instanceof ISchemaObject) {
					store.deleteSchema(PREF_SCHEMA
							+ ((ISchemaObject) oldValue).getID());
				} else {
					store.deleteObject(schema, ts.getClassName(name),
							sob.getID());
				}
				store.setSavedObject((IDataObject) oldValue, null);
			}
			map.put(name, val);

		} else {

			// Clearing deletes the old child's row or schema and stores Integer 0, which commit()
			// writes as id 0 and getObject() reads as no object.
			Object oldValue = map.get(name);
			if (oldValue instanceof IDataObject) {

				SavedObject so = store
						.getSavedObject((IDataObject) oldValue);
				if (schema == null && oldValue instanceof ISchemaObject) {
					store.deleteSchema(PREF_SCHEMA
							+ ((ISchemaObject) oldValue).getID());
				} else {
					store.deleteObject(schema, ts.getClassName(name),
							so.getID());
				}
				store.setSavedObject((IDataObject) oldValue, null);
			}
			map.put(name, 0);
		}

	}

	/**
	 * Wrapping the bytes lets commit() take the length from available() and rewind with reset()
	 * for a repeat update.
	 */
	public void setBytes(String name, byte[] data) {
		map.put(name, new ByteArrayInputStream(data));
	}

	public void setDate(String name, Date d) {
		map.put(name, d);
	}

	public void setBoolean(String name, boolean b) {
		map.put(name, b);
	}

	public void setByte(String name, byte b) {
		map.put(name, b);
	}

	/**
	 * Works only on a loaded OBJECTLIST column; with a non-null criteria no rows are read. Each
	 * stored entry whose object is not already in values is rebuilt through the owner's
	 * createChild (with its attr, if any), loaded from its row, added to values and cached. The
	 * method returns 0 on every path; results are delivered only through values.
	 */
	public int getList(final String name, String criteria,
			final String onClass, List values) throws InvalidCriteriaException {

		if (ts.getType(name) != DataType.OBJECTLIST) {
			return 0;

		}
		ObjectList ol = (ObjectList) map.get(name);
		if (ol == null) {
			return 0;
		}

		ArrayList<DataStorage.ObjectListLong> longs = null;
		if (criteria == null) {
			longs = store.getListObjects(schema,
					ol.listid, myID);
		}
		if (longs == null) {
			return 0;
		}

		for (DataStorage.ObjectListLong ll : longs) {
			IDataObject obj;

			Object lo = ol.get(ll);
			if (lo != null && !values.contains(lo)) {
				values.add(lo);
				continue;
			}
			if (ll.getattr() == null) {
				obj = myobj.get().createChild(name);
			} else {
				obj = myobj.get().createChild(name, ll.getattr());
			}

			if (obj == null) {
				continue;
			}

			String newSchema = schema;

			long objID = ll.getLongid();
			// An id of 0 marks an entry with no child row, so it is skipped.
			if (objID == 0) {
				continue;
			}
			if (schema == null && obj instanceof ISchemaObject) {
				String id = store.getSchemaID(myID, objID);
				if (id != null) {
					newSchema = PREF_SCHEMA + id + ".";
				}

			}

			SavedObject so = new SavedObject(store, obj, myID,
					objID, myobj.get(), newSchema);
			so.setAttr(ll.getattr());
			// No row for this id and parent means a dangling list entry, which is deleted instead
			// of returning an empty object.
			if (so.refresh()) {
				try {
					obj.load(so);

				} catch (Exception e) {

					throw new RuntimeException("Error Loadind Object:" + so, e);
				}
				values.add(obj);
				ol.put(objID, obj);
				store.setSavedObject(obj, so);
			} else {
				this.store.deleteFromObjectListTable(schema, ol.listid, myID,
						ll.getLongid());
			}
		}
		return 0;
	}

	private void setAttr(String attr) {
		this.attr = attr;
	}

	/**
	 * Leading and trailing whitespace is trimmed, which also strips the padding a fixed-width CHAR
	 * column returns.
	 */
	public String getString(String name) {
		Object ret = map.get(name);
		return (ret == null) ? null : ((String) ret).trim();
	}

	/**
	 * The numeric getters return zero for a missing value and throw ClassCastException for a value
	 * of another boxed type.
	 */
	public int getInt(String name) {
		Object ret = map.get(name);
		return (ret == null) ? 0 : ((Integer) ret);

	}

	public short getShort(String name) {
		Object ret = map.get(name);
		// A SMALLINT read back from the query can arrive as Integer; the cast narrows it, e.g.
		// 70000 becomes 4464.
		if (ret instanceof Integer) {
			return (short) (int) (Integer) ret;
		}
		return (ret == null) ? (short) 0 : (Short) ret;
	}

	public long getLong(String name) {
		Object ret = map.get(name);
		return (ret == null) ? 0 : ((Long) ret);

	}

	public float getFloat(String name) {
		Object ret = map.get(name);
		return (ret == null) ? 0f : ((Float) ret);

	}

	public double getDouble(String name) {
		Object ret = map.get(name);
		return (ret == null) ? 0d : ((Double) ret);
	}

	public char getChar(String name) {
		Object ret = map.get(name);
		return (ret == null) ? (char) 0 : ((Character) ret);
	}

	/**
	 * Only a Blob, as loaded by refresh(), yields a stream; a stream set by setStream and not
	 * reloaded gives null.
	 */
	public InputStream getStream(String name) {
		Object ret = map.get(name);
		if (ret instanceof Blob) {
			Blob bobj = ((Blob) ret);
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

	public byte[] getBytes(String name) {
		Object ret = map.get(name);
		if (ret instanceof Blob) {
			Blob bobj = ((Blob) ret);
			try {
				// Blob positions start at 1, so this reads the whole value; the length is cast to
				// int.
				return bobj.getBytes(1, (int) bobj.length());
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	public Timestamp getDate(String name) {
		Object ret = map.get(name);
		// A plain Date becomes a Timestamp with the same milliseconds; a null value comes back as
		// null.
		if (ret instanceof Date && !(ret instanceof Timestamp)) {
			return new Timestamp(((Date) ret).getTime());
		}
		return (Timestamp) ret;
	}

	public boolean getBoolean(String name) {
		Object ret = map.get(name);
		return (ret == null) ? false : ((Boolean) ret);
	}

	public byte getByte(String name) {
		Object ret = map.get(name);
		return (ret == null) ? (byte) 0 : ((Byte) ret);
	}

	/**
	 * Insert binds the id at 1, the parent id at 2 and the columns from 3 in the structure's
	 * column order; update binds the columns from 1 and then the parent id and the id. A null
	 * value is bound as SQL null of the column's type.
	 */
	public void commit() {

		if (newObject) {
			try {
				insert.setLong(1, myID);
				insert.setLong(2, parentID);
				int colNum = 3;
				for (String columnName : ts.getColumns()) {
					Object value = map.get(columnName);
					short type = ts.getType(columnName);
					if (value == null) {
						insert.setNull(colNum, ts.getSqlType(columnName));

					} else {
						switch (type) {
						// Every character type expects a String in the map; any other value throws
						// ClassCastException.
						case DataType.CHARFORBITDATA:
						case DataType.CHARACTERS:
						case DataType.CHAR:
						case DataType.LONGVARCHARFORBITDATA:
						case DataType.LONGVARCHAR:
						case DataType.VARCHAR:
							insert.setString(colNum, (String) value);
							break;
						case DataType.BIGINT:
							insert.setLong(colNum, (long) ((Long) value));
							break;
						case DataType.INTEGER:
						case DataType.NUMERIC:
							insert.setInt(colNum, (Integer) value);
							break;
						case DataType.SMALLINT:
							insert.setShort(colNum, ((Short) value));
							break;
						case DataType.DATE:
							Date date = (Date) value;
							long time = date.getTime();
							insert.setTimestamp(colNum,
									new Timestamp(time));
							break;
						case DataType.BLOB:
							InputStream is = (InputStream) value;

							// available() gives the remaining length of a ByteArrayInputStream,
							// i.e. the whole array when unread.
							insert.setBinaryStream(colNum, is,
									is.available());

							break;
						case DataType.OBJECTLIST:
							ObjectList o = (ObjectList) value;
							insert.setLong(colNum, o.listid);
							break;
						// A child is written as its registered row id, so it must be saved first;
						// the Integer 0 left by setObject(null) writes 0.
						case DataType.OBJECT:

							if (value instanceof IDataObject) {

								SavedObject so = store
										.getSavedObject((IDataObject) value);
								insert.setLong(colNum, so.getID());
							} else
								insert.setLong(colNum, 0);
							break;
						case DataType.FLOAT:
						case DataType.REAL:
							insert.setFloat(colNum, (Float) value);
							break;
						default:
							break;
						}
					}
					colNum++;
				}
				// The flag is cleared only after the insert runs, so a failed insert is retried as
				// an insert by the next commit().
				newObject = !store.createAndExeInsertStatement(insert, myID);
			} catch (SQLException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {

			try {

				// Column parameters start at 1 here because the id and parent id come after the
				// columns.
				int colNum = 1;
				for (String columnName : ts.getColumns()) {
					Object value = map.get(columnName);
					short type = ts.getType(columnName);
					if (value == null) {
						update.setNull(colNum, ts.getSqlType(columnName));

					} else {
						switch (type) {
						case DataType.CHARFORBITDATA:
						case DataType.CHARACTERS:
						case DataType.CHAR:
						case DataType.LONGVARCHARFORBITDATA:
						case DataType.LONGVARCHAR:
						case DataType.VARCHAR:
							update.setString(colNum, (String) value);
							break;
						case DataType.BIGINT:
							update.setLong(colNum, (long) ((Long) value));
							break;
						case DataType.INTEGER:
						case DataType.NUMERIC:
							update.setInt(colNum, (Integer) value);
							break;
						case DataType.SMALLINT:
							// A value loaded by refresh() can be an Integer, so it is narrowed to
							// Short before binding.
							if (value instanceof Integer) {
								value = new Short(((Integer) value).shortValue());
							}
							update.setShort(colNum, ((Short) value));
							break;
						case DataType.DATE:
							Date date = (Date) value;
							long time = date.getTime();
							update.setTimestamp(colNum, new Timestamp(time));
							break;
						case DataType.BLOB:
							InputStream is = null;
							// A Blob from refresh() is re-read through its own stream; a stored
							// stream is reset because an earlier commit may have read it.
							if (value instanceof Blob) {
								Blob blob = (Blob) value;
								is = blob.getBinaryStream();
							} else {
								is = (InputStream) value;
								is.reset();
							}
							int size = (value instanceof Blob) ? (int) ((Blob) value).length() : is.available();
							update.setBinaryStream(colNum, is, size);
							break;
						case DataType.OBJECTLIST:
							ObjectList o = (ObjectList) value;
							update.setLong(colNum, o.listid);
							break;
						case DataType.OBJECT:

							if (value instanceof IDataObject) {

								SavedObject so = store
										.getSavedObject((IDataObject) value);
								update.setLong(colNum, so.getID());
							} else
								update.setLong(colNum, 0);
							break;
						case DataType.FLOAT:
						case DataType.REAL:
							update.setFloat(colNum, (Float) value);
							break;
						default:
							break;
						}
					}
					colNum++;
				}

				// Parent id and id are bound as the last two parameters, after all columns.
				update.setLong(colNum++, this.parentID);
				update.setLong(colNum, this.myID);
				store.createAndExeUpdateStatement(update);
				// The flag is cleared whether or not the update changed any row.
				newObject = false;
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads the list with no criteria; an InvalidCriteriaException is printed and 0 returned.
	 */
	public int getList(String name, List values) {
		try {
			return getList(name, null, null, values);
		} catch (InvalidCriteriaException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * An Integer (from setObject(null)) or a non-positive Long gives null. A positive Long is a
	 * child row id from refresh(); the child is created, loaded from that row and put into the map
	 * in place of the id, so later calls return it directly.
	 */
	public IDataObject getObject(String name) {
		Object value = map.get(name);
		if (value == null || value instanceof Integer) {
			return null;
		} else if (value instanceof Long) {
			if ((Long) value > 0) {
				IDataObject obj = myobj.get().createChild(name);
				String newSchema = schema;
				if (schema == null && obj instanceof ISchemaObject) {
					String id = store.getSchemaID(myID, (Long) value);
					if (id != null) {
						newSchema = PREF_SCHEMA + id + ".";
					}
				}
				SavedObject so = new SavedObject(store, obj, myID,
						(Long) value, myobj.get(), newSchema);
				so.refresh();
				try {
					obj.load(so);

				} catch (Exception e) {

					throw new RuntimeException("Error Loadind Object:" + so);
				}
				map.put(name, obj);
				store.setSavedObject(obj, so);
				return obj;
			} else {
				return null;
			}
		} else {
			return (IDataObject) value;
		}
	}

	/**
	 * The result of refresh() is ignored, so the object loads from an empty map when no row
	 * exists.
	 */
	public void startLoading() {

		refresh();
		myobj.get().load(this);
	}

	/**
	 * The query returns the id first, then the parent id, then the columns; ret[0] being null
	 * means no row. With columns [name, items], ret[2] goes to name and ret[3] to items, and an
	 * OBJECTLIST value becomes an ObjectList with an empty cache.
	 */
	public boolean refresh() {

		try {
			query.setLong(1, this.myID);
			query.setLong(2, this.parentID);
			Object[] ret = store.createAndExeQueryStatement(query);
			String[] columns = ts.getColumns();

			if (ret[0] == null) {
				return false;
			}

			// the first two result values are the id and parent id
			for (int i = 2; i < ret.length; i++) {
				if (ts.getType(columns[i - 2]) == DataType.OBJECTLIST) {

					if (ret[i] == null) {
						map.put(columns[i - 2], null);
					} else {
						ObjectList ol = new ObjectList((long) (Long) ret[i]);
						map.put(columns[i - 2], ol);
					}
				} else {
					map.put(columns[i - 2], ret[i]);
				}
			}

			// A found row makes the next commit() an update.
			newObject = false;
			return true;
		} catch (SQLException e) {

			e.printStackTrace();
			return false;
		}

	}

	public long getID() {
		return myID;
	}

	/**
	 * The extension's row id is recorded against this object's id under extentionID, then the
	 * object saves itself as a child; one already registered under this object is left as it is.
	 */
	public void setExtention(String extentionID, IDataObject data) {
		if (data != null) {
			SavedObject so = store.getSavedObject(data);
			if (so == null || so.parentID != myID) {
				long newID = store.makeNew();
				String newSchema = schema;
				if (schema == null && data instanceof ISchemaObject) {
					String id = ((ISchemaObject) data).getID();
					store.setSchemaID(myID, newID, id);
					if (id != null) {
						newSchema = PREF_SCHEMA + id + ".";
					}
				}
				store.setExtentionObjectID(extentionID, myID, newID);
				SavedObject sob = new SavedObject(store, data, myID, newID,
						myobj.get(), newSchema);
				data.save(sob, myobj.get());
				store.setSavedObject(data, sob);
			}
		}
	}

	/**
	 * An extension id of 0 means none is recorded, so false is returned. Otherwise the given
	 * object is loaded from that row; the refresh result is not checked and the object is not
	 * registered with the store.
	 */
	public boolean getExtention(String extentionID, IDataObject data) {
		long extentionObjectID = store.getExtentionObjectID(extentionID, myID);
		if (extentionObjectID == 0) {
			return false;
		}
		String newSchema = schema;
		if (schema == null && data instanceof ISchemaObject) {
			String id = store.getSchemaID(myID, extentionObjectID);
			if (id != null) {
				newSchema = PREF_SCHEMA + id + ".";
			}
		}
		SavedObject sobj = new SavedObject(store, data, myID,
				extentionObjectID, myobj.get(), newSchema);
		sobj.refresh();
		data.load(sobj);
		return true;
	}

	public Command getCommand(String memberID, long version) {
		return store.getCommand(this, memberID, version);
	}

	public void deleteCommandsBefore(String memberID, long version) {
		store.deleteCommandsBefore(myID, memberID, version);
	}

	/**
	 * A version of -1 is filled from the nearest IVersionObjet ancestor; when no such ancestor is
	 * found the command is not saved. The space id is that ancestor's row id.
	 */
	public void saveCommand(Command cmd) {
		if (cmd.version == -1) {
			long version = getVersion(myobj.get());
			if (version == -1) {
				return;
			}
			cmd.version = version;
		}
		long spaceVersion = getSpaceID(myobj.get());
		store.saveCommand(this, spaceVersion, cmd);
	}

	/**
	 * Walks up through each object's registered instance and its parent reference, returning the
	 * first IVersionObjet's command version, or -1 when the parent reference is empty.
	 */
	private long getVersion(IDataObject obj) {
		while (true) {
			if (obj instanceof IVersionObjet) {
				IVersionObjet space = (IVersionObjet) obj;
				return space.getCommandVersion();
			} else {
				SavedObject object = store.getSavedObject(obj);
				obj = object.parent.get();
				if (obj == null) {
					break;
				}
			}
		}
		return -1;

	}

	/**
	 * Same walk as getVersion, but returns the row id registered for the IVersionObjet found.
	 */
	private long getSpaceID(IDataObject obj) {
		while (true) {
			if (obj instanceof IVersionObjet) {
				IVersionObjet space = (IVersionObjet) obj;
				return store.getSavedObject((IDataObject) space).getID();
			} else {
				SavedObject object = store.getSavedObject(obj);
				obj = object.parent.get();
				if (obj == null) {
					break;
				}
			}
		}
		return -1;
	}

	/**
	 * Transaction calls go straight to the shared store, so they cover every object saved through
	 * it.
	 */
	public void abortTransaction() {
		store.abortTransaction();
	}

	public void commitTransaction() {
		store.commitTransaction();
	}

	public void startTransaction() {
		store.startTransaction();
	}

	@Override
	public long getSpaceVersion(String memberID, long memberVersion) {
		return store.getSpaceVersion(this, memberID, memberVersion);
	}

	@Override
	public void saveSpaceVersion(String memberID, long memberVersion,
			long spaceVersion) {
		store.saveSpaceVersion(this, memberID, memberVersion, spaceVersion);
	}

	/**
	 * Without a loaded list nothing happens; the attribute is changed only in storage, not in the
	 * in-memory cache.
	 */
	@Override
	public void changeListAttribute(String name, String oldAttribute,
			String newAttribute) {
		ObjectList ol = (ObjectList) map.get(name);
		if (ol == null) {
			return;
		}
		store.changeListAttribute(ol.listid, myID, oldAttribute,
				newAttribute);

	}

	/**
	 * Only the list table entries are deleted; the child rows, the in-memory cache and the list id
	 * in the column stay.
	 */
	@Override
	public void removeList(String name) {

		ObjectList ol = (ObjectList) map.get(name);
		if (ol == null) {
			return;
		}
		ArrayList<DataStorage.ObjectListLong> longs = this.store.getListObjects(schema,
				ol.listid, myID);
		for (DataStorage.ObjectListLong obj : longs) {
			this.store.deleteFromObjectListTable(schema, ol.listid, myID,
					obj.getLongid());
		}

	}

	/**
	 * True for any key set by a setter or loaded by refresh(), even one whose value is null.
	 */
	@Override
	public boolean haveColumn(String columnName) {
		return map.containsKey(columnName);
	}

	@Override
	public String toString() {
		return "Saved Object for Class:" + table + " MAP:" + map.toString();
	}

	public IDataObject reloadObject(IDataObject old, String column) {
		Object value = map.get(column);
		// When the column still holds the value that was passed in, that value is reloaded as a
		// single child under its stored id. Otherwise, old is taken to be a list entry and
		// is reloaded under its own id and attr.
		if (value == old) {
			// The fresh child is loaded from the same row id and replaces the old object in the
			// map and in the store's registry.
			long oldID = store.getSavedObject(old).getID();
			IDataObject obj = myobj.get().createChild(column);
			String newSchema = schema;
			if (schema == null && obj instanceof ISchemaObject) {
				String id = store.getSchemaID(myID, oldID);
				if (id != null) {
					newSchema = PREF_SCHEMA + id + ".";
				}
			}
			SavedObject so = new SavedObject(store, obj, myID,
					oldID, myobj.get(), newSchema);
			so.refresh();
			try {
				obj.load(so);

			} catch (Exception e) {

				throw new RuntimeException("Error Loadind Object:" + so);
			}
			map.put(column, obj);
			store.setSavedObject(obj, so);
			return obj;
		} else {
			// The list entry keeps its attr, so the child is recreated with the same variant; null
			// is returned when no child can be created or its row is gone.
			ObjectList ol = (ObjectList) map.get(column);
			SavedObject oldSo = store.getSavedObject(old);

			IDataObject obj;

			if (oldSo.attr == null) {
				obj = myobj.get().createChild(column);
			} else {
				obj = myobj.get().createChild(column, oldSo.attr);
			}

			if (obj == null) {
				return null;
			}

			String newSchema = schema;
			if (schema == null && obj instanceof ISchemaObject) {
				String id = store.getSchemaID(myID, oldSo.myID);
				if (id != null) {
					newSchema = PREF_SCHEMA + id + ".";
				}
			}

			SavedObject so = new SavedObject(store, obj, myID,
					oldSo.myID, myobj.get(), newSchema);
			so.setAttr(oldSo.attr);
			if (so.refresh()) {
				try {
					obj.load(so);

				} catch (Exception e) {

					throw new RuntimeException("Error Loadind Object:" + so, e);
				}
				ol.put(oldSo.myID, obj);
				store.setSavedObject(obj, so);
				return obj;
			}

		}

		return null;
	}

}
