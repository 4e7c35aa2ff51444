/*
 * Stores object graphs in an embedded, boot-password-encrypted Apache Derby database under the
 * user's home directory, one database per account name at Accounts/<name>/db. The constructor
 * opens the database through createConnection. When the database does not exist yet,
 * createConnection builds the bookkeeping tables. When it does exist, createConnection loads each
 * table's column layout from TableStructure into maping. In both cases it then prepares the shared
 * statements. SavedObject instances call back into the public helpers for several jobs: allocating
 * object and list ids, running cached insert, update and query statements, and keeping the
 * objectList rows that link a parent's list to its children. Many methods synchronize on mutex
 * around the one shared connection. An optional schema prefix sends list rows and object tables
 * into per-schema copies, which exportSchema and importSchema move to and from a binary file
 * format.
 */
package com.norbero.collaber.storage.internal;

import com.norbero.collaber.storage.AccessVoilationException;
import com.norbero.collaber.storage.Command;
import com.norbero.collaber.storage.DataType;
import com.norbero.collaber.storage.IDataObject;
import com.norbero.collaber.storage.IDataStorage;
import com.norbero.collaber.storage.ISavedObject;
import com.norbero.collaber.storage.InvalidCriteriaException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.sql.rowset.serial.SerialBlob;

import org.apache.derby.impl.load.Export;

public class DataStorage implements IDataStorage {

	/**
	 * Caches of prepared statements keyed by caller-chosen strings. deleteSchema drops every entry
	 * whose key starts with the schema name, compared case-insensitively.
	 */
	private Hashtable<String, PreparedStatement> updates = new Hashtable<String, PreparedStatement>();
	private Hashtable<String, PreparedStatement> queries = new Hashtable<String, PreparedStatement>();
	private Hashtable<String, PreparedStatement> inserts = new Hashtable<String, PreparedStatement>();
	/**
	 * Table name to column layout. It is filled from the TableStructure table at connect time and
	 * kept in step with that table by setTableStructure.
	 */
	private Hashtable<String, TableStructure> maping = new Hashtable<String, TableStructure>();
	/**
	 * Names of tables known to exist. loadTableStructures adds one name per loaded layout, and
	 * deleteTable removes the bare name.
	 */
	private Vector<String> tableCreated = new Vector<String>();
	private Connection con = null;
	private String dataBaseName = null;
	private String dataBasePwd = null;

	/**
	 * The keys are weak, so an entry goes away once its data object is no longer strongly
	 * reachable elsewhere.
	 */
	private WeakHashMap<IDataObject, SavedObject> map;
	/**
	 * Highest object id handed out so far. makeNew increments and persists it, and
	 * createAndExeInsertStatement raises it to any larger id it inserts.
	 */
	private long lastobjectid = 1;
	/**
	 * -1 means the counters have not been read from the database yet. save and load check this
	 * before touching any ids.
	 */
	private long lastlistid = -1;
	/**
	 * Lock object shared by the synchronized blocks that use the single connection.
	 */
	private String mutex = "DataLock";
	/**
	 * Becomes true only after a connect to an existing database succeeds. Until then, a wrong
	 * password can raise AccessVoilationException.
	 */
	private boolean passwordCheck = false;

	/**
	 * Statements prepared once per connection by compileStatements and reused with fresh
	 * parameters on each call.
	 */
	private PreparedStatement selectFromObjectList;
	private PreparedStatement insertIntoExtentionList;
	private PreparedStatement selectFromExtentionList;
	private PreparedStatement deleteFromExtentionList;
	private PreparedStatement insertIntoSchemaMap;
	private PreparedStatement maxSerialNo = null;
	private PreparedStatement deleteFromObjectList = null;
	private PreparedStatement insertIntoObjectList = null;
	private PreparedStatement insertIntoTableStructure = null;

	/**
	 * One objectList row as seen from its parent: the child id and the optional attribute label.
	 */
	public class ObjectListLong {
		private String attr;
		private long longId;

		public ObjectListLong(long longId, String attr) {
			this.longId = longId;
			this.attr = attr;
		}

		String getattr() {
			return attr;
		}

		long getLongid() {
			return longId;
		}

		public void setLongid(long i) {
			this.longId = i;
		}

	}

	/**
	 * A failure to load or instantiate the driver lands in the empty catches below, so
	 * createConnection is never reached and con stays null.
	 */
	public DataStorage(String name, String password)
			throws AccessVoilationException {

		try {

			String path = System.getProperty("user.home")
					+ System.getProperty("file.separator")
					+ Messages.DataStorage_CollaberHomeDirName;
			
			// Derby resolves the relative database path "Accounts/<name>/db" against
			// derby.system.home, so the property must be set before the first connection.
			System.setProperty("derby.system.home", path);
			File f = new File(path);
			if (!f.exists()) {
				f.mkdirs();
			}
			
			// Load the driver.

			Class.forName("org.apache.derby.jdbc.EmbeddedDriver").newInstance();
			dataBaseName = name;
			dataBasePwd = password;
			map = new WeakHashMap<IDataObject, SavedObject>();
			// An AccessVoilationException thrown here is not caught, so it reaches the caller of
			// the constructor.
			createConnection();
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		} catch (ClassNotFoundException e) {
		}
	}

