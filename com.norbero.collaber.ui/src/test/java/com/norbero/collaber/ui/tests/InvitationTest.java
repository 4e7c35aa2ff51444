/*
 * Drives the invitation flow through the launch pad's own widgets while the peer identity, a
 * core-only account from Pad, does the inviting through the core interfaces. The first test
 * subscribes to invitation-reply alerts, declines one invitation from the history dialog, accepts
 * another from its alert, and stores the joined space in the static field joined. The second test
 * reads joined, so the @Order values must keep that sequence. Every wait goes through Pad.waitFor,
 * which polls every 100 ms for up to 20 s and reports the given state on time-out.
 */
package com.norbero.collaber.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAlertListener;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMember;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.core.ISpaceInvitationMessageReply;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.internal.CollaberApplication;
import com.norbero.collaber.ui.internal.CollaberUI;
import com.norbero.collaber.ui.internal.SystemTray;
import com.norbero.collaber.ui.views.MembersView;
import com.norbero.collaber.ui.views.SpaceView;

/**
 * The other program invites the launch pad's account into its spaces: one invitation is declined from the message
 * history, the other accepted from its alert, and the joined space shows in the space view; a member link of it
 * opens the space's window with the member selected.
 */
@Tag("osgi")
@TestMethodOrder(OrderAnnotation.class)
class InvitationTest {
	static IIdentity me, peer;
	static ISpace joined;

	/**
	 * Pad.me signs in through the launch pad on first use, and Pad.peer then creates the peer and
	 * waits until each side sees the other as not Offline.
	 */
	@BeforeAll
	static void peerKnowsMe() throws Exception {
		me = Pad.me();
		peer = Pad.peer();
	}

	@Test
	@Order(1)
	void declineFromHistoryAndAcceptFromAlert() throws Exception {
		// A thread-safe list, because the alert may be added from another thread while Pad.waitFor
		// reads the list on the test thread.
		List<String> replies = new CopyOnWriteArrayList<>();
		// Records only the status text of each reply, so the check below can compare the whole
		// list, as in List.of("Rejected").
		IAlertListener replyAlert = a -> replies.add(((ISpaceInvitationMessageReply) a.getData()).getStatus());
		// Removed again in the finally block, so replies from later tests are not collected into
		// this list.
		CollaberPlugin.getCollaber().getAlertManager().subscribe(IIdentity.ALERT_SPACEINVITATIONREPLY, null, replyAlert);
		try {
			// declined: Messages and History, the invitation's message, Open, Decline
			ISpace first = space("Pad Declined");
			// Invites the launch-pad identity as the peer knows it; the returned id is the key for
			// me.getInvitation.
			String declined = first.inviteContact(peer.getContact(me.getID()), ISpace.Participent, note("Join the budget"));
			// On time-out the report shows the peer's status as seen by the launch pad, the usual
			// reason an invitation has not arrived.
			Pad.waitFor(() -> me.getInvitation(declined) != null, () -> me.getContact(peer.getID()).getStatusText());
			// sysTray is read with get(null), so it is a static field; its private menu field is
			// reached the same way so the tray menu can be driven like a click.
			Field tray = CollaberApplication.class.getDeclaredField("sysTray");
			tray.setAccessible(true);
			Field trayMenu = SystemTray.class.getDeclaredField("menu");
			trayMenu.setAccessible(true);
			Menu menu = (Menu) trayMenu.get(tray.get(null));
			Ui.async(() -> Ui.choose(menu, "Messages and History"));
			Shell history = Pad.shell("Message History");
			IMessage message = me.getInvitation(declined).getMessage();
			Table table = Ui.sync(() -> Ui.find(history, Table.class).get(0));
			// The history table fills after the dialog shows, so the test waits until a row's data
			// is this very message (identity, not equality).
			Pad.waitFor(() -> Ui.sync(() -> Arrays.stream(table.getItems()).anyMatch(i -> i.getData() == message)), () -> Ui.sync(table::getItemCount));
			// Table.setSelection sends no Selection event, so one is sent by hand so the dialog's
			// listeners see the chosen row before Open.
			Ui.sync(() -> {
				table.setSelection(Arrays.stream(table.getItems()).filter(i -> i.getData() == message).findFirst().get());
				table.notifyListeners(SWT.Selection, new Event());
				return null;
			});
			// Started with Ui.async so the test thread is free to wait for the invitation dialog
			// that Open brings up.
			Ui.async(() -> Ui.click(history, "Open"));
			Shell respond = Pad.shell("Space Invitation");
			Ui.sync(() -> Ui.click(respond, "Decline"));
			// List equality also fails on a second reply, so exactly one Rejected reply must
			// arrive, and the invitation must be marked used.
			Pad.waitFor(() -> me.getInvitation(declined).isInvitationUsed() && replies.equals(List.of("Rejected")), replies::toString);
			Ui.sync(() -> {
				history.close();
				return null;
			});

			// accepted: the alert's link, Accept
			Pad.clearAlerts();
			ISpace second = space("Pad Joined");
			// A null note: this invitation carries no message text.
			second.inviteContact(peer.getContact(me.getID()), ISpace.Participent, null);
			Pad.clickAlert(t -> t.startsWith("Invitation to space Pad Joined from"));
			Shell accept = Pad.shell("Space Invitation");
			Ui.sync(() -> Ui.click(accept, "Accept"));
			// two trips through the relay, each up to its 10 s poll: the reply makes a member, the space data follows
			Pad.waitFor(() -> second.getMemberCount() == 2, second::getMemberCount);
			// The member count only proves the peer's side; this waits for the launch pad's own
			// copy of the space.
			Pad.waitFor(() -> me.getSpace(second.getID()) != null);
			SpaceView spaces = Ui.sync(() -> (SpaceView) Pad.page().findView(CollaberUI.ID_SPACE_VIEW));
			// Tree lines carry two-space indentation per level, so they are trimmed before
			// Pad.has, which also accepts a line followed by the status decoration.
			Pad.waitFor(() -> Pad.has(Ui.sync(() -> Pad.texts(spaces.getTreeViewer().getTree().getItems())).stream()
					.map(String::trim).toList(), "Pad Joined"), () -> Ui.sync(() -> Pad.texts(spaces.getTreeViewer().getTree().getItems())));
			// The declined space must never reach the launch-pad identity.
			assertEquals(null, me.getSpace(first.getID()));
			joined = me.getSpace(second.getID());
		} finally {
			CollaberPlugin.getCollaber().getAlertManager().unsubscribe(IIdentity.ALERT_SPACEINVITATIONREPLY, replyAlert);
		}
	}

