/*
 * Describes one database table as an ordered list of added columns and turns it into SQL text: a
 * CREATE TABLE statement and parameterized INSERT, UPDATE and SELECT statements. Every table gets
 * two leading BIGINT columns, object_id and parent_id, ahead of the added ones. Columns must be
 * added before statements are requested, because each column's SQL fragment is fixed when add runs
 * and statement order follows add order. Name lookups give each column's JDBC type code, accepted
 * Java value classes, class name and length arguments. The schema string is joined directly to the
 * table name, so any separator must be part of it.
 */
package com.norbero.collaber.storage.internal;

import com.norbero.collaber.storage.DataType;
import com.norbero.collaber.storage.IDataStructure;

import java.io.InputStream;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

public class TableStructure implements IDataStructure {

	String table;
	private String statement;

	/**
	 * Holds one column; its SQL fragment is built once in the constructor and is not rebuilt if
	 * the fields change afterwards.
	 */
	private class Column {

		String name;
		short type;
		int modifier;
		int[] lens;
		/**
		 * Starts empty because createSubStatement appends to it rather than replacing it.
		 */
		String subStatement = "";
		String className;

		public Column(String name, short type, String className,
				int modifier, int[] lens) {
			this.name = name;
			this.type = type;
			this.modifier = modifier;
			this.lens = lens;
			this.className = className;
			subStatement = createSubStatement();
		}

		/**
		 * Only modifier 2 adds NOT NULL; other values, such as the primary-key values 4 and 6,
		 * leave mod empty, so the fragment ends in a trailing space, e.g. "age INTEGER ".
		 */
		private String createSubStatement() {
			String mod = "";
			switch (modifier) {
			case 2:
				mod = "NOT NULL";
				break;
			}
			subStatement = subStatement + name + " " + lens() + " " + mod;
			return subStatement;
		}

		/**
		 * Maps the type code to SQL type text. Length-taking types use lens[0] only when exactly
		 * one length was passed, else 1; DECIMAL and NUMERIC need exactly two, else (5,0).
		 * Example: add("price", DataType.DECIMAL, null, 2, 10, 2) yields "price DEC(10,2) NOT
		 * NULL". An unmatched code gives an empty type.
		 */
		private String lens() {
			String typeName = "";
			switch (type) {
			case DataType.BIGINT:
				typeName = typeName + "BIGINT";
				break;
			case DataType.CHARFORBITDATA:
				if (lens.length == 1) {
					typeName = typeName + "CHAR(" + String.valueOf(lens[0])
							+ ")" + " FOR BIT DATA";
				} else {
					typeName = typeName + "CHAR(" + String.valueOf(1) + ")"
							+ " FOR BIT DATA";
				}
				break;
			case DataType.CHARACTERS:
				if (lens.length == 1) {
					typeName = typeName + "VARCHAR("
							+ String.valueOf(lens[0]) + ")" + " FOR BIT DATA";
				} else {
					typeName = typeName + "VARCHAR(" + String.valueOf(1) + ")"
							+ " FOR BIT DATA";
				}
				break;
			case DataType.BLOB:
				if (lens.length == 1) {
					typeName = typeName + "BLOB(" + String.valueOf(lens[0])
							+ ")";
				} else {
					typeName = typeName + "BLOB(" + String.valueOf(1) + ")";
				}
				break;
			case DataType.CHAR:
				if (lens.length == 1) {
					typeName = typeName + "CHAR(" + String.valueOf(lens[0])
							+ ")";
				} else {
					typeName = typeName + "CHAR(" + String.valueOf(1) + ")";
				}
				break;
			case DataType.CLOB:
				if (lens.length == 1) {
					typeName = typeName + "CLOB(" + String.valueOf(lens[0])
							+ ")";
				} else {
					typeName = typeName + "CLOB(" + String.valueOf(1) + ")";
				}
				break;
			// DATE columns are created as TIMESTAMP, matching the TIMESTAMP JDBC code returned by
			// getSqlType.
			case DataType.DATE:
				typeName = typeName + "TIMESTAMP";
				break;
			case DataType.DECIMAL:
				if (lens.length == 2) {
					typeName = typeName + "DEC(" + String.valueOf(lens[0])
							+ "," + String.valueOf(lens[1]) + ")";
				} else {
					typeName = typeName + "DEC(" + String.valueOf(5) + ","
							+ String.valueOf(0) + ")";
				}
				break;
			case DataType.DOUBLEPRECISION:
				typeName = typeName + "DOUBLE";
				break;
			case DataType.FLOAT:
				if (lens.length == 1) {
					typeName = typeName + "FLOAT(" + String.valueOf(lens[0])
							+ ")";
				} else {
					// With no single length, FLOAT defaults to a precision of 53.
					typeName = typeName + "FLOAT(" + String.valueOf(53) + ")";
				}
				break;
			case DataType.INTEGER:
				typeName = typeName + "INTEGER";
				break;
			case DataType.LONGVARCHARFORBITDATA:
				typeName = typeName + "LONG VARCHAR FOR BIT DATA";
				break;
			case DataType.LONGVARCHAR:
				typeName = typeName + "LONG VARCHAR";
				break;
			case DataType.NUMERIC:
				if (lens.length == 2) {
					typeName = typeName + "NUMERIC(" + String.valueOf(lens[0])
							+ "," + String.valueOf(lens[1]) + ")";
				} else {
					typeName = typeName + "NUMERIC(" + String.valueOf(5) + ","
							+ String.valueOf(0) + ")";
				}
				break;
			case DataType.REAL:
				typeName = typeName + "DOUBLE";
				break;
			case DataType.SMALLINT:
				typeName = typeName + "SMALLINT";
				break;
			case DataType.TIME:
				typeName = typeName + "TIME";
				break;
			case DataType.TIMESTAMP:
				typeName = typeName + "TIMESTAMP";
				break;
			// The VARCHAR code produces LONG VARCHAR, which takes no length.
			case DataType.VARCHAR:
				typeName = typeName + "LONG VARCHAR";
				break;
			// Object and object-list columns are stored as a BIGINT value.
			case DataType.OBJECT:
				typeName = typeName + "BIGINT";
				break;
			case DataType.OBJECTLIST:
				typeName = typeName + "BIGINT";
				break;
			}
			return typeName;
		}

	}

