/*
 * Provides the "Standard Workspace" space template: on construction it collects the tool managers
 * contributed to an extension point and exposes them as tool templates, then creates, loads and
 * tears down WorkSpace instances bound to this manager. The tool list is static, so every instance
 * shares it, and each constructor run appends the contributions again. Removal walks a space's
 * tools and hands each back to the manager that produced its template.
 */
package com.norbero.collaber.workspace.internal;

import com.norbero.collaber.core.IMember;
import com.norbero.collaber.ext.ICollaberIdentity;
import com.norbero.collaber.ext.ICollaberSpace;
import com.norbero.collaber.ext.ISpaceMetaData;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolManager;
import com.norbero.collaber.workspace.IToolTemplate;
import com.norbero.collaber.workspace.IWorkSpaceManager;

import java.security.KeyPair;
import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;

public class WorkSpaceManager extends PlatformObject implements IWorkSpaceManager {

	private static String name = "Standard Workspace";
	/**
	 * Filled only by the constructor; holds IToolManager objects, which are also used as tool
	 * templates.
	 */
	private static ArrayList<IToolTemplate> availabletools = new ArrayList<IToolTemplate>();
	private static String desc;
	public static String templateId = "StandardWorkspace";
	private static String toolid = "com.norbero.collaber.workspace.itool";
	private static String version = "0.0.1";
	
	public WorkSpaceManager() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Extension point whose contributions each name a tool manager class in their "className"
		// attribute.
		IExtensionPoint point = registry.getExtensionPoint(toolid);
		IExtension[] extensions = point.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension
					.getConfigurationElements();
			for (int j = 0; j < elements.length; j++) {
				IConfigurationElement element = elements[j];
				try {
					// A failure to instantiate or cast one contribution is printed and only that
					// element is skipped; the loop continues with the rest.
					IToolManager obj = (IToolManager) element
							.createExecutableExtension("className");
					// Register the tool manager contributed to the tool extension point
					availabletools.add(obj);	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDesctioption() {
		return desc;
	}

	@Override
	public String getID() {
		return templateId;
	}

	@Override
	public IToolTemplate[] getAvailableTools() {
		return availabletools.toArray(new IToolTemplate[0]);
	}

	@Override
	public ICollaberSpace createSpace(ICollaberIdentity identity, String name,
			String description) {
		WorkSpace ws = new WorkSpace(identity, name, description, this);
		return ws;
	}

	/**
	 * Linear search comparing each template's ID with the given name; the first match wins and
	 * null means no template has that ID.
	 */
	@Override
	public IToolTemplate getToolTemplate(String name) {
		for (int i = 0; i < availabletools.size(); i++) {
			IToolTemplate temp = availabletools.get(i);
			if (temp.getID().equals(name)) {
				return temp;
			}
		}
		return null;
	}

	@Override
	public synchronized void removeSpace(ICollaberSpace space, IMember removedBy) {
		ITool[] tools = ((WorkSpace) space).getTools();
		for (ITool tool : tools) {
			IToolManager manager = (IToolManager) tool.getToolTemplate();
			manager.removeTool(tool, removedBy);
		}
	}

	@Override
	public ICollaberSpace loadSpace(ICollaberIdentity identity) {
		ICollaberSpace space = new WorkSpace(identity, this);
		return space;
	}

	@Override
	public String getSpaceClassName() {
		return WorkSpace.class.getName();
	}

	/**
	 * Rebuilds a space from saved metadata, which must be a WorkSpaceMetaData, together with a key
	 * pair and role passed through to WorkSpace.
	 */
	@Override
	public ICollaberSpace createSpace(ICollaberIdentity identity,
			ISpaceMetaData data, KeyPair dhKeyPair, String role) {
		WorkSpace space = new WorkSpace(identity, (WorkSpaceMetaData) data, this, dhKeyPair, role);
		return space;
	}
	
	@Override
	public String toString() {
		return name;
	}

	@Override
	public String getVersion() {
		return version;
	}
}
