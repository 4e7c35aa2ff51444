/*
 * Serializable holder pairing a tool ID with a numeric type and a next payload, all fixed at
 * construction.
 */
package com.norbero.collaber.workspace.calendar.internal;

import com.norbero.collaber.workspace.IToolData;

import java.io.Serializable;

public class CalendarToolData implements IToolData {

	private static final long serialVersionUID = 1L;
	private int type;
	private Serializable next;
	private String toolId;

	/**
	 * The short type is widened to int, so getType returns the same value.
	 */
	public CalendarToolData(Serializable next, short type, String toolId) {
		this.type = type;
		this.next = next;
		this.toolId = toolId;
	}

	public Serializable getNext() {
		return next;
	}

	public String getToolID() {
		return toolId;
	}

	public int getType() {
		return type;
	}
}
