/*
 * Serializable snapshot of a picture tool: superclass tool data plus one PictureInfoData per
 * listed picture, in list order and including hidden ones.
 */
package com.norbero.collaber.workspace.picture.internal;

import com.norbero.collaber.workspace.ext.AbstractToolMetaData;

public class PictureToolMetaData extends AbstractToolMetaData {

	private static final long serialVersionUID = 1L;
	public PictureInfoData[] infoData;

	public PictureToolMetaData(PictureTool tool) {
		super(tool);
		infoData = new PictureInfoData[tool.pictures.size()];
		for (int i = 0; i < infoData.length; i++) {
			PictureInfoData data = new PictureInfoData(tool.pictures.get(i));
			infoData[i] = data;
		}
	}

}
