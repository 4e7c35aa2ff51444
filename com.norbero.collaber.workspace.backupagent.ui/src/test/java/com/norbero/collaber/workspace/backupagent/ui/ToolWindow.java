package com.norbero.collaber.workspace.backupagent.ui;

import org.eclipse.core.runtime.Platform;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.workspace.IWorkSpace;

/** Makes a workspace as the New Workspace wizard does; the UI adapter of what the editor shows. */
final class ToolWindow {
	private ToolWindow() {
	}

	/**
	 * The created space is cast to IWorkSpace, so the "StandardWorkspace" template must produce
	 * one; the third argument is passed empty.
	 */
	static IWorkSpace newSpace(IIdentity id, String name) {
		return (IWorkSpace) id.createSpace(CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"), name, "");
	}

	static ICollaberUIAdapter adapter(Object o) {
		// The adapter manager answers null when no ICollaberUIAdapter is registered for the
		// object's type.
		return Platform.getAdapterManager().getAdapter(o, ICollaberUIAdapter.class);
	}
}
