/*
 * Wraps an IFile as a Rhino script object with class name CollaberFile. The constructor registers
 * named methods as script functions and as properties, so scripts reach the file through the
 * getters and operations below, each of which delegates to the wrapped IFile. Permission failures
 * on rename and on content change are printed rather than passed to the script.
 */
package com.norbero.collaber.workspace.file.ui;

import com.norbero.collaber.core.InsufficientPermissionException;
import com.norbero.collaber.workspace.file.IFile;

import java.io.File;

import org.mozilla.javascript.ScriptableObject;

public class CollaberFileElement extends ScriptableObject {

	private static final long serialVersionUID = 1L;
	private IFile _file;

	public boolean getIsFolder() {
		return _file.isFolder();
	}

	public IFile getParent() {
		return _file.getParentFile();
	}

	public String getClassName() {
		return "CollaberFile";
	}

	public IFile getFile() {
		return _file;
	}

	public CollaberFileElement(IFile file) {
		_file = file;

		// Rhino binds each name to the public method of that name on this class; READONLY and
		// PERMANENT keep scripts from replacing or deleting them.
		String[] functions = new String[] { "exportToFile", "addFile",
				"deleteFile", "createFolder", "getFileAt", "setContent" };
		defineFunctionProperties(functions, CollaberFileElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		// Rhino resolves each property to a get method named after it, for example isFolder to
		// getIsFolder, which is why that getter exists beside isFolder.
		defineProperty("fileSize", CollaberFileElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("lastModified", CollaberFileElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("createdDate", CollaberFileElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("lastModifier", CollaberFileElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("creator", CollaberFileElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("parent", CollaberFileElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("path", CollaberFileElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("isFolder", CollaberFileElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		defineProperty("count", CollaberFileElement.class,
				ScriptableObject.READONLY | ScriptableObject.PERMANENT);
		// Only name is writable, routed to setName; the other properties are read-only.
		defineProperty("name", CollaberFileElement.class,
				ScriptableObject.PERMANENT);
	}

	public String getPath() {
		return _file.getPath();
	}

	public IFile getFileAt(int index) {
		// An index outside the child array throws ArrayIndexOutOfBoundsException to the script.
		return _file.getFiles()[index]; 
	}
	
	public boolean isFolder() {
		return _file.isFolder(); 
	}
	
	public int getCount() {
		return _file.getCount();
	}
	
	public long getFileSize() {
		return _file.getFileSize();
	}
	
	public Object getLastModified() {
		return _file.getLastModifiedDate();
	}
	
	public Object getCreatedDate() {
		return _file.getCreatedDate();
	}
	
	public Object getLastModifier() {
		return _file.getLastModifier();
	}
	
	public Object getCreator() {
		return _file.getCreator();
	}

	public void setName(String name) {
		
	    try {
            _file.setName(name);
        } catch (InsufficientPermissionException e) {
             e.printStackTrace();
        } 
	}
	
	public String getName() {
		return _file.getName();
	}
	
	public void exportToFile(String filePath){
		File f = new File(filePath);
		_file.exportToFile(f);
	}
	
	/**
	 * Returns the new child wrapped as a script object, unlike getFileAt and parent, which return
	 * the bare IFile.
	 */
	public Object addFile(String filePath) {
		IFile file=_file.addFile(filePath);
		return new CollaberFileElement(file);
	}
	public void deleteFile(Object obj){
		
		// Accepts either a wrapper or a bare IFile; any other argument fails the cast.
		if(obj instanceof CollaberFileElement)
		{
			IFile file = ((CollaberFileElement)obj).getFile();
			_file.deleteFile(file);
		}
		else 
		{
			_file.deleteFile((IFile)obj);
		}
	}
	
	public Object createFolder(String folder){
		IFile file=_file.createFolder(folder);
		return new CollaberFileElement(file);
	}
	public void setContent(String filePath,String revisionNote){
		File f=new File(filePath);
		// A path that does not exist is ignored without notice.
		if(f.exists()){
			 try {
                _file.setContent(f, revisionNote);
            } catch (InsufficientPermissionException e) {
                 e.printStackTrace();
            }
		}
	}
}
