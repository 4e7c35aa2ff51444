/*
 * Supplies Eclipse adapters that give date and tag filter elements their UI behaviour. One shared
 * adapter instance per element kind is built up front and reused for every request, and
 * registerAdapters wires the factory into the platform.
 */
package com.norbero.collaber.workspace.toolfilter;

import com.norbero.collaber.ui.ICollaberUIAdapter;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.model.IWorkbenchAdapter2;

public class ToolFilterAdapterFactory implements IAdapterFactory {

	private TagElementUIAdapter tagElementUIAdapter;
	private DateElementUIAdapter dateElementUIAdapter;

	public ToolFilterAdapterFactory() {
		tagElementUIAdapter = new TagElementUIAdapter();
		dateElementUIAdapter = new DateElementUIAdapter();
	}

	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// All three adapter interfaces resolve to the same object per kind, so a DateElement asked
		// for either IWorkbenchAdapter or ICollaberUIAdapter gets the same dateElementUIAdapter.
		if (adapterType == ICollaberUIAdapter.class
				|| adapterType == IWorkbenchAdapter.class
				|| adapterType == IWorkbenchAdapter2.class) {
			if (adaptableObject instanceof DateElement) {
				return dateElementUIAdapter;
			} else {
				// Any object that is not a DateElement falls through to the tag adapter;
				// registerAdapters binds the factory to TagElement for this case.
				return tagElementUIAdapter;
			}
		}
		return null;
	}

	@Override
	public Class[] getAdapterList() {
		return new Class[] { ICollaberUIAdapter.class, IWorkbenchAdapter.class,
				IWorkbenchAdapter2.class };
	}

	/**
	 * Must run before elements are adapted; one factory serves both element classes, so they share
	 * its two adapter instances.
	 */
	public static void registerAdapters() {
		ToolFilterAdapterFactory toolFilterAdapterFactory = new ToolFilterAdapterFactory();
		IAdapterManager adapterManager = Platform.getAdapterManager();
		adapterManager.registerAdapters(toolFilterAdapterFactory,
				DateElement.class);
		adapterManager.registerAdapters(toolFilterAdapterFactory,
				TagElement.class);
	}
}