	/**
	 * Add order fixes the column order in CREATE TABLE and the placeholder order after the two id
	 * columns in INSERT and UPDATE.
	 */
	private ArrayList<Column> columns = new ArrayList<Column>();

	int version;

	public TableStructure(String table, int version) {
		this.table = table;
		this.version = version;
	}

	/**
	 * Dots in className become underscores, e.g. "a.b.C" becomes "a_b_C"; a non-null className
	 * marks an object column for hasObjectColumns and getObjectColumns. Duplicate names are not
	 * rejected, and name lookups find the first.
	 */
	public void add(String name, short type, String className, int modifier,
			int... lens) {
		Column c = new Column(name, type, className == null ? null : className
				.replace('.', '_'), modifier, lens);
		columns.add(c);
	}

	/**
	 * Case-sensitive; returns columns.size() when no name matches, so isValidData and
	 * getClassName(String) throw IndexOutOfBoundsException for an unknown name.
	 */
	int getPosition(String name) {
		int i;
		for (i = 0; i < columns.size(); i++) {
			if (columns.get(i).name.equals(name)) {
				break;
			}
		}
		return i;
	}

	String getCreateStatement(String schema) {
		StringBuffer sb = new StringBuffer(200);
		sb.append("CREATE TABLE ");
		if (schema != null) {
			sb.append(schema + table);
		} else {
			sb.append(table);
		}
		// The two id columns always come first, so INSERT values must start with them.
		sb.append(" (object_id BIGINT NOT NULL, parent_id BIGINT NOT NULL");

		for (int i = 0; i < columns.size(); i++) {
			sb.append(',');
			sb.append(columns.get(i).subStatement);
		}

		String pkString = checkPrimaryKey();
		// An empty result means no column carries a primary-key modifier.
		if (pkString.equals("")) {
			sb.append(')');
		} else {
			sb.append(',');
			sb.append(pkString);
			sb.append(')');
		}
		return sb.toString();
	}

