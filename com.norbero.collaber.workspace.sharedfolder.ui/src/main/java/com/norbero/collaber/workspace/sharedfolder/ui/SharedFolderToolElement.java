/*
 * Exposes a shared folder tool to scripts under the class name "SharedFolderTool", with a
 * directoryPath property whose getter and setter pass straight through to the wrapped tool.
 */
package com.norbero.collaber.workspace.sharedfolder.ui;

import com.norbero.collaber.workspace.sharedfolder.ISharedFolderTool;
import com.norbero.collaber.workspace.ui.script.ToolElement;

public class SharedFolderToolElement extends ToolElement {
	
	
	private static final long serialVersionUID = 1L;
	
	private ISharedFolderTool sharedFoldertool;

	public SharedFolderToolElement(ISharedFolderTool tool) {
		super(tool);
		this.sharedFoldertool = tool;
		// Registers directoryPath so that scripts reach the accessors below.
		defineProperty("directoryPath", SharedFolderToolElement.class, 4);
	}
	
	@Override
	public String getClassName() {
		return "SharedFolderTool";
	}

	public void setDirectoryPath(String path){
		this.sharedFoldertool.setDirectoryPath(path);
	}
	
	public String getDirectoryPath(){
		return this.sharedFoldertool.getDirectoryPath();
	}
}
