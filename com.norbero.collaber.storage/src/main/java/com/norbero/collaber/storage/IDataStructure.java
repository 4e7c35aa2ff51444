/*
 * Takes column definitions through add. The flag constants are distinct bits, so for example
 * NotNull|PrimaryKey gives 3.
 */
package com.norbero.collaber.storage;

public interface IDataStructure {

	public static final int Null = 0;
	public static final int NotNull = 1;
	public static final int PrimaryKey = 2;
	public static final int UniqueKey = 4;
	public static final int Index = 8;

	void add(String key, short type, String className, int notnull,
			int... length);
}
