/*
 * Exposes a file tool to Rhino scripts as class FileTool, adding to ToolElement a getFile function
 * and read-only fileCount and root properties, each delegating to the tool.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.workspace.file.IFile;
import com.norbero.collaber.workspace.file.IFileTool;
import com.norbero.collaber.workspace.ui.script.ToolElement;

import org.mozilla.javascript.ScriptableObject;

public class FileToolElement extends ToolElement {

	private static final long serialVersionUID = 1L;
	private IFileTool tool;

	public String getClassName() {
		return "FileTool";
	}

	public FileToolElement(IFileTool tool) {
		super(tool);
		this.tool = tool;
		
		String[] functions = new String[] {"getFile" };
		defineFunctionProperties(functions, FileToolElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		// Rhino resolves fileCount to getFileCount and root to getRoot.
		defineProperty("fileCount", FileToolElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("root", FileToolElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
	}

	public IFile getFile(String path) {
		// Returns the bare IFile, not a CollaberFileElement wrapper.
		return tool.getFile(path);
	}
	
	public int getFileCount() {
		// Counts the entries returned by the tool's getFiles.
		return tool.getFiles().length;
	}
	
	public IFile getRoot() {
		return tool.getRoot();
	}
}
