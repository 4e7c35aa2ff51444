/*
 * Holds one alert's path, level, payload and source under a generated ID, and stamps the presented
 * time when its state is set to 1.
 */
package com.norbero.collaber.internal.core;

import com.norbero.collaber.core.IAlert;
import com.norbero.collaber.utils.SecureUtils;

import java.util.Calendar;
import java.util.Date;

public class CollaberAlert implements IAlert {

	private String path;
	private int level;
	private Object data;
	private String id;
	private Object source;
	private int state;
	private Date date;

	/**
	 * State starts at 0 and the presented time at null until setState(1) is called.
	 */
	public CollaberAlert(String path, int level, Object data, Object source) {
		this.path = path;
		this.level = level;
		this.data = data;
		this.source = source;
		this.id = SecureUtils.createID();
	}

	public String getID() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public Object getData() {
		return data;
	}

	public Object getSource() {
		return source;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		// state 1 records the time the alert was presented
		if (this.state == 1) {
			date = Calendar.getInstance().getTime();
		}
	}

	/**
	 * Null until the first setState(1); each later setState(1) replaces it with the new current
	 * time.
	 */
	public Date getPresentedTime() {
		return date;
	}

	public int getLevel() {
		return level;
	}

}
