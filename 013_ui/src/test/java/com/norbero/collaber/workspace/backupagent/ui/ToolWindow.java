package com.norbero.collaber.workspace.backupagent.ui;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;

/** Makes a workspace as the New Workspace wizard does and opens a tool as the Open action does. */
final class ToolWindow {
	private ToolWindow() {
	}

	static IWorkSpace newSpace(IIdentity id, String name) {
		return (IWorkSpace) id.createSpace(CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"), name, "");
	}

	static ICollaberUIAdapter adapter(Object o) {
		return Platform.getAdapterManager().getAdapter(o, ICollaberUIAdapter.class);
	}

	/** Opens the tool through its UI adapter from the program's window and returns its editor. */
	static IEditorPart openTool(ITool tool) {
		return Ui.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
			adapter(tool).open(page.getActivePart(), tool);
			return page.getActiveEditor();
		});
	}

	static void close(IEditorPart editor) {
		Ui.sync(() -> editor.getSite().getPage().closeEditor(editor, false));
	}
}
