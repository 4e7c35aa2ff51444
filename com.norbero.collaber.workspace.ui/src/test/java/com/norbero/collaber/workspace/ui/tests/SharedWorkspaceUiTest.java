/*
 * Exercises the workspace UI while two other members share one workspace over the relay. Setup
 * runs once: it signs in two accounts, introduces both to the launch pad's default identity,
 * creates a workspace with a Notes tool and has both members join as participants. All tests share
 * that workspace and those identities, and the two accounts are logged off at the end. The other
 * members' programs are played by quick messages sent from their identities: the follow protocol
 * of Navigate Together, member activity events, and a tool created on a member's copy of the
 * workspace.
 */
package com.norbero.collaber.workspace.ui.tests;

import static com.norbero.collaber.workspace.tests.SharedSpace.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.internal.CollaberUI;
import com.norbero.collaber.ui.views.SpaceView;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.activity.ActivityData;
import com.norbero.collaber.workspace.tests.SharedSpace;
import com.norbero.collaber.workspace.ui.StartPageEditor;
import com.norbero.collaber.workspace.ui.StartPageEditorInput;
import com.norbero.collaber.workspace.ui.actions.NavigateTogetherAction;
import com.norbero.collaber.workspace.ui.actions.NavigateTogetherData;

/** The signed-in program shares a workspace with two members on the relay, a and b, who act from their side. */
@Tag("osgi")
class SharedWorkspaceUiTest {
	/**
	 * Quick-message key of the follow protocol; the controllers subscribe under it and also send
	 * their replies under it.
	 */
	static final String FOLLOW = "com.norbero.collaber.workspace.FOLLOW_MEMBER";
	static IIdentity me, a, b;
	static IWorkSpace ws;
	static ITool notes;

