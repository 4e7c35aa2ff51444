/*
 * Pairs an extention ID string with a Serializable payload, set once in the constructor and read
 * back through the IExtentionData getters.
 */
package com.norbero.collaber.internal.core.protocol;

import com.norbero.collaber.ext.IExtentionData;

import java.io.Serializable;

public class ExtentionData implements IExtentionData {

	private String extention;
	private Serializable data;

	public ExtentionData(String extention, Serializable data) {
		this.extention = extention;
		this.data = data;
	}

	@Override
	public String getExtentionID() {
		return extention;
	}

	@Override
	public Serializable getData() {
		return data;
	}

}
