/*
 * Describes an alert with an ID, path, payload and source, a state code from NOT_PRESENTED (0) to
 * DELETED (4) and a level.
 */
package com.norbero.collaber.core;

import java.util.Date;

public interface IAlert {

	public int NOT_PRESENTED = 0;
	public int PRESENTED = 1;
	public int ACTION_INPROGRESS = 2;
	public int ACTION_FINISHED = 3;
	public int DELETED = 4;

	/**
	 * The levels rise with urgency, from LOW at 1 to VERYHIGH at 4.
	 */
	public int VERYHIGH = 4;
	public int HIGH = 3;
	public int MEDIUM = 2;
	public int LOW = 1;

	String getID();

	String getPath();

	Object getData();

	Object getSource();

	int getState();

	void setState(int state);

	Date getPresentedTime();

	int getLevel();

}
