/*
 * Serializable record pairing a label with a change type, meant to be one of the three
 * PUBLIC_LABEL codes. Its fields are package-private and have no getters.
 */
package com.norbero.collaber.workspace.picture.internal;

import java.io.Serializable;

public class PictureLableAddRemoveEvent implements Serializable {
	
	String label;
	short type;
	private static final long serialVersionUID = 1L;
	
	public static final short PUBLIC_LABEL_ADDED = 1;
	public static final short PUBLIC_LABEL_REMOVED = 2;
	public static final short PUBLIC_LABEL_MODIFIED = 3;
	
	public PictureLableAddRemoveEvent(String label, short type){
		this.label = label;
		this.type = type;
	}

}
