/*
 * Callback for changes in a file tool: entries added, deleted or modified, and changes to
 * properties of the tool itself.
 */
package com.norbero.collaber.workspace.file;

import com.norbero.collaber.core.IContact;

public interface IFileToolListener {

	public void fileAdded(IFile file, IContact memberId);

	public void fileDeleted(IFile file, IContact memberId);

	public void fileModified(IFile file, String property, IContact memberId);

	public void toolModified(IFileTool fileTool, String property);

}