	@BeforeAll
	static void shareWithTwoMembers() throws Exception {
		me = ToolTests.launchPad().getDefaultIdentity();
		a = SharedSpace.signIn("uinava");
		b = SharedSpace.signIn("uinavb");
		SharedSpace.introduce(me, a);
		SharedSpace.introduce(me, b);
		ws = (IWorkSpace) me.createSpace(CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"), "Together ws", "");
		notes = ws.createTool(ws.getToolTemplate("NotepadTool"), "Notes");
		// Each member joins with the invitation id that the workspace issues for its contact, in
		// the participant role.
		SharedSpace.join(a, ws.inviteContact(me.getContact(a.getID()), ISpace.Participent, null), ws);
		SharedSpace.join(b, ws.inviteContact(me.getContact(b.getID()), ISpace.Participent, null), ws);
	}

	@AfterAll
	static void logoff() {
		CollaberPlugin.getCollaber().logoff(a.getAccount());
		CollaberPlugin.getCollaber().logoff(b.getAccount());
	}

	@Test
	void followingBAfterALeavesAAndReplaysB() throws Exception {
		// a and b have taken control: they answer the follower's request as their programs do
		List<Integer> toA = new CopyOnWriteArrayList<>(), toB = new CopyOnWriteArrayList<>();
		// Each controller logs every message type it receives and answers REQUEST_CONTROLLERS with
		// NOTIFY_CONTROLLER, which is what puts it in the follow dialog's list.
		controller(a, toA);
		controller(b, toB);
		IWorkbenchPage page = ToolTests.startPage(ws).getSite().getPage();
		NavigateTogetherAction navigate = new NavigateTogetherAction();
		Ui.sync(() -> {
			// The action asks for controllers once it is initialized; the wait below confirms that
			// both members got the request.
			navigate.init(page.getWorkbenchWindow());
			return null;
		});
		await("both controllers asked", () -> toA.contains(NavigateTogetherData.REQUEST_CONTROLLERS)
				&& toB.contains(NavigateTogetherData.REQUEST_CONTROLLERS));
		follow(navigate, "uinava");
		await("a followed", () -> toA.contains(NavigateTogetherData.JOIN_LISTENER));
		follow(navigate, "uinavb");
		await("b followed", () -> toB.contains(NavigateTogetherData.JOIN_LISTENER));
		// Following b must also make the action leave a, which then receives EXIT_LISTENER.
		await("a left", () -> toA.contains(NavigateTogetherData.EXIT_LISTENER));

		// b opens the notes: so does the follower
		NavigateTogetherData opened = new NavigateTogetherData(NavigateTogetherData.PART_OPENED, ws.getID());
		opened.toolID = notes.getID();
		// b reports opening Notes straight to the follower, whose page must then open the tool's
		// editor.
		b.getQuickManager().sendQuick(b.getContact(me.getID()), FOLLOW, opened);
		IEditorInput input = (IEditorInput) notes.getAdapter(ICollaberEditorInput.class);
		Ui.waitUntil(() -> Ui.sync(() -> page.findEditor(input) != null));
	}

	@Test
	void memberActivityShowsOnTheWorkspaceAndTool() throws Exception {
		// The Notes tool is looked up by id in this program's workspace, and its decorated label
		// is what gets checked.
		ITool toolHere = ws.getTool(notes.getID());
		// what b's program sends when b opens the workspace's window, then the tool
		b.getQuickManager().sendQuick(b.getContact(me.getID()), "com.norbero.collaber.workspace.MEMBER_ACTIVITY",
				new ActivityData(ActivityData.WORKSPACE_OPENED, ws.getID()));
		b.getQuickManager().sendQuick(b.getContact(me.getID()), "com.norbero.collaber.workspace.MEMBER_ACTIVITY",
				new ActivityData(ActivityData.ACTIVE_TOOL, ws.getID(), notes.getID()));
		// The tool's decorated label must end in (1), with b the one member active on it.
		Ui.waitUntil(() -> decorated(toolHere).endsWith("(1)"));
		// the launch pad's space list shows how many members are in the workspace (this program too, once open)
		SpaceView spaces = Ui.sync(() -> (SpaceView) ToolTests.launchPadWindow().getActivePage()
				.findView(CollaberUI.ID_SPACE_VIEW));
		// Either (1) or (2) at the end of the label is accepted, depending on whether this
		// program's own open has counted yet.
		Ui.waitUntil(() -> Ui.sync(() -> spaces.getTreeViewer().testFindItem(ws) instanceof TreeItem item
				&& item.getText().matches(".*\\([12]\\)")));
	}

	@Test
	void contactInvitedFromTheStartPageJoins() throws Exception {
		// A new workspace from the same template, so a is not yet a member of it.
		IWorkSpace team = (IWorkSpace) me.createSpace(ws.getTemplate(), "Invite ws", "");
		StartPageEditor start = ToolTests.startPage(team);
		String[] invitation = new String[1];
		a.addSpaceInvitationListener(sim -> invitation[0] = sim.getInvitationId());
		// The "invite" link opens the Invite to Space dialog, which the next line waits for.
		Ui.async(() -> start.linkActivated(new HyperlinkEvent(ToolTests.launchPadWindow().getShell(), "invite", "", 0)));
		Shell d = Ui.waitForShell("Invite to Space");
		Ui.sync(() -> {
			List<Combo> combos = Ui.find(d, Combo.class); // to, workspace, role
			pick(combos.get(0), me.getContact(a.getID()).getAlaise());
			pick(combos.get(2), team.getRole(ISpace.Participent).getDisplayName());
			return WorkspaceUiTest.press(d, "Invite");
		});
		await("invitation at a", () -> invitation[0] != null);
		// Two members after the join: this program's identity and a.
		assertEquals(2, SharedSpace.join(a, invitation[0], team).getMemberCount());
	}

	@Test
	void filterViewShowsTheToolsAMemberCreated() throws Exception {
		IWorkSpace atB = (IWorkSpace) b.getSpace(ws.getID());
		atB.createTool(atB.getToolTemplate("NotepadTool"), "B's notes");
		// b's tool must reach this program's copy of the workspace as its second tool.
		await("b's tool here", () -> ws.getToolCount() == 2 && ws.getTools()[1].getName().equals("B's notes"));
		IWorkbenchPage page = ToolTests.startPage(ws).getSite().getPage();
		StartPageEditor start = Ui.sync(() -> {
			StartPageEditor editor = (StartPageEditor) page.findEditor(new StartPageEditorInput(ws));
			page.activate(editor);
			IViewPart filter = page.showView("com.norbero.collaber.ui.views.EditorContentFilterView");
			// Selecting b's member entry in the filter view narrows the start page to the tools b
			// created.
			filter.getSite().getSelectionProvider().setSelection(new StructuredSelection(ws.getMember(b.getID())));
			return editor;
		});
		assertEquals(List.of("B's notes"), Ui.sync(() -> {
			List<String> shown = new ArrayList<>();
			for (TableItem item : ((TableViewer) start.getSelectionProvider()).getTable().getItems()) {
				shown.add(item.getText());
			}
			return shown;
		}));
	}

	static void pick(Combo combo, String item) {
		// A programmatic select fires no event, so Selection is sent by hand to reach the dialog's
		// listeners. indexOf gives -1 for an absent item, and select ignores that index.
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	static String decorated(Object element) {
		// Decorating the plain text "x" shows only what the decorators add to it.
		return Ui.sync(() -> PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator().decorateText("x", element));
	}

	static void controller(IIdentity member, List<Integer> got) {
		member.getQuickManager().subscribe(FOLLOW, (key, sender, data) -> {
			NavigateTogetherData d = (NavigateTogetherData) data;
			got.add(d.type);
			if (d.type == NavigateTogetherData.REQUEST_CONTROLLERS) {
				// The reply goes back to the sender under the same key and names the same
				// workspace.
				member.getQuickManager().sendQuick(sender, FOLLOW,
						new NavigateTogetherData(NavigateTogetherData.NOTIFY_CONTROLLER, d.workspaceID));
			}
		});
	}

	/** Navigate Together, Follow member: the named member, OK. */
	static void follow(NavigateTogetherAction navigate, String member) throws Exception {
		// The whole open, pick and OK sequence is retried, because the member's NOTIFY_CONTROLLER
		// may arrive after the dialog has opened.
		Ui.waitUntil(() -> {
			Ui.async(() -> navigate.run(new Action() {
			}));
			try {
				Shell d = Ui.waitForShell("Navigate Together");
				return Ui.sync(() -> {
					Combo members = Ui.find(d, Combo.class).get(0);
					if (members.indexOf(member) < 0) { // its announcement has not come yet
						return !Ui.click(d, "Cancel");
					}
					members.select(members.indexOf(member));
					for (Button r : Ui.find(d, Button.class)) {
						// Every radio button is cleared before "Follow member:" is clicked.
						if ((r.getStyle() & SWT.RADIO) != 0) {
							r.setSelection(false);
						}
					}
					Ui.click(d, "Follow member:");
					return Ui.click(d, "OK");
				});
			} catch (InterruptedException e) {
				// An interrupt while waiting for the dialog is rethrown as an unchecked exception.
				throw new IllegalStateException(e);
			}
		});
	}
}
