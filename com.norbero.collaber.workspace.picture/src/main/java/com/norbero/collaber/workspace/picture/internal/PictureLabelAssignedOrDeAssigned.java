/*
 * Serializable record of a label being assigned to or removed from a picture, keyed by picture id.
 * The constructor stores type as given, expected to be ASSIGNED (0) or DEASSIGNED (1), without
 * checking it.
 */
package com.norbero.collaber.workspace.picture.internal;

import java.io.Serializable;

public class PictureLabelAssignedOrDeAssigned implements Serializable {

	private static final long serialVersionUID = 1L;

	public final static short ASSIGNED = 0;
	public final static short DEASSIGNED = 1;
	private String pictureId;
	private String label;
	private short type;

	public PictureLabelAssignedOrDeAssigned(CollaberPicture picture,
			String label, short type) {
		this.pictureId = picture.getID();
		this.label = label;
		this.type = type;
	}

	public String getPictureId() {
		return pictureId;
	}

	public String getLabel() {
		return label;
	}

	public short getType() {
		return type;
	}

}
