/*
 * Builds address book tools for a workspace and reports the fixed descriptor values of the
 * "AddressBookTool" template. A new tool is made either from a name and description or from
 * metadata, and an empty one is made for loading. Every constructor call passes this manager along
 * with the space. The name and description are looked up once, when the class is initialized.
 * removeTool hands the member to the tool itself.
 */
package com.norbero.collaber.workspace.addressbook.internal;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolMetaData;

/**
 * Factory for address books, contributed to com.norbero.collaber.workspace.itool under the
 * "AddressBookTool" template ID; a workspace may hold several.
 */
public class AddressBookToolManager implements IToolManager {

	private static final String templateId = "AddressBookTool";
	/**
	 * Resolved once at class initialization through Messages, so a missing bundle entry gives the
	 * key between '!' marks instead of throwing.
	 */
	private static final String defaultName = Messages
			.getString("AddressBookToolManager.DefaultName");
	private static final String desc = Messages
			.getString("AddressBookToolManager.Description");
	private static final String version = "0.0.1";
	private static final String author = "Sample Software Company";

	@Override
	public ICollaberTool createTool(String name, String description,
			ICollaberWorkSpace space) {
		return new AddressBookTool(name, description, space, this);
	}

	@Override
	public ICollaberTool createTool(IToolMetaData metaData,
			ICollaberWorkSpace space) {
		return new AddressBookTool(metaData, space, this);
	}

	@Override
	public ICollaberTool loadTool(ICollaberWorkSpace space) {
		// Unlike the two createTool forms, only the space and this manager are passed, with no
		// name, description or metadata.
		return new AddressBookTool(space, this);
	}

	@Override
	public String getToolClass() {
		// The fully qualified class name of AddressBookTool.
		return AddressBookTool.class.getName();
	}

	@Override
	public void removeTool(ITool tool, IMember member) {
		((AddressBookTool) tool).removeTool(member);
	}

	@Override
	public boolean isSingleton() {
		// False, so a workspace may hold more than one address book.
		return false;
	}

	@Override
	public String getID() {
		return templateId;
	}

	@Override
	public String getName() {
		return defaultName;
	}

	@Override
	public String getDescription() {
		return desc;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String getAuthor() {
		return author;
	}
}
