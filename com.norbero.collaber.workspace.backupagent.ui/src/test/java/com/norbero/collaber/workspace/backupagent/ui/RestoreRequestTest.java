/*
 * Runs one test with two identities: the default one and a second signed-in account that creates
 * the workspace and invites the first as Manager. The backup tool is shared, so each side holds
 * its own copy. A point is made on the joining side and awaited at the creator. The joiner then
 * selects it in the editor and sends a restore request through the Restore Workspace dialog. The
 * test waits for a message in the creator's inbox with the expected subject, sender and text. The
 * second account is logged off in finally, even when an assertion fails.
 */
package com.norbero.collaber.workspace.backupagent.ui;

import static com.norbero.collaber.workspace.tests.SharedSpace.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.backupagent.IBackupTool;
import com.norbero.collaber.workspace.backupagent.IRestorePoint;
import com.norbero.collaber.workspace.tests.SharedSpace;
import com.norbero.collaber.workspace.ui.tests.ToolTests;

/** A manager of a shared workspace asks the backup agent's creator, from the editor, to restore a point. */
@Tag("osgi")
class RestoreRequestTest {

	@Test
	void restoreRequestArrivesAtTheCreatorAsAMessage() throws Exception {
		IIdentity me = Ui.launchPad().getDefaultIdentity();
		IIdentity creator = SharedSpace.signIn("bkcreator");
		try {
			SharedSpace.introduce(creator, me);
			IWorkSpace space = (IWorkSpace) creator.createSpace(
					CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"), "Restore space", "");
			IWorkSpace mine = SharedSpace.join(me,
					space.inviteContact(creator.getContact(me.getID()), ISpace.Manager, null), space);
			ToolTests.Shared<IBackupTool> tools = ToolTests.sharedTool(space, mine, IBackupTool.TEMPLATE, "Backups");
			IBackupTool tool = tools.a(), here = tools.b(); // here: once the tool is stored here
			IRestorePoint point = here.createRestorePoint("Before import", new Date());
			here.addRestorePoint(point);
			// The point reaches the creator's copy through the shared space, so the test waits
			// instead of checking at once.
			await("point at the creator", () -> tool.getRestorePoints().length == 1);

			IEditorPart editor = ToolTests.open(here);
			// The Restore Workspace action works on the point selected in the editor, so the
			// selection is set on the UI thread before the click.
			Ui.sync(() -> {
				((BackupAgentEditor) editor).getSelectionProvider().setSelection(new StructuredSelection(point));
				return null;
			});
			Ui.async(() -> Ui.click(editor.getSite().getShell(), "Restore Workspace"));
			Shell dialog = Ui.waitForShell("Restore Workspace");
			Ui.sync(() -> {
				Ui.find(dialog, StyledText.class).get(0).setText("Please restore: the import went wrong.");
				return Ui.click(dialog, "Restore");
			});
			// Built from the creator's space and tool ids and the point id, so the test expects
			// these ids to be the same on both members.
			String subject = "RESTORE," + space.getID() + "," + tool.getID() + "," + point.getID();
			await("request at the creator", () -> Arrays.stream(creator.getMessageHistoryManager().getInboxMessage())
					.anyMatch(m -> subject.equals(m.getSubject())));
			// await only yields whether a match exists, so the message is looked up again to check
			// its sender and content.
			IMessage got = Arrays.stream(creator.getMessageHistoryManager().getInboxMessage())
					.filter(m -> subject.equals(m.getSubject())).findFirst().get();
			assertEquals(me.getID(), got.getFrom().getID());
			assertEquals("Please restore: the import went wrong.", got.getMessageContent());
			ToolTests.close(editor);
		} finally {
			// Runs in finally so the second account does not stay signed in when an assertion
			// fails.
			CollaberPlugin.getCollaber().logoff(creator.getAccount());
		}
	}
}
