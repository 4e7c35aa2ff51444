/*
 * Describes the web-links tool type and creates its instances. A new tool comes from a name and
 * description, a rebuilt one from metadata, and an empty one for load to fill from storage. Fixed
 * strings give the ID, version and author, and localized strings give the name and description.
 * Removal is passed on to the tool.
 */
package com.norbero.collaber.workspace.weblinks.internal;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.workspace.ICollaberTool;
import com.norbero.collaber.workspace.ICollaberWorkSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolMetaData;

import org.eclipse.core.runtime.PlatformObject;

public class WebLinksToolManager extends PlatformObject implements
		IToolManager {

	private static final String templateId = "WebLinksTool";
	/**
	 * Localized strings are read once, when the class loads.
	 */
	private static final String defaultName = Messages
			.getString("WebLinksToolManager.DefaultName");
	private static final String desc = Messages
			.getString("WebLinksToolManager.Description");
	private static final String version = "0.0.1";
	private static final String author = "Sample Software Company";

	@Override
	public String getName() {
		return defaultName;
	}

	@Override
	public ICollaberTool createTool(String name, String description,
			ICollaberWorkSpace space) {
		return new WebLinksTool(name, description, space, this);
	}

	@Override
	public ICollaberTool createTool(IToolMetaData irmd, ICollaberWorkSpace space) {

		return new WebLinksTool(irmd, space, this);
	}

	@Override
	public String getDescription() {
		return desc;
	}

	@Override
	public String getAuthor() {
		return author;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public String getToolClass() {
		return WebLinksTool.class.getName();
	}

	@Override
	public String getID() {
		return templateId;
	}

	@Override
	public void removeTool(ITool tool, IMember member) {
		// Any other tool type fails this cast with ClassCastException.
		WebLinksTool weblinkstool = (WebLinksTool) tool;
		weblinkstool.removeTool(member);
	}

	@Override
	public ICollaberTool loadTool(ICollaberWorkSpace space) {
		return new WebLinksTool(space, this);
	}

	@Override
	public boolean isSingleton() {
		// Reports the tool type as not a singleton.
		return false;
	}
}
