/*
 * Serializable message carried on the member-activity quick key: a type code from the constants
 * below, plus a workspace ID and a tool ID where the event needs them.
 */
package com.norbero.collaber.workspace.activity;

import java.io.Serializable;

public class ActivityData implements Serializable {

	int type;
	String space;
	String tool;

	public static final int GET_STATUS = 0;

	public static final int WORKSPACE_OPENED = 1;
	public static final int WORKSPACE_CLOSED = 2;

	public static final int ACTIVE_TOOL = 3;
	public static final int TOOL_CLOSED = 4;

	public ActivityData(int type, String space, String tool) {
		this.type = type;
		this.space = space;
		this.tool = tool;

	}

	/**
	 * Shorter constructors leave tool, or both IDs, null, as GET_STATUS needs neither and
	 * workspace events need only space.
	 */
	public ActivityData(int type, String space) {
		this.type = type;
		this.space = space;
	}

	public ActivityData(int type) {
		this.type = type;
	}

}