	/**
	 * Columns with modifier 4 or 6 form one composite key in add order; columns a (4) and b (6)
	 * give " PRIMARY KEY(a,b)".
	 */
	private String checkPrimaryKey() {
		ArrayList<String> primaryKey = new ArrayList<String>();
		String pkString = "";
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).modifier == 4
					|| columns.get(i).modifier == 6) {
				primaryKey.add(columns.get(i).name);
			}
		}
		if (primaryKey.size() > 0) {
			pkString = " PRIMARY KEY(";
			for (int i = 0; i < primaryKey.size(); i++) {
				pkString = pkString + primaryKey.get(i);
				if (i < primaryKey.size() - 1) {
					pkString = pkString + ",";
				}
			}
			pkString = pkString + ")";
			return pkString;
		}
		return pkString;
	}

	public String[] getColumns() {
		String[] clms = new String[columns.size()];

		for (int i = 0; i < clms.length; i++) {
			clms[i] = columns.get(i).name;
		}

		return clms;
	}

	/**
	 * Matches the value's exact wrapper class to the column type, so a Long for a BIGINT column
	 * gives false. A null value gives false except for BLOB and CLOB, where value.getClass()
	 * throws NullPointerException. An unmatched type code gives false.
	 */
	public boolean isValidData(String columnName, Object value) {
		boolean check = false;
		switch (columns.get(getPosition(columnName)).type) {
		case DataType.BIGINT:
			if (value instanceof Integer) {
				check = true;
			}
			break;

		case DataType.CHARFORBITDATA:
			if (value instanceof String) {
				check = true;
			}
			break;

		case DataType.CHARACTERS:
			if (value instanceof String) {
				check = true;
			}
			break;

		case DataType.BLOB:

			if ((value instanceof Byte) || (value.getClass().isArray())
					|| (value instanceof InputStream)) {
				check = true;
			}

			break;

		case DataType.CHAR:

			if (value instanceof Character) {
				check = true;
			}

			break;

		case DataType.CLOB:

			if ((value instanceof Character) || (value.getClass().isArray())
					|| (value instanceof InputStream)) {
				check = true;
			}

			break;

		case DataType.DATE:
			if (value instanceof Date) {
				check = true;
			}
			break;

		case DataType.DECIMAL:

			if (value instanceof Long) {
				check = true;
			}
			break;

		case DataType.DOUBLEPRECISION:
			if (value instanceof Double) {
				check = true;
			}
			break;

		case DataType.FLOAT:
			if (value instanceof Float) {
				check = true;
			}
			break;

		case DataType.INTEGER:
			if (value instanceof Integer) {
				check = true;
			}
			break;

		case DataType.LONGVARCHARFORBITDATA:

			if (value instanceof String) {
				check = true;
			}
			break;

		case DataType.LONGVARCHAR:

			if (value instanceof String) {
				check = true;
			}
			break;

		case DataType.NUMERIC:
			if (value instanceof Long) {
				check = true;
			}
			break;

		case DataType.REAL:
			if (value instanceof Double) {
				check = true;
			}
			break;

		case DataType.SMALLINT:
			if (value instanceof Short) {
				check = true;
			}
			break;

		case DataType.TIME:
			if (value instanceof Time) {
				check = true;
			}
			break;

		case DataType.TIMESTAMP:
			if (value instanceof Timestamp) {
				check = true;
			}
			break;

		case DataType.VARCHAR:

			if (value instanceof String) {
				check = true;
			}

			break;
		case DataType.OBJECT:

			if (value instanceof Integer) {
				check = true;
			}

			break;

		case DataType.OBJECTLIST:
			if (value instanceof Integer) {
				check = true;
			}

			break;

		}
		return check;
	}

	/**
	 * Case-sensitive; returns the first match's code, or 0 when no column has that name.
	 */
	public short getType(String columnName) {
		for (Column cl : columns) {
			if (cl.name.equals(columnName)) {
				return cl.type;
			}
		}
		return 0;
	}

	/**
	 * Unlike getType, the loop does not stop, so with duplicate names the last match's modifier is
	 * returned; 0 when none matches.
	 */
	public int getColumnModifier(String columnName) {
		int mod = 0;
		for (Column cl : columns) {
			if (cl.name.equals(columnName)) {
				mod = cl.modifier;
			}
		}
		return mod;
	}

	/**
	 * Case-insensitive, first match; returns 0 when the name is unknown or the type code has no
	 * case.
	 */
	public int getSqlType(String columnName) {
		int type = 0;

		Column[] c = new Column[columns.size()];

		boolean found = false;

		int i;
		for (i = 0; i < columns.size(); i++) {
			c[i] = columns.get(i);
			if (c[i].name.equalsIgnoreCase(columnName)) {
				found = true;
				break;
			}
		}

		if (found) {
			switch (columns.get(i).type) {

			case DataType.BIGINT:
				type = java.sql.Types.BIGINT;
				break;

			case DataType.CHARFORBITDATA:
				type = java.sql.Types.VARCHAR;
				break;

			case DataType.CHARACTERS:
				type = java.sql.Types.VARCHAR;
				break;

			case DataType.BLOB:
				type = java.sql.Types.BLOB;
				break;

			case DataType.CHAR:
				type = java.sql.Types.CHAR;
				break;

			case DataType.CLOB:
				type = java.sql.Types.CLOB;
				break;

			case DataType.DATE:
				// Reported as TIMESTAMP because the column is created as TIMESTAMP.
				type = java.sql.Types.TIMESTAMP;
				break;

			case DataType.DECIMAL:

				type = java.sql.Types.DECIMAL;
				break;

			case DataType.DOUBLEPRECISION:
				type = java.sql.Types.DOUBLE;
				break;

			case DataType.FLOAT:
				type = java.sql.Types.FLOAT;
				break;

			case DataType.INTEGER:
				type = java.sql.Types.INTEGER;
				break;

			case DataType.LONGVARCHARFORBITDATA:
				type = java.sql.Types.LONGVARBINARY;
				break;

			case DataType.LONGVARCHAR:
				type = java.sql.Types.LONGVARCHAR;
				break;

			case DataType.NUMERIC:
				type = java.sql.Types.NUMERIC;
				break;

			case DataType.REAL:
				type = java.sql.Types.REAL;
				break;

			case DataType.SMALLINT:
				type = java.sql.Types.SMALLINT;
				break;

			case DataType.TIME:
				type = java.sql.Types.TIME;
				break;

			case DataType.TIMESTAMP:
				type = java.sql.Types.TIMESTAMP;
				break;

			case DataType.VARCHAR:
				type = java.sql.Types.VARCHAR;
				break;

			case DataType.OBJECT:
				type = java.sql.Types.BIGINT;
				break;

			case DataType.OBJECTLIST:
				type = java.sql.Types.BIGINT;
				break;

			}
		}
		return type;
	}

	/**
	 * Each column adds "name=?, "; deleteCharAt(len - 2) removes the last comma and keeps its
	 * space before WHERE. Columns a and b give "UPDATE T SET a=?, b=? WHERE parent_id=? AND
	 * object_id=?".
	 */
	public String getUpdateStatement(String schema) {
		StringBuffer sb = new StringBuffer();
		sb.append("UPDATE ");
		if (schema != null) {
			sb.append(schema + table);
		} else {
			sb.append(table);
		}
		sb.append(" SET ");

		for (Iterator<Column> iter = columns.iterator(); iter.hasNext();) {
			Column element = iter.next();
			sb.append(element.name);
			sb.append("=?, ");
		}
		int len = sb.length();
		sb.deleteCharAt(len - 2);
		// parent_id is bound before object_id here, the reverse of the SELECT statement.
		sb.append("WHERE parent_id=? AND object_id=?");

		return sb.toString();
	}

	public String getInsertStatement(String schema) {
		StringBuffer sb = new StringBuffer();

		sb.append("INSERT INTO ");
		if (schema != null) {
			sb.append(schema + table);
		} else {
			sb.append(table);
		}
		sb.append(" VALUES(");

		// Two extra placeholders cover object_id and parent_id; with no column list, values bind
		// by position in CREATE TABLE order.
		int len = columns.size() + 2;

		for (int x = 0; x < len; x++) {
			sb.append("?,");
		}

		len = sb.length();
		// Replaces the trailing comma, so three columns give "VALUES(?,?,?,?,?)".
		sb.replace(len - 1, len, ")");

		return sb.toString();
	}

	public String getQueryStatement(String schema) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM ");
		if (schema != null) {
			sb.append(schema + table);
		} else {
			sb.append(table);
		}
		// object_id is bound before parent_id, unlike the UPDATE statement.
		sb.append(" WHERE object_id=? AND parent_id=?");

		return sb.toString();
	}

	/**
	 * Goes through getPosition, so an unknown name throws rather than returning null.
	 */
	public String getClassName(String colomn) {
		return columns.get(getPosition(colomn)).className;
	}

	/**
	 * The index counts only added columns; object_id and parent_id are not included.
	 */
	public String getClassName(int colomnIndex) {
		return columns.get(colomnIndex).className;
	}

	public boolean hasObjectColumns() {
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).className != null) {
				return true;
			}
		}
		return false;
	}

	public String[] getObjectColumns() {
		ArrayList<String> objcol = new ArrayList<String>();
		for (int i = 0; i < columns.size(); i++) {
			if (columns.get(i).className != null) {
				objcol.add(columns.get(i).name);
			}
		}
		return objcol.toArray(new String[0]);
	}

	/**
	 * Case-insensitive, first match. Returns the column's own lens array, an empty one when no
	 * lengths were given, or null when no name matches.
	 */
	public int[] getColumnSize(String columnName) {
		Column[] c = new Column[columns.size()];
		boolean found = false;
		int i;
		for (i = 0; i < columns.size(); i++) {
			c[i] = columns.get(i);
			if (c[i].name.equalsIgnoreCase(columnName)) {
				found = true;
				break;
			}
		}
		if (found) {
			return c[i].lens;
		} else {
			return null;
		}
	}

}