	/**
	 * Statements in the first group that fail to prepare only print a stack trace, and their
	 * fields stay null. A failure to prepare the SCHEMAMAP insert is taken to mean the table is
	 * absent: the table is created and the prepare is tried again, so databases without SCHEMAMAP
	 * gain it on connect.
	 */
	private void compileStatements() {

		try {

			insertIntoTableStructure = con
					.prepareStatement("insert into TableStructure values(?,?,?,?,?,?,?)");
			insertIntoObjectList = con
					.prepareStatement("insert into objectList values(?,?,?,?)");
			deleteFromObjectList = con
					.prepareStatement("delete from objectList where listid=? and objectID=? and childId=?");
			selectFromObjectList = con
					.prepareStatement("Select * from objectList where listId=? and objectId=? order by childId");

			insertIntoExtentionList = con
					.prepareStatement("insert into extentionList values(?,?,?)");
			selectFromExtentionList = con
					.prepareStatement("Select extentionObjectID from extentionList where extentionID=? and objectID=? order by extentionObjectID");
			deleteFromExtentionList = con
					.prepareStatement("delete from extentionList where objectID=?");

		} catch (SQLException e) {

			e.printStackTrace();
		}
		try {
			insertIntoSchemaMap = con
					.prepareStatement("insert into SCHEMAMAP values(?,?,?)");
		} catch (SQLException e) {
			createSchemaMapTable();
			try {
				insertIntoSchemaMap = con
						.prepareStatement("insert into SCHEMAMAP values(?,?,?)");
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * Every row matching the list, parent and old attribute is relabelled, so two children sharing
	 * the old label both change. The statement is prepared anew on each call and runs outside
	 * mutex.
	 */
	public void changeListAttribute(long listId, long objectId,
			String oldAttribute, String newAttribute) {
		try {
			PreparedStatement updateObjectList = con
					.prepareStatement("update objectList set attr = ? where listid=? and objectID=? and attr=?");
			updateObjectList.setString(1, newAttribute);
			updateObjectList.setLong(2, listId);
			updateObjectList.setLong(3, objectId);
			updateObjectList.setString(4, oldAttribute);
			updateObjectList.execute();
		} catch (SQLException e) {

			e.printStackTrace();
		}

	}

	/**
	 * The id counters are loaded before obj.save runs, so ids allocated during the save continue
	 * past those already stored. If building the SavedObject fails, obj.save receives null.
	 */
	@Override
	public ISavedObject save(IDataObject obj) {
		ISavedObject sobj = null;
		try {
			sobj = new SavedObject(this, obj, 0, 1, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (lastlistid == -1) {
			setLastListAndObjectId();
		}
		obj.save(sobj, null);
		return sobj;
	}

	/**
	 * Same counter initialisation as save, then the SavedObject reads the object's state back from
	 * the database.
	 */
	@Override
	public void load(IDataObject obj) {
		SavedObject sobj = new SavedObject(this, obj, 0, 1, null, null);
		if (lastlistid == -1) {
			setLastListAndObjectId();
		}
		sobj.startLoading();
	}

	/**
	 * lastlistid becomes MAX(listId)+1; for example, a largest stored list id of 7 gives 8. On an
	 * empty objectList MAX is SQL NULL, getLong returns 0, and lastlistid becomes 1. lastobjectid
	 * is taken from the first LastObjectId row and keeps its current value when that table is
	 * empty. On SQLException lastlistid stays -1, so the next save or load tries again.
	 */
	private void setLastListAndObjectId() {
		synchronized (mutex) {
			try {
				ResultSet rso = con.createStatement().executeQuery(
						"SELECT MAX(listId) FROM  objectList");
				ResultSet rsl = con.createStatement().executeQuery(
						"SELECT objectId FROM  LastObjectId");
				if (rso.next())
					lastlistid = rso.getLong(1) + 1;

				if (rsl.next())
					lastobjectid = rsl.getLong(1);
				rso.close();
				rsl.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Derby reports a successful database shutdown by throwing SQLException, which is why the
	 * catch is empty.
	 */
	@Override
	public void shutdown() {
		try {
			DriverManager.getConnection("jdbc:derby:Accounts/" + dataBaseName
					+ "/db;shutdown=true");
		} catch (SQLException se) {
		}
	}

	@Override
	public void close() {
		try {
			con.close();
		} catch (SQLException e) {

			e.printStackTrace();
		}

	}

	/**
	 * The first attempt boots an existing database with its boot password. Three outcomes follow.
	 * With top error code 40000 and no chained 45000, the database is treated as missing: it is
	 * created encrypted and the bookkeeping tables are built, leaving passwordCheck false. With
	 * chained code 45000 before any successful connect, the chained message is rethrown as
	 * AccessVoilationException. Any other failure is only printed. compileStatements runs in every
	 * path that does not throw.
	 */
	public void createConnection() throws AccessVoilationException {
		try {
			String url = "jdbc:derby:Accounts/" + dataBaseName.trim()
					+ "/db;" + "bootPassword=" + dataBasePwd;
			con = DriverManager.getConnection(url);
			passwordCheck = true;
			loadTableStructures();
		} catch (SQLException ex) {
			System.out.println(ex.getMessage());
			int code = ex.getErrorCode();
			System.out.println(code);
			SQLException e = ex.getNextException();
			int code2 = 0;
			if (e != null) {
				code2 = e.getErrorCode();
			}
			System.out.println(code2);
			// Example: code 40000 with no chained exception gives code2 0 and takes the create
			// branch. Code 40000 with a chained 45000 skips creation and throws.
			if (code2 != 45000) {
				if (code == 40000) {
					Properties prop = new Properties();
					String url = "jdbc:derby:Accounts/" + dataBaseName.trim()
							+ "/db;create=true;dataEncryption=true;" + "bootPassword="
							+ dataBasePwd;
					try {
						prop.put("bootPassword", dataBasePwd);
						con = DriverManager.getConnection(url, prop);
						createObjectListListIdTableStructureTables();
						createCommandTable();
						createSpaceVersionTable();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
			} else if (!passwordCheck) {
				throw new AccessVoilationException(e.getMessage());
			}

		}
		compileStatements();

	}

	/**
	 * All statements share one try, so the first failure stops every later CREATE. LastObjectId
	 * holds the single persisted object id counter. The primary key on extentionList allows one
	 * extension object per (extentionID, objectID) pair.
	 */
	private void createObjectListListIdTableStructureTables() {

		synchronized (mutex) {
			try {

				con.createStatement()
						.execute(
								"CREATE TABLE objectList(listId BIGINT NOT NULL,objectId BIGINT NOT NULL,childId BIGINT NOT NULL,attr VARCHAR(255))");
				con.createStatement().execute(
						"CREATE TABLE LastObjectId(objectId BIGINT NOT NULL)");
				con.createStatement()
						.execute(
								"Create Table TableStructure(tableName varchar(200) NOT NULL,version Integer,columnName varchar(100) NOT NULL,columnIndex Integer, columnType SMALLINT NOT NULL,columnModifier Integer,className VARCHAR(100))");
				con.createStatement()
						.execute(
								"create INDEX TableStructureINDEX ON TableStructure(tableName,columnIndex)");
				con.createStatement()
						.execute(
								"CREATE TABLE extentionList(extentionID VARCHAR(255) NOT NULL,objectID BIGINT NOT NULL,extentionObjectID BIGINT NOT NULL, PRIMARY KEY(extentionID,objectID))");

				createSchemaMapTable();

			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * A first probe looks at the column count of a non-empty TableStructure. With 6 columns,
	 * update is set: the rows are read without ordering by columnIndex, and the table is then
	 * dropped and rebuilt in the 7-column layout from the loaded maping. An empty table leaves
	 * update false.
	 */
	private void loadTableStructures() {
		synchronized (mutex) {

			boolean update = false;

			try {
				Statement stmt1 = con.createStatement();
				ResultSet rs1 = stmt1.executeQuery("SELECT * FROM TableStructure");
				if (rs1.next()) {
					if (rs1.getMetaData().getColumnCount() == 6) {
						rs1.close();
						update = true;
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

			try {
				String query = "Select distinct tableName,version from TableStructure";

				Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery(query);
				ArrayList<String> al = new ArrayList<String>();
				ArrayList<Integer> ai = new ArrayList<Integer>();
				while (rs.next()) {
					al.add(rs.getString(1));
					ai.add(rs.getInt(2));
				}

				// One TableStructure is built per distinct (tableName, version) pair. A later pair
				// with the same name replaces the earlier one in maping.
				for (int j = 0; j < al.size(); j++) {
					String tableName = al.get(j);
					TableStructure ts = new TableStructure(tableName,
							ai.get(j));
					String query1 = null;

					if (update) {
						query1 = "Select columnName,columnType,columnModifier,className from TableStructure where tableName = '"
								+ al.get(j) + "'";
					} else {
						query1 = "Select columnName,columnType,columnModifier,className from TableStructure where tableName = '"
								+ al.get(j) + "' order by columnIndex";
					}
					Statement stmt1 = con.createStatement();

					ResultSet rs1 = stmt1.executeQuery(query1);
					while (rs1.next()) {
						String columnName = rs1.getString(1);
						// The arguments are passed as name, type, className and modifier, and the
						// INTEGER modifier is narrowed to short.
						ts.add(columnName, rs1.getShort(2), rs1.getString(4),
								(short) rs1.getInt(3));
					}
					maping.put(tableName, ts);
					tableCreated.add(tableName);

				}
				rs.close();
			} catch (SQLException e) {

				e.printStackTrace();
			}

			if (update) {
				try {

					con.createStatement().execute("DROP TABLE TableStructure");
					con.createStatement()
							.execute(
									"Create Table TableStructure(tableName varchar(200) NOT NULL,version Integer,columnName varchar(100) NOT NULL,columnIndex Integer, columnType SMALLINT NOT NULL,columnModifier Integer,className VARCHAR(100))");
					con.createStatement()
							.execute(
									"create INDEX TableStructureINDEX ON TableStructure(tableName,columnIndex)");
					// This runs from createConnection before compileStatements, so the insert
					// statement has to be prepared here for insertIntoTableStructureTable to use.
					insertIntoTableStructure = con
							.prepareStatement("insert into TableStructure values(?,?,?,?,?,?,?)");
					for (String table : maping.keySet()) {
						insertIntoTableStructureTable(table, maping.get(table));
					}

				} catch (SQLException e) {

					e.printStackTrace();
				}
			}
		}
	}

	public PreparedStatement getUpdateStatement(String name) {
		return updates.get(name);
	}

	public PreparedStatement getQueryStatement(String name) {
		return queries.get(name);
	}

	public SavedObject getSavedObject(IDataObject ido) {
		return map.get(ido);
	}

	/**
	 * The increment and the persist happen in that order, so the returned id is already on disk.
	 * For example, 41 becomes 42, and 42 is both stored and returned.
	 */
	public long makeNew() {
		lastobjectid += 1;
		insertIntoLastObjectList(lastobjectid);
		return lastobjectid;
	}

	/**
	 * LastObjectId is kept at one row by deleting everything and then inserting. Under autocommit
	 * these are two separate commits.
	 */
	private void insertIntoLastObjectList(long lastobjectid) {

		synchronized (mutex) {

			try {
				Statement stmt1 = con.createStatement();
				stmt1.executeUpdate("delete from LastObjectId");
				PreparedStatement stmt = con
						.prepareStatement("insert into LastObjectId values(?)");
				stmt.setLong(1, lastobjectid);
				stmt.execute();
			} catch (SQLException e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * Passing null removes the mapping instead of storing null.
	 */
	public void setSavedObject(IDataObject ido, SavedObject sob) {
		if (sob == null) {
			map.remove(ido);
		} else {
			map.put(ido, sob);
		}
	}

	/**
	 * The old rows are deleted only when maping already knows the table. Otherwise the new rows
	 * are simply appended.
	 */
	public void setTableStructure(String table, TableStructure ts) {
		if (maping.containsKey(table)) {
			deleteFromTableStructure(table);
		}
		maping.put(table, ts);
		insertIntoTableStructureTable(table, ts);
	}

	private void deleteFromTableStructure(String table) {
		try {
			Statement stmt = con.createStatement();
			stmt.execute("Delete from TableStructure where tableName = '"
					+ table + "'");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One row is written per column, and columnIndex is the column's position in getColumns().
	 * loadTableStructures orders by that index, which restores the same column order.
	 */
	private void insertIntoTableStructureTable(String table, TableStructure ts) {

		synchronized (mutex) {

			try {

				String[] columns = ts.getColumns();
				for (int i = 0; i < columns.length; i++) {
					insertIntoTableStructure.setString(1, table);
					insertIntoTableStructure.setInt(2, ts.version);
					insertIntoTableStructure.setString(3, columns[i]);
					insertIntoTableStructure.setInt(4, i);
					insertIntoTableStructure.setShort(5,
							ts.getType(columns[i]));
					insertIntoTableStructure.setInt(6,
							ts.getColumnModifier(columns[i]));
					insertIntoTableStructure.setString(7,
							ts.getClassName(columns[i]));
					insertIntoTableStructure.execute();
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
	}

	public TableStructure getTableStructure(String table) {
		return maping.get(table);
	}

	public PreparedStatement getInsertStatement(String table) {
		return inserts.get(table);
	}

	/**
	 * An update touching zero rows is turned into an SQLException and printed, so nothing ever
	 * reaches the caller.
	 */
	public void createAndExeUpdateStatement(PreparedStatement update) {
		synchronized (mutex) {
			try {

				int n = update.executeUpdate();
				if (n == 0)
					throw new SQLException("Update Did not work");
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * Only the first row is read. If there is no row, the result is an array of column-count nulls
	 * rather than null. null is returned only when the query fails before the array is allocated.
	 */
	public Object[] createAndExeQueryStatement(PreparedStatement query) {
		Object[] row = (Object[]) null;
		synchronized (mutex) {
			try {
				ResultSet rs = query.executeQuery();
				ResultSetMetaData meta = rs.getMetaData();
				int count = meta.getColumnCount();
				row = new Object[count];
				if (rs.next()) {
					for (int i = 0; i < row.length; i++) {
						row[i] = rs.getObject(i + 1);
						// a LOB is read later, after its transaction has ended: keep a copy
						if (row[i] instanceof Blob) {
							row[i] = new SerialBlob((Blob) row[i]);
						}
					}
				}
				rs.close();
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return row;
	}

	/**
	 * Any SQLException is swallowed silently, including the one raised when the table already
	 * exists.
	 */
	public void createTable(String cs, String table) {
		synchronized (mutex) {
			try {
				con.createStatement().execute(cs);
			} catch (SQLException e) {

			}

		}
	}

	/**
	 * Returns null when preparation fails, so callers must check the result.
	 */
	public PreparedStatement compileStatement(String updates) {
		PreparedStatement update = null;
		synchronized (mutex) {

			try {
				update = con.prepareStatement(updates);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return update;
	}

	/**
	 * With a null schema the shared statement is used. Otherwise the schema text is glued directly
	 * in front of "objectList", so it must carry its own trailing dot; for example, "SCHEMA_7."
	 * reads SCHEMA_7.objectList. Column 3 is childId and column 4 is attr.
	 */
	public ArrayList<ObjectListLong> getListObjects(String schema, long listId,
			long objectId) {
		ArrayList<ObjectListLong> objectlist = new ArrayList<ObjectListLong>();
		synchronized (mutex) {
			try {
				PreparedStatement stmt = selectFromObjectList;
				if(schema != null)
				{
					stmt = con.prepareStatement
							("Select * from "+schema+"objectList where listId=? and objectId=?  order by childId");
				}
				stmt.setLong(1, listId);
				stmt.setLong(2, objectId);
				ResultSet rs = stmt.executeQuery();

				while (rs.next()) {
					objectlist.add(new ObjectListLong(rs.getLong(3), rs
							.getString(4)));
				}
				rs.close();
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}

		return objectlist;
	}

	/**
	 * lastobjectid is raised before the insert runs, so an id supplied from outside is not later
	 * reissued by makeNew. The raise stays even when the insert fails.
	 */
	public boolean createAndExeInsertStatement(PreparedStatement insert,
			long newid) {
		synchronized (mutex) {
			try {
				if (lastobjectid < newid) {
					lastobjectid = newid;
				}
				insert.executeUpdate();
				return true;
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Returns the current value and then advances it; for example, 8 is returned and the next call
	 * gets 9. The counter is not persisted itself but is recomputed from MAX(listId)+1 on the next
	 * load. Before any save or load it returns -1.
	 */
	public long makeNewList() {
		return lastlistid++;
	}

	/**
	 * Joins objectList with the onClass table on the child's object_id and parent_id, then appends
	 * criteria verbatim as an extra SQL condition. The query runs twice: the first pass counts
	 * rows to size the array, and the second fills it. If the first run fails, null is returned.
	 */
	public long[] getListObjects(long listid, long objid, String criteria,
			String onClass) throws InvalidCriteriaException {

		long[] object = (long[]) null;
		synchronized (mutex) {
			try {

				String qury = "SELECT childId FROM  objectList, " + onClass + " WHERE (("
						+ onClass + ".object_id=childId) AND (" + onClass
						+ ".parent_id=objectId)) and listId=" + listid
						+ " and objectId=" + objid + " and " + criteria;

				ResultSet rs = con.createStatement().executeQuery(qury);
				int count = 0;

				while (rs.next()) {
					count++;
				}

				object = new long[count];

				ResultSet rs1 = con.createStatement().executeQuery(qury);
				int i = 0;
				while (rs1.next()) {

					object[i] = rs1.getLong(1);
					i++;
				}

				rs.close();
				rs1.close();
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
		return object;
	}

	public void insertIntoObjectListTable(String schema, long listid,
			long objectID, long childId, String attr) {

		synchronized (mutex) {
			try {
				PreparedStatement insertStmt = insertIntoObjectList;
				if(schema != null)
				{
					insertStmt = con.prepareStatement
							("insert into "+schema+"objectList values(?,?,?,?)");
				}
				insertStmt.setLong(1, listid);
				insertStmt.setLong(2, objectID);
				insertStmt.setLong(3, childId);
				// A null attribute is bound as SQL NULL, because setString needs a non-null value
				// to carry the type.
				if (attr == null) {
					insertStmt.setNull(4, Types.VARCHAR);
				} else {
					insertStmt.setString(4, attr);
				}
				insertStmt.execute();
			} catch (SQLException e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * The same schema-prefix rule as getListObjects applies. Every row matching the exact (list,
	 * parent, child) triple is removed.
	 */
	public void deleteFromObjectListTable(String schema, long listid,
			long objectID, long childId) {
		synchronized (mutex) {
			try {
				PreparedStatement deleteStmt = deleteFromObjectList;
				if(schema != null)
				{
					deleteStmt = con.prepareStatement
							("delete from "+schema+"objectList where listid=? and objectID=? and childId=?");
				}
				deleteStmt.setLong(1, listid);
				deleteStmt.setLong(2, objectID);
				deleteStmt.setLong(3, childId);
				deleteStmt.execute();
			} catch (SQLException e) {

				e.printStackTrace();
			}

		}
	}

	public void putInsertStatement(String insertString, PreparedStatement insert) {
		inserts.put(insertString, insert);

	}

	public void putUpDateStatement(String updateString, PreparedStatement update) {
		updates.put(updateString, update);
	}

	public void putQueryStatement(String querys, PreparedStatement query) {
		queries.put(querys, query);
	}

	/**
	 * Deletes recursively. When the table has object columns, the row's values in those columns
	 * are read first. For a column whose class name is not empty, two cases follow. A list column
	 * holds a list id, and each child found in objectList under that list and this parent is
	 * deleted in its own class table. Any other column holds a child id that is deleted in its
	 * class table, if that table is known. The row itself is then deleted. Finally the extension
	 * entries for the object id are removed.
	 */
	public void deleteObject(String schema, TableStructure ts, long objectId) {
		synchronized (mutex) {
			try {
				if (ts.hasObjectColumns()) {
					String[] objColumns = ts.getObjectColumns();
					String s = null;
					if (schema == null) {
						s = "Select * from " + ts.table
								+ " where object_id=" + objectId;
					} else {
						s = "Select * from " + schema + ts.table
								+ " where object_id=" + objectId;
					}
					Statement smt = con.createStatement();
					ResultSet rs = smt.executeQuery(s);
					// l[j] lines up with objColumns[j], because both loops walk the array in the
					// same order.
					long[] l = new long[objColumns.length];
					int i = 0;
					if (rs.next()) {
						for (String col : objColumns) {
							l[i] = rs.getLong(col);
							i++;
						}
						rs.close();
						for (int j = 0; j < objColumns.length; j++) {
							short type = ts.getType(objColumns[j]);
							String className = ts.getClassName(objColumns[j]);
							if (!className.equals("")) {
								// type 20 marks a list column whose children live in objectList
								if (type == DataType.OBJECTLIST) {
									ArrayList<ObjectListLong> o = getListObjects(
											schema, l[j], objectId);
									for (ObjectListLong lng : o) {
										deleteObject(schema, getTableStructure(className),
												lng.getLongid());
									}
								} else {
									TableStructure subStructure = getTableStructure(className);
									if (subStructure != null) {
										deleteObject(schema,subStructure, l[j]);
									}
								}
							}
						}
					}
					// The parent row is deleted only after its children, because the child ids are
					// read from this row.
					if (schema == null) {
						s = "delete  from " + ts.table + " where object_id=" + objectId;
					} else {
						s = "delete  from " + schema + ts.table + " where object_id=" + objectId;
					}
					smt.executeUpdate(s);
				} else {
					String s = null;
					if (schema == null) {
						s = "delete  from " + ts.table + " where object_id=" + objectId;
					} else {
						s = "delete  from " + schema + ts.table + " where object_id=" + objectId;
					}
					Statement smt = con.createStatement();
					smt.executeUpdate(s);

				}

				// Runs even when no row existed, so extension links never outlive their object id.
				deleteFromExtentionList.setLong(1, objectId);
				deleteFromExtentionList.execute();

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

	public boolean passwordCheck() {
		return passwordCheck;
	}

	/**
	 * Returns 0 both when no row matches and on error. Runs outside mutex.
	 */
	public long getExtentionObjectID(String extentionID, long objectID) {
		try {
			selectFromExtentionList.setString(1, extentionID);
			selectFromExtentionList.setLong(2, objectID);
			ResultSet result = selectFromExtentionList.executeQuery();
			if (result.next()) {
				return result.getLong(1);
			} else {
				return 0;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The primary key (extentionID, objectID) makes a second insert for the same pair fail with
	 * SQLException, which yields false.
	 */
	public boolean setExtentionObjectID(String extentionID, long objectID,
			long extentionObjectID) {
		try {
			insertIntoExtentionList.setString(1, extentionID);
			insertIntoExtentionList.setLong(2, objectID);
			insertIntoExtentionList.setLong(3, extentionObjectID);
			return insertIntoExtentionList.execute();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The Derby bootPassword property is set to the old and new passwords joined as "old , new",
	 * which re-encrypts the database under the new password.
	 */
	@Override
	public void setPassword(String oldPassword, String newPassword) {
		synchronized (mutex) {
			try {
				PreparedStatement setBootPassword = con
						.prepareCall("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY"
								+ "('bootPassword', ?)");
				setBootPassword.setString(1, oldPassword + " , " + newPassword);
				setBootPassword.execute();
			} catch (SQLException e) {

				e.printStackTrace();
			}

		}
	}

	public void renameTable(String table, String newTable) {

		synchronized (mutex) {
			try {
				con.createStatement().execute(
						"RENAME TABLE " + table + " TO " + newTable);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks the layout up in maping before delegating to the recursive deleteObject.
	 */
	public void deleteObject(String scheme, String table, long myID) {
		deleteObject(scheme, getTableStructure(table), myID);
	}

	/**
	 * When any schema has a table of this name, rows come from each such schema. Each row array is
	 * one longer than the column count: index 0 holds the schema name plus "." and the columns
	 * follow. The else branch is taken when no schema lists a table of that name, and it returns
	 * bare column arrays.
	 */
	public ArrayList<Object[]> getAllRows(String table) {
		ArrayList<Object[]> list = new ArrayList<Object[]>();
		Object[] object = (Object[]) null;
		synchronized (mutex) {
			String[] schemas = getSchemas(table);
			if (schemas.length > 0) {
				for (String schema : schemas) {
					String schemaName = schema + ".";
					try {

						ResultSet rs = con.createStatement().executeQuery(
								"SELECT * " + "FROM " + schemaName + table);
						ResultSetMetaData meta = rs.getMetaData();
						int count = meta.getColumnCount();
						while (rs.next()) {
							object = new Object[count + 1];
							object[0] = schemaName;
							for (int i = 1; i < object.length; i++) {
								object[i] = rs.getObject(i);
							}
							list.add(object);
						}
						rs.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					ResultSet rs = con.createStatement().executeQuery(
							"SELECT * FROM " + table);

					ResultSetMetaData meta = rs.getMetaData();
					int count = meta.getColumnCount();
					while (rs.next()) {
						object = new Object[count];
						for (int i = 0; i < object.length; i++) {
							object[i] = rs.getObject(i + 1);
						}
						list.add(object);
					}
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * tableCreated holds bare names, so removal happens before the prefix is added. schemaName is
	 * concatenated directly and must end with ".".
	 */
	public void deleteTable(String table, String schemaName) {
		synchronized (mutex) {
			try {
				tableCreated.remove(table);
				if (schemaName != null) {
					table = schemaName + table;
				}
				con.createStatement().execute("DROP TABLE " + table);
			} catch (SQLException e) {

				e.printStackTrace();
			}
		}
	}

	/**
	 * The primary key (id, spaceId, version, memberId) rejects a second command with the same
	 * combination; the error is printed.
	 */
	public void saveCommand(SavedObject object, long spaceVersion, Command cmd) {
		synchronized (mutex) {
			try {
				PreparedStatement insertIntoCommandTable = con
						.prepareStatement("insert into CommandTable values(?,?,?,?,?,?,?,?)");
				insertIntoCommandTable.setLong(1, object.getID());
				insertIntoCommandTable.setLong(2, spaceVersion);
				insertIntoCommandTable.setString(3, cmd.memberID);
				insertIntoCommandTable.setInt(4, cmd.command);
				insertIntoCommandTable.setLong(5, cmd.version);
				insertIntoCommandTable.setString(6, cmd.arg1);
				insertIntoCommandTable.setString(7, cmd.arg2);
				insertIntoCommandTable.setTimestamp(8, cmd.date);
				insertIntoCommandTable.execute();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private void createCommandTable() {
		synchronized (mutex) {
			try {
				con.createStatement()
						.execute(
								"CREATE TABLE CommandTable(id BIGINT NOT NULL,"
										+ "spaceId BIGINT NOT NULL,"
										+ "memberId VARCHAR(255),command Integer "
										+ "NOT NULL, version BIGINT NOT NULL, arg1 VARCHAR(255),"
										+ "arg2 VARCHAR(255),changedOn TIMESTAMP,PRIMARY KEY (id,spaceId,version"
										+ ",memberId))");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Matches on object id, member and version but not spaceId, and builds a Command from the
	 * first matching row. Returns null when nothing matches or on error.
	 */
	public Command getCommand(SavedObject object, String memberID, long version) {
		synchronized (mutex) {
			try {

				PreparedStatement selectFromCommandTable = con
						.prepareStatement("select * from CommandTable where id=? and memberId =? and version=?");
				selectFromCommandTable.setLong(1, object.getID());
				selectFromCommandTable.setString(2, memberID);
				selectFromCommandTable.setLong(3, version);
				ResultSet rs = selectFromCommandTable.executeQuery();
				if (rs.next()) {
					return new Command(rs.getString(3), rs.getInt(4),
							rs.getInt(5), rs.getString(6), rs.getString(7),
							rs.getTimestamp(8));
				}
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();

			}
			return null;
		}
	}

	/**
	 * The comparison is strict. For example, version 10 deletes versions 0 to 9 for that space and
	 * member, and keeps 10.
	 */
	public void deleteCommandsBefore(long spaceId, String memberId, long version) {
		synchronized (mutex) {
			try {
				PreparedStatement deleteFromCommandTable = con
						.prepareStatement("delete from CommandTable where spaceId =? and memberId =? and version<?");
				deleteFromCommandTable.setLong(1, spaceId);
				deleteFromCommandTable.setString(2, memberId);
				deleteFromCommandTable.setLong(3, version);
				deleteFromCommandTable.execute();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Turns off autocommit on the one shared connection. Every statement from any caller then
	 * joins a single transaction until commitTransaction or abortTransaction restores autocommit.
	 */
	public void startTransaction() {
		try {
			con.setAutoCommit(false);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void commitTransaction() {
		try {
			con.commit();
			con.setAutoCommit(true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void abortTransaction() {

		try {
			con.rollback();
			con.setAutoCommit(true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when no mapping exists or the query fails.
	 */
	public long getSpaceVersion(SavedObject obj, String memberID,
			long memberVersion) {
		synchronized (mutex) {
			try {

				PreparedStatement selectFromSpaceVersionTable = con
						.prepareStatement("select spaceVersion from SpaceVersionTable "
								+ "where objectID=? and memberID=? and memberVersion=?");
				selectFromSpaceVersionTable.setLong(1, obj.getID());
				selectFromSpaceVersionTable.setString(2, memberID);
				selectFromSpaceVersionTable.setLong(3, memberVersion);
				ResultSet rs = selectFromSpaceVersionTable.executeQuery();
				if (rs.next()) {
					return rs.getLong(1);
				}
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();

			}
			return 0;
		}
	}

	/**
	 * SpaceVersionTable has no key, so duplicates are accepted. getSpaceVersion returns whichever
	 * matching row the database yields first.
	 */
	public void saveSpaceVersion(SavedObject obj, String memberID,
			long memberVersion, long spaceVersion) {
		synchronized (mutex) {
			try {
				PreparedStatement insertIntoSpaceVersionTable = con
						.prepareStatement("insert into SpaceVersionTable "
								+ "values(?,?,?,?)");
				insertIntoSpaceVersionTable.setLong(1, obj.getID());
				insertIntoSpaceVersionTable.setString(2, memberID);
				insertIntoSpaceVersionTable.setLong(3, memberVersion);
				insertIntoSpaceVersionTable.setLong(4, spaceVersion);
				insertIntoSpaceVersionTable.execute();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private void createSpaceVersionTable() {
		synchronized (mutex) {
			try {
				con.createStatement()
						.execute(
								"CREATE TABLE SpaceVersionTable(objectID "
										+ "BIGINT,memberID VARCHAR(255) NOT"
										+ " NULL, memberVersion BIGINT,spaceVersion BIGINT)");
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public String getSchemaID(long parentID, long objID) {
		try {
			PreparedStatement selectStatement = con
					.prepareStatement("select schemaID from SCHEMAMAP where parentID=? and objectID=?");
			selectStatement.setLong(1, parentID);
			selectStatement.setLong(2, objID);
			ResultSet rs = selectStatement.executeQuery();
			if (rs.next()) {
				return rs.getString(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * For example, id "7" creates schema SCHEMA_7 with its own objectList and records ("7",
	 * parentID, objID) in SCHEMAMAP. deleteSchema later strips "SCHEMA_" to find that row. If the
	 * schema already exists, the error is only printed and the mapping row is still inserted.
	 */
	public void setSchemaID(long parentID, long objID, String id) {
		createSchema("SCHEMA_" + id);
		try {
			insertIntoSchemaMap.setString(1, id);
			insertIntoSchemaMap.setLong(2, parentID);
			insertIntoSchemaMap.setLong(3, objID);
			insertIntoSchemaMap.execute();
		} catch (SQLException e) {
			e.printStackTrace();

		}

	}

	/**
	 * Both statements share one try, so a failed CREATE SCHEMA also skips the objectList table.
	 */
	private void createSchema(String schema) {
		try {
			con.createStatement().execute("CREATE SCHEMA " + schema);
			con.createStatement().execute(
					"CREATE TABLE " + schema
							+ "."
							+ "objectList(listId BIGINT NOT NULL,objectId "
							+ "BIGINT NOT NULL," + "childId BIGINT NOT"
							+ " NULL,attr VARCHAR(255))");
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	private void createSchemaMapTable() {
		try {
			con.createStatement()
					.execute(
							"CREATE TABLE SCHEMAMAP(schemaID VARCHAR(50),parentID BIGINT NOT NULL,objectID BIGINT NOT NULL)");
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Walks every schema in the catalog, including the default one, and collects those holding a
	 * table whose name equals the argument ignoring case. Unquoted Derby identifiers are stored
	 * upper-case, hence the case-insensitive match. Returns an empty array when none match and
	 * null on error.
	 */
	public String[] getSchemas(String table) {
		try {
			ArrayList<String> schemas = new ArrayList<String>();
			PreparedStatement selectStmt = con
					.prepareStatement("SELECT * from SYS.SYSSCHEMAS S");
			ResultSet rs = selectStmt.executeQuery();
			while (rs.next()) {
				// In SYS.SYSSCHEMAS column 1 is the schema id and column 2 its name. In
				// SYS.SYSTABLES column 2 is the table name.
				String schemaName = rs.getString(2);
				String id = rs.getString(1);

				PreparedStatement selectStmt2 = con
						.prepareStatement("SELECT * from SYS.SYSTABLES WHERE SCHEMAID=?");
				selectStmt2.setString(1, id);
				ResultSet rs2 = selectStmt2.executeQuery();
				while (rs2.next()) {
					String tableName = rs2.getString(2);
					if (tableName.equalsIgnoreCase(table)) {
						schemas.add(schemaName);
						break;
					}
				}
				rs2.close();
			}
			rs.close();
			return schemas.toArray(new String[0]);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Every table in the matching schema is dropped first, because DROP SCHEMA ... RESTRICT only
	 * succeeds on an empty schema. Then the SCHEMAMAP rows for the id are removed, and cached
	 * statements whose key starts with the schema name are purged. For example, "SCHEMA_7" deletes
	 * rows with schemaID "7" and drops a cache key such as "schema_7.Foo".
	 */
	public void deleteSchema(String schemaName) {
		try {
			PreparedStatement selectStmt = con
					.prepareStatement("SELECT * from SYS.SYSSCHEMAS ");
			ResultSet rs = selectStmt.executeQuery();
			while (rs.next()) {
				String schemaID = rs.getString(1);
				String schema = rs.getString(2);
				if (schemaName.equalsIgnoreCase(schema)) {

					PreparedStatement selectTablesStmt = con
							.prepareStatement("SELECT * from SYS.SYSTABLES AS T WHERE T.SCHEMAID=?");
					selectTablesStmt.setString(1, schemaID);
					ResultSet rs1 = selectTablesStmt.executeQuery();
					while (rs1.next()) {
						String tableName = rs1.getString(2);
						con.createStatement().execute(
								"DROP TABLE " + schema + "." + tableName);
					}
					rs1.close();
				}
			}
			rs.close();

			con.createStatement().execute("DROP SCHEMA " + schemaName + " RESTRICT");
			// replace removes every occurrence of "SCHEMA_", not only the leading one.
			String schemaID = schemaName.replace("SCHEMA_", "");
			PreparedStatement stmt = con
					.prepareStatement("DELETE from SCHEMAMAP WHERE schemaID = ?");
			stmt.setString(1, schemaID);
			stmt.execute();

			// The keys are copied to an array first, so entries can be removed while iterating.
			String[] keyset = inserts.keySet().toArray(new String[0]);
			for (int i = 0; i < keyset.length; i++) {
				String key = keyset[i].toUpperCase();
				if (key.startsWith(schemaName.toUpperCase())) {
					inserts.remove(keyset[i]);
				}
			}
			keyset = updates.keySet().toArray(new String[0]);
			for (int i = 0; i < keyset.length; i++) {
				String key = keyset[i].toUpperCase();
				if (key.startsWith(schemaName.toUpperCase())) {
					updates.remove(keyset[i]);
				}
			}
			keyset = queries.keySet().toArray(new String[0]);
			for (int i = 0; i < keyset.length; i++) {
				String key = keyset[i].toUpperCase();
				if (key.startsWith(schemaName.toUpperCase())) {
					queries.remove(keyset[i]);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Writes one CREATE statement per known layout, one per line, into collaber.table.
	 * importSchema replays these lines with the target schema set as current.
	 */
	private void exportTable(File dir) {
		File sqlFile = new File(dir, "collaber.table");
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(sqlFile));
			Collection<TableStructure> values = maping.values();
			for (TableStructure ts : values) {
				String create = ts.getCreateStatement(null);
				bw.write(create);
				bw.write("\n");
			}
			bw.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Writes every table of every schema not starting with "SYS" through Derby's Export,
	 * comma-delimited, into files named schema+table+".sql" under a fixed directory.
	 */
	@SuppressWarnings("unused")
	private void exportTables() {
		try {
			PreparedStatement selectStmt = con
					.prepareStatement("SELECT * from SYS.SYSSCHEMAS ");
			ResultSet rs = selectStmt.executeQuery();
			while (rs.next()) {
				String schemaID = rs.getString(1);
				String schemaName = rs.getString(2);
				if (schemaName.startsWith("SYS")) {
					continue;
				}
				System.out.println("SchemaID: " + schemaID + " schemaName: "
						+ schemaName);
				PreparedStatement selectTablesStmt = con
						.prepareStatement("SELECT * from SYS.SYSTABLES AS T WHERE T.SCHEMAID=?");
				selectTablesStmt.setString(1, schemaID);
				ResultSet rs1 = selectTablesStmt.executeQuery();
				while (rs1.next()) {
					String tableName = rs1.getString(2);
					String fileName = "c:\\sql\\" + schemaName + tableName
							+ ".sql";
					System.out.println("Exporting to file " + fileName);
					try {
						Export.exportTable(con, schemaName, tableName,
								fileName, ",", null, null);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes collaber.table first. Then, for each table of the matching schema, it truncates
	 * <table>.sql and writes every row in the binary layout that importSchema reads back. Column
	 * types come from the live result set metadata.
	 */
	@Override
	public void exportSchema(String schema, File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		exportTable(dir);
		try {
			PreparedStatement selectStmt = con
					.prepareStatement("SELECT * from SYS.SYSSCHEMAS ");
			ResultSet rs = selectStmt.executeQuery();
			while (rs.next()) {
				String schemaID = rs.getString(1);
				String schemaName = rs.getString(2);
				if (schemaName.equalsIgnoreCase(schema)) {
					PreparedStatement selectTablesStmt = con
							.prepareStatement("SELECT * from SYS.SYSTABLES AS T WHERE T.SCHEMAID=?");
					selectTablesStmt.setString(1, schemaID);
					ResultSet rs1 = selectTablesStmt.executeQuery();
					while (rs1.next()) {
						String tableName = rs1.getString(2);
						String fileName = dir.getAbsolutePath()
								+ File.separator + tableName + ".sql";
						RandomAccessFile raf = new RandomAccessFile(new File(
								fileName), "rw");
						// Truncating keeps leftover bytes from an older, longer export from being
						// read as extra rows.
						raf.setLength(0);
						PreparedStatement select = con
								.prepareStatement("SELECT * from " + schemaName
										+ "." + tableName);
						ResultSet rs2 = select.executeQuery();
						ResultSetMetaData rsmd = rs2.getMetaData();
						int columnCount = rsmd.getColumnCount();
						int[] columnTypes = new int[columnCount];
						for (int i = 0; i < columnCount; i++) {
							columnTypes[i] = rsmd.getColumnType(i + 1);
						}
						// each row is written as raw binary values in column order
						while (rs2.next()) {
							// Example: a row (BIGINT 5, VARCHAR "ab") becomes 8 bytes for 5, then
							// a 2-byte length 2 and the 2 bytes of "ab", 12 bytes in all.
							for (int i = 1; i <= columnCount; i++) {
								switch (columnTypes[i - 1]) {
								case Types.CHAR:
								case Types.LONGVARCHAR:
								case Types.VARCHAR:
									String str = rs2.getString(i);
									// A null and the text "null" are both written as "null", and
									// importSchema turns that back into SQL NULL.
									if (str == null) {
										str = "null";
									}
									// The bytes use the platform default charset, and importSchema
									// decodes with the same default.
									byte[] strBytes = str.getBytes();
									raf.writeShort(strBytes.length);
									raf.write(strBytes);
									break;
								case Types.BIGINT:
									raf.writeLong(rs2.getLong(i));
									break;
								case Types.NUMERIC:
								case Types.INTEGER:
								case Types.SMALLINT:
									// SMALLINT and NUMERIC are widened to 4 bytes here, and
									// importSchema reads 4 bytes back for them.
									raf.writeInt(rs2.getInt(i));
									break;
								case Types.REAL:
								case Types.FLOAT:
								case Types.DECIMAL:
									raf.writeFloat(rs2.getFloat(i));
									break;

								case Types.DATE:
									raf.writeLong(timeOf(rs2.getDate(i)));
									break;

								case Types.DOUBLE:
									raf.writeDouble(rs2.getDouble(i));
									break;

								case Types.TIME:
									raf.writeLong(timeOf(rs2.getTime(i)));
									break;
								case Types.TIMESTAMP:
									raf.writeLong(timeOf(rs2.getTimestamp(i)));
									break;
								// A null BLOB and an empty BLOB are both written as a length of 0
								// with no bytes, and importSchema turns 0 into NULL.
								case Types.BLOB:
									Blob b = rs2.getBlob(i);
									if (b == null || b.length() == 0) {
										raf.writeLong(0);
									} else {
										raf.writeLong(b.length());
										raf.write(b.getBytes(1,
												(int) b.length()));
									}
									break;

								// Other types write nothing, so the record length depends only on
								// the handled column types.
								default:
									break;
								}
							}

						}

						raf.close();
					}

				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null maps to 0, so nullable date and time columns always take 8 bytes. On import, 0 comes
	 * back as the epoch instant rather than NULL.
	 */
	private static long timeOf(java.util.Date d) {
		return d == null ? 0 : d.getTime();
	}

	/**
	 * Recreates the schema from a folder written by exportSchema. The schema's tables are dropped,
	 * then the schema itself, which prints an error if it is absent. The schema is created again
	 * and set as current, so the unqualified CREATE lines in collaber.table and the objectList
	 * table land inside it, and the schema is then switched back to APP. Each .sql file is then
	 * loaded into the table named by its file name.
	 */
	@Override
	public void importSchema(String schema, String folder) {
		try {
			PreparedStatement selectStmt = con
					.prepareStatement("SELECT * from SYS.SYSSCHEMAS ");
			ResultSet rs = selectStmt.executeQuery();
			ArrayList<String> tables = new ArrayList<String>();
			while (rs.next()) {
				String schemaID = rs.getString(1);
				String schemaName = rs.getString(2);
				if (schemaName.equalsIgnoreCase(schema)) {
					PreparedStatement selectTablesStmt = con
							.prepareStatement("SELECT * from SYS.SYSTABLES AS T WHERE T.SCHEMAID=?");
					selectTablesStmt.setString(1, schemaID);
					ResultSet rs1 = selectTablesStmt.executeQuery();
					while (rs1.next()) {
						String tableName = rs1.getString(2);
						tables.add(schema + "." + tableName);
					}
					rs1.close();
				}
			}
			rs.close();
			// Tables are collected first and dropped after the catalog result sets are closed,
			// rather than while scanning them.
			for (String table : tables) {
				try {
					con.createStatement().execute("DROP TABLE " + table);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			String dropStmt = "DROP SCHEMA " + schema + " RESTRICT";
			String createStmt = "CREATE SCHEMA " + schema;
			String setStmt = "SET SCHEMA " + schema;
			try {
				con.createStatement().execute(dropStmt);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			con.createStatement().execute(createStmt);
			con.createStatement().execute(setStmt);
			BufferedReader reader = new BufferedReader(new FileReader(new File(
					folder, "collaber.table")));
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().equals("")) {
					con.createStatement().execute(line);
				}
			}
			reader.close();
			con.createStatement().execute(
					"CREATE TABLE objectList(listId BIGINT NOT NULL,objectId "
							+ "BIGINT NOT NULL,childId BIGINT NOT NULL,"
							+ "attr VARCHAR(255))");
			con.createStatement().execute("SET SCHEMA APP");
		} catch (SQLException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This loop runs even if the schema setup above failed. A table missing at this point
		// makes that file's SELECT fail, and only that file is skipped.
		File dir = new File(folder);
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.getName().endsWith(".sql")) {
				int index = file.getName().lastIndexOf(".");
				String tableName = file.getName().substring(0, index);
				try {
					RandomAccessFile raf = new RandomAccessFile(file, "r");
					// The SELECT is run only to obtain the column types, which drive how each
					// record is decoded.
					PreparedStatement select = con
							.prepareStatement("SELECT * from " + schema + "."
									+ tableName);
					ResultSet rs = select.executeQuery();
					ResultSetMetaData rsmd = rs.getMetaData();
					int columnCount = rsmd.getColumnCount();
					StringBuffer sb = new StringBuffer();
					sb.append("INSERT INTO " + schema + "." + tableName
							+ " VALUES(");
					for (int i = 0; i < columnCount; i++) {
						sb.append("?");
						if (i != columnCount - 1) {
							sb.append(",");
						}
					}
					sb.append(")");
					// Records are read until the file pointer reaches the end. A truncated record
					// raises EOFException, which ends that file, and the rows already inserted
					// stay because each insert autocommits. A statement is prepared per row.
					while (raf.getFilePointer() < raf.length()) {
						PreparedStatement insertStmt = con
								.prepareStatement(sb.toString());
						for (int i = 1; i <= columnCount; i++) {
							int columnTypes = rsmd.getColumnType(i);
							switch (columnTypes) {
							case Types.CHAR:
							case Types.LONGVARCHAR:
							case Types.VARCHAR:
								// A length of 0 is bound as the empty string, the text "null" as
								// SQL NULL, and anything else as the decoded string.
								int length = raf.readShort();
								byte[] b = new byte[length];
								raf.read(b);
								String str = new String(b);
								if (length == 0) {
									insertStmt.setString(i, "");
								} else if (str.equals("null")) {
									insertStmt.setNull(i, Types.LONGVARCHAR);
								} else {
									insertStmt.setString(i, str);
								}
								break;
							case Types.BIGINT:
								insertStmt.setLong(i, raf.readLong());
								break;
							case Types.NUMERIC:
								insertStmt.setInt(i, raf.readInt());
								break;
							case Types.INTEGER:
								insertStmt.setInt(i, raf.readInt());
								break;
							case Types.SMALLINT:
								// Reads 4 bytes and narrows to short, matching exportSchema's
								// writeInt for SMALLINT.
								insertStmt.setShort(i, (short) raf.readInt());
								break;
							case Types.REAL:
								insertStmt.setFloat(i, raf.readFloat());
								break;
							case Types.FLOAT:
								insertStmt.setFloat(i, raf.readFloat());
								break;
							case Types.DECIMAL:
								insertStmt.setFloat(i, raf.readFloat());
								break;
							case Types.DOUBLE:
								insertStmt.setDouble(i, raf.readDouble());
								break;
							case Types.DATE:
								// DATE values are bound as a Timestamp built from the stored
								// milliseconds.
								insertStmt.setTimestamp(i,
										new Timestamp(raf.readLong()));
								break;
							case Types.TIME:
								insertStmt.setTime(i, new Time(raf.readLong()));
								break;
							case Types.TIMESTAMP:
								insertStmt.setTimestamp(i,
										new Timestamp(raf.readLong()));
								break;
							case Types.BLOB:
							case Types.CLOB:
								// A length of 0 becomes NULL. Otherwise that many bytes are read
								// and bound as a binary stream of the same length.
								long length1 = raf.readLong();
								if (length1 == 0) {
									insertStmt.setNull(i, Types.BLOB);
								} else {
									byte[] b1 = new byte[(int) length1];
									raf.read(b1);
									insertStmt.setBinaryStream(
											i,
											new ByteArrayInputStream(b1),
											(int) length1);
								}
								break;

							default:
								break;
							}
						}
						// Each row is inserted as soon as all its columns are bound, so the column
						// order here must match the order exportSchema wrote.
						insertStmt.execute();
					}
					raf.close();
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (EOFException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
