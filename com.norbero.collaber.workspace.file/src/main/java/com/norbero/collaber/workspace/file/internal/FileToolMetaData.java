package com.norbero.collaber.workspace.file.internal;

import com.norbero.collaber.workspace.ext.AbstractToolMetaData;

/**
 * 
 * The FileToolMetaData class stores the File Tool metadata object.
 * 
 * 
 */
public class FileToolMetaData extends AbstractToolMetaData {

	private static final long serialVersionUID = 1L;

	/**
	 * The file meta info data.
	 */
	public FileInfo[] infoData;

	/**
	 * The File info.
	 */
	public FileInfo root;

	/**
	 * The constructor for this class.
	 * 
	 * @param tool
	 *            The File Tool.
	 */
	public FileToolMetaData(FileTool tool) {
		// loadItems runs before fileList is read so the array is sized from the loaded list.
		super(tool);
		root = new FileInfo((CollaberFile) tool.getRoot());
		tool.loadItems();
		// The array matches fileList at this moment; e.g. three files give three entries in list
		// order.
		infoData = new FileInfo[tool.fileList.size()];
		int index = 0;
		for (CollaberFile file : tool.fileList) {
			FileInfo data = new FileInfo(file);
			infoData[index++] = data;
		}
	}

}
