/*
 * Runs two tests in the OSGi environment with the launch pad's default identity and a fresh
 * workspace. The first creates a restore point through the editor's dialog and checks the table
 * row. It checks that the editor can be restored by its factory and that the point survives a
 * reload with its name and creator. It then deletes the point through its UI adapter. The second
 * checks the modify-tool permission on a new tool and on its reloaded copy.
 */
package com.norbero.collaber.workspace.backupagent.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.backupagent.IBackupTool;
import com.norbero.collaber.workspace.backupagent.IRestorePoint;
import com.norbero.collaber.workspace.ui.tests.ToolTests;

/** The backup agent from the program's start: its editor, its restore points and who may rename it. */
@Tag("osgi")
class BackupAgentTest {

	@Test
	void restorePointCreatedInTheEditorIsListedKeptAndDeleted() throws Exception {
		IIdentity id = Ui.launchPad().getDefaultIdentity();
		IWorkSpace space = ToolWindow.newSpace(id, "Backup space");
		IBackupTool tool = (IBackupTool) space.createTool(space.getToolTemplate(IBackupTool.TEMPLATE), "Backups");
		IEditorPart editor = ToolTests.open(tool);
		assertTrue(editor instanceof BackupAgentEditor, String.valueOf(editor));

		// The click opens a modal dialog that blocks the UI thread until it closes, so it runs
		// asynchronously while the test thread waits for the dialog's shell.
		Ui.async(() -> Ui.click(editor.getSite().getShell(), "Create Restore Point"));
		Shell dialog = Ui.waitForShell("Create Restore Point");
		Ui.sync(() -> {
			Ui.find(dialog, Text.class).get(0).setText("Before import");
			return Ui.click(dialog, "OK");
		});
		// SWT widgets may only be read on the UI thread, so the table is fetched inside Ui.sync.
		Table table = Ui.sync(() -> ((TableViewer) ((BackupAgentEditor) editor).getSelectionProvider()).getTable());
		// The row may not be there right after OK returns, so the test polls instead of checking
		// once.
		Ui.waitUntil(() -> Ui.sync(() -> table.getItemCount() == 1));
		Ui.sync(() -> {
			assertEquals("Before import", table.getItem(0).getText(0));
			// The second column is only checked to be filled, since the test does not fix its
			// text.
			assertFalse(table.getItem(0).getText(1).isEmpty());
			assertEquals(id.getContact().getAlaise(), table.getItem(0).getText(2));
			return null;
		});
		ToolTests.restoredByFactory(tool, editor); // after a restart the editor comes back through its element factory
		ToolTests.close(editor);

		// The remaining checks run on the reloaded tool, and the delete is checked again on a
		// further reload.
		IBackupTool kept = ToolTests.reloaded(tool);
		IRestorePoint point = kept.getRestorePoints()[0];
		assertEquals(1, kept.getRestorePoints().length);
		assertEquals("Before import", point.getName());
		assertEquals(id.getContact().getID(), point.getCreator().getID());
		// Delete in the editor: the action asks to confirm, then deletes through the point's adapter
		assertTrue(ToolWindow.adapter(point).canDelete(point));
		ToolWindow.adapter(point).delete(null, point);
		assertEquals(0, kept.getRestorePoints().length);
		assertEquals(0, ToolTests.reloaded(kept).getRestorePoints().length);
	}

	@Test
	void onlyManagersMayRenameTheTool() throws Exception {
		IIdentity id = Ui.launchPad().getDefaultIdentity();
		IWorkSpace space = ToolWindow.newSpace(id, "Backup rename space");
		ITool tool = space.createTool(space.getToolTemplate(IBackupTool.TEMPLATE), "Backups");
		// The same checks run on the tool as created and on its reloaded copy, so a permission
		// lost or duplicated on reload fails.
		for (ITool each : new ITool[] { tool, ToolTests.reloaded(tool) }) {
			// Counting exactly one catches the permission being registered twice.
			assertEquals(1, Arrays.stream(each.getPermissions())
					.filter(p -> p.getName().equals(ITool.PERMISSION_MODIFY_TOOL)).count());
			assertTrue(each.getPermission(ITool.PERMISSION_MODIFY_TOOL).check("ISpace.Manager"));
			assertFalse(each.getPermission(ITool.PERMISSION_MODIFY_TOOL).check("ISpace.Participant"));
		}
	}
}