	/**
	 * Depends on joined from the first test; if that test failed, joined is null and this test
	 * fails at its first line.
	 */
	@Test
	@Order(2)
	void memberLinkOpensTheSpaceWindowWithTheMemberSelected() throws Exception {
		IMember other = joined.getMember(peer.getID());
		// The member's link comes from the UI adapter, and Pad.clickLink passes it to an
		// HTMLViewer as a clicked location.
		String link = Platform.getAdapterManager().getAdapter(other, ICollaberUIAdapter.class).getLink(other);
		Pad.clickLink(link);
		// The window is recognised by its active page's input being the same object as joined;
		// null means no such window opened.
		IWorkbenchWindow window = Ui.sync(() -> Arrays.stream(PlatformUI.getWorkbench().getWorkbenchWindows())
				.filter(w -> w.getActivePage() != null && w.getActivePage().getInput() == joined).findFirst().orElse(null));
		assertTrue(window != null, "the space's window opens");
		try {
			MembersView members = Ui.sync(() -> (MembersView) window.getActivePage().findView("com.norbero.collaber.ui.views.MembersView"));
			// Succeeds only when the first selected element is the same member object that the
			// link was made from.
			Pad.waitFor(() -> Ui.sync(() -> ((IStructuredSelection) members.getViewer().getSelection()).getFirstElement() == other),
					() -> Ui.sync(() -> members.getViewer().getSelection().toString()));
		} finally {
			// Closing the space window brings up a Confirm Close dialog, so the close is started
			// with Ui.async and OK is pressed; being in finally, this runs even when the selection
			// check fails.
			Ui.async(() -> window.close());
			Shell confirm = Ui.waitForShell("Confirm Close");
			Ui.sync(() -> Ui.click(confirm, "OK"));
		}
	}

	/**
	 * Each space is created by the peer, which makes it the owner that invites the launch-pad
	 * identity.
	 */
	private static ISpace space(String name) throws Exception {
		return peer.createSpace(CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"), name, "invitation");
	}

	/**
	 * Addresses the message to the launch-pad identity and wraps the text in a paragraph, e.g.
	 * "<p>Join the budget</p>".
	 */
	private static IMessage note(String text) {
		IMessage m = peer.createMessage(new IContact[] { peer.getContact(me.getID()) });
		m.setMessage("<p>" + text + "</p>");
		return m;
	}
}
