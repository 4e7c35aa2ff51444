/*
 * Checks that a workspace shared by two signed-in accounts carries changes between them: tools
 * added, renamed and deleted, roles added, roles changed, members removed and spaces deleted. Most
 * tests build the pair with SharedSpace.create, act on one side's space, then call await with a
 * label and a condition that reads the other side. Each test ends in a finally block that logs
 * both accounts off whatever the outcome. The tool helper looks tools up by name, so the two sides
 * can be compared without sharing objects.
 */
package com.norbero.collaber.workspace.tests;

import static com.norbero.collaber.workspace.tests.SharedSpace.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ext.ICollaberSpace;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolListener;
import com.norbero.collaber.workspace.IWorkSpace;

/** Workspaces shared between two accounts on the relay stand-in, through the calls the program's dialogs make. */
@Tag("osgi")
class SharingTest {

	/**
	 * Returns the first tool whose name matches exactly, or null; tests use the null result both
	 * to wait for a tool's arrival and for its removal.
	 */
	static ITool tool(IWorkSpace space, String name) {
		for (ITool t : space.getTools()) {
			if (t.getName().equals(name)) {
				return t;
			}
		}
		return null;
	}

	@Test
	void invitedContactJoinsAndChangesReachEachOther() throws Exception {
		SharedSpace s = SharedSpace.create("wsnet");
		try {
			assertEquals(2, s.spaceB.getMemberCount());
			assertEquals(s.spaceA.getName(), s.spaceB.getName());
			// A copy-on-write list lets the listener add while the test thread reads its size
			// inside await.
			List<ITool> added = new CopyOnWriteArrayList<>(); // as b's start page learns of it
			s.spaceB.addToolListener(new IToolListener() {
				public void toolAdded(ITool tool, IContact by) {
					added.add(tool);
				}

				public void toolRemoved(ITool tool, IContact by) {
				}

				public void toolModified(ITool tool, IContact by, String property) {
				}
			});
			ITool notes = s.spaceA.createTool(s.spaceA.getToolTemplate("NotepadTool"), "Notes");
			await("tool at b", () -> added.size() == 1);
			// The tool that reached b is matched to a's by ID, not by object identity.
			assertEquals(notes.getID(), added.get(0).getID());
			tool(s.spaceB, "Notes").setName("Minutes"); // a participant may rename a tool
			await("rename at a", () -> notes.getName().equals("Minutes"));
			s.spaceB.createTool(s.spaceB.getToolTemplate("NotepadTool"), "Ideas");
			await("b's tool at a", () -> tool(s.spaceA, "Ideas") != null);
		} finally {
			s.logoff();
		}
	}

	@Test
	void invitationFileJoinsAndLeavingDropsTheMember() throws Exception {
		IIdentity a = SharedSpace.signIn("wscsia"), b = SharedSpace.signIn("wscsib");
		try {
			IWorkSpace space = (IWorkSpace) a.createSpace(
					com.norbero.collaber.CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"), "csi space", "by file");
			File csi = new File(Files.createTempDirectory("csi").toFile(), "join.csi");
			assertTrue(space.createInvitationFile(csi.getPath(), ISpace.Participent, false));
			// A one-element array lets the lambda below assign the ID, since a captured local must
			// be effectively final.
			String[] id = new String[1];
			b.addSpaceInvitationListener(sim -> id[0] = sim.getInvitationId());
			assertTrue(b.openInvitationFromFile(csi.getPath()));
			// id[0] holds whatever ID the listener received while the file was opened; join uses
			// it to bring b into a's space.
			IWorkSpace copy = SharedSpace.join(b, id[0], space);
			assertEquals(2, copy.getMemberCount());
			b.removeSpaceFromSystem(copy); // delete from this system: a keeps the space, without b
			await("b gone at a", () -> space.getMemberCount() == 1);
		} finally {
			com.norbero.collaber.CollaberPlugin.getCollaber().logoff(a.getAccount());
			com.norbero.collaber.CollaberPlugin.getCollaber().logoff(b.getAccount());
		}
	}

	@Test
	void aManagersNewRoleReachesTheOtherMemberAndAParticipantsDoesNot() throws Exception {
		SharedSpace s = SharedSpace.create("wsroleadd");
		try {
			// as the Add Role dialog of the space's Roles page does
			ICollaberSpace a = (ICollaberSpace) s.spaceA, b = (ICollaberSpace) s.spaceB;
			a.addRole(a.getRole(ISpace.Guest), a.getRole(ISpace.Guest), "Editor", "edits", "Editor");
			await("a's role at b", () -> s.spaceB.getRole("Editor") != null);
			b.addRole(b.getRole(ISpace.Guest), b.getRole(ISpace.Guest), "Reviewer", "reviews", "Reviewer");
			s.spaceB.createTool(s.spaceB.getToolTemplate("NotepadTool"), "After");
			await("b's tool at a", () -> tool(s.spaceA, "After") != null);
			// b's later tool reaching a shows that b's earlier messages have been handled, so a
			// missing Reviewer role at this point means a did not take it.
			assertNull(s.spaceA.getRole("Reviewer"));
		} finally {
			s.logoff();
		}
	}

	@Test
	void managerChangesRoleRemovesMemberAndDeletesFromNetwork() throws Exception {
		SharedSpace s = SharedSpace.create("wsrole");
		try {
			ITool notes = s.spaceA.createTool(s.spaceA.getToolTemplate("NotepadTool"), "Notes");
			await("tool at b", () -> tool(s.spaceB, "Notes") != null);
			// as the change role dialog does: b becomes a manager, so b may delete tools
			assertTrue(s.spaceA.getMember(s.b.getID()).addRole(s.spaceA.getRole(ISpace.Manager)));
			assertTrue(s.spaceA.getMember(s.b.getID()).deleteRole(s.spaceA.getRole(ISpace.Participent)));
			// The role change is made at a, so b must see the new permission before its own
			// deleteTool is tried.
			await("b is a manager at b", () -> s.spaceB.getPermission("PERMISSION_DELETE_TOOL").check(s.spaceB.getIdentityMember()));
			s.spaceB.deleteTool(tool(s.spaceB, "Notes"));
			await("tool gone at a", () -> tool(s.spaceA, "Notes") == null);

			s.spaceA.deleteMember(s.spaceA.getMember(s.b.getID()));
			// a's own count drops at once, without waiting; only b's side needs await.
			assertEquals(1, s.spaceA.getMemberCount());
			await("space gone at b", () -> s.b.getSpace(s.spaceA.getID()) == null);

			IWorkSpace other = (IWorkSpace) s.a.createSpace(s.spaceA.getTemplate(), "wsrole other", "to delete");
			IWorkSpace otherB = SharedSpace.join(s.b, other.inviteContact(s.a.getContact(s.b.getID()), ISpace.Participent, null), other);
			// Unlike removeSpaceFromSystem above, this removes the space for every member: a's
			// copy is gone at once and b's follows.
			s.a.removeSpaceFromNetwork(other);
			assertEquals(null, s.a.getSpace(other.getID()));
			await("deleted from network at b", () -> s.b.getSpace(otherB.getID()) == null);
		} finally {
			s.logoff();
		}
	}
}
