package com.norbero.collaber.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.internal.core.CollaberIdentity;
import com.norbero.collaber.ui.IdentityStatusComposite;
import com.norbero.collaber.ui.actions.StatusChangeAction;
import com.norbero.collaber.ui.internal.CollaberUI;
import com.norbero.collaber.ui.internal.IIdentityStatusManager;
import com.norbero.collaber.ui.views.ContactsView;

/**
 * The status picked in the launch pad (status line picker, the contacts view's status composite and the custom
 * status dialog) reaches the other program, and the other's status shows in the contacts view.
 */
@Tag("osgi")
class PresenceTest {
	/**
	 * Shared by all tests in the class and set once, before any of them runs.
	 */
	static IIdentity me, peer;

	@BeforeAll
	static void peerKnowsMe() throws Exception {
		me = Pad.me();
		// Pad.peer also waits until both sides are on line.
		peer = Pad.peer();
	}

	/** The status line shows the relay connection, and the speeds the network reports each second (sent as upload). */
	@Test
	void statusLineShowsRelayAndTraffic() throws Exception {
		CLabel relay = label("Connected to the relay server"), upload = label("Upload speed"), download = label("Download speed");
		assertNotNull(relay, "relay indicator");
		// the network's report of one second, 200 KB received and 50 KB sent, until no other report overtakes it
		Pad.waitFor(() -> {
			((CollaberIdentity) me).setSpeed(204800, 51200);
			// 204800 is 200 × 1024 and 51200 is 50 × 1024; the labels show them as "200 Kb/s" and
			// "50.0 Kb/s".
			return Ui.sync(() -> upload.getText() + "|" + download.getText()).equals("50.0 Kb/s|200 Kb/s");
		}, () -> Ui.sync(() -> upload.getText() + "|" + download.getText()));
	}

	static CLabel label(String tip) {
		// Null when no label has this tool tip.
		return Ui.sync(() -> Ui.find(window().getShell(), CLabel.class).stream()
				.filter(l -> tip.equals(l.getToolTipText())).findFirst().orElse(null));
	}

	/** The status line's picker (StatusChangeAction): Busy, then a custom busy text, then Available. */
	@Test
	void statusLinePickerReachesTheOther() throws Exception {
		Button picker = Ui.sync(() -> {
			for (Button b : Ui.find(window().getShell(), Button.class)) {
				// The picker is the button whose data is an action item holding a
				// StatusChangeAction.
				if (b.getData() instanceof ActionContributionItem i && i.getAction() instanceof StatusChangeAction) {
					return b;
				}
			}
			return null;
		});
		assertNotNull(picker, "status picker in the status line");
		pick(picker, "Busy", true);
		// A busy status goes out as "Busy_" plus its text, so "Busy" becomes "Busy_Busy".
		seenByPeer("Busy_Busy");
		assertEquals(Ui.USER + " - Busy", text(picker));

		pick(picker, "Custom Message...", true);
		Shell custom = Pad.shell("Custom Status Message");
		Ui.sync(() -> {
			Ui.find(custom, Text.class).get(0).setText("At lunch");
			// Ui.click toggles this check box, so it must start unchecked.
			Ui.click(custom, "Show me as busy");
			return Ui.click(custom, "OK");
		});
		seenByPeer("Busy_At lunch");
		// The picker's text is updated after the status itself, so it is waited for separately.
		Pad.waitFor(() -> text(picker).equals(Ui.USER + " - At lunch"), () -> text(picker));
		// the custom text is offered again next time
		pick(picker, "At lunch", true);
		pick(picker, "Available", true);
		seenByPeer("Available");
	}

	/** The contacts view's status composite (arrow menu and custom dialog); the other's status shows in the view. */
	@Test
	void contactsViewStatusAndTheOthersStatus() throws Exception {
		ContactsView view = Ui.sync(() -> (ContactsView) Pad.page().findView(CollaberUI.ID_CONTACTS));
		IdentityStatusComposite status = Ui.sync(() -> Ui.find(view.getViewer().getTree().getParent(), IdentityStatusComposite.class).get(0));
		Label arrow = Ui.sync(() -> {
			java.util.List<Label> labels = Ui.find(status, Label.class);
			// The arrow is taken to be the composite's last Label.
			return labels.get(labels.size() - 1);
		});
		pick(arrow, "Custom Message...", false);
		Shell custom = Pad.shell("Custom Status Message");
		Ui.sync(() -> {
			Ui.find(custom, Text.class).get(0).setText("In a meeting");
			return Ui.click(custom, "OK");
		});
		// With "Show me as busy" left unchecked, the status is the plain text without a prefix.
		seenByPeer("In a meeting");
		pick(arrow, "Available", false);

		// The tree shows the peer two spaces in, as a child line, with "Away" after its
		// decoration.
		peer.setStatusText("Busy_Away");
		String mine = peer.getName();
		Pad.waitFor(() -> Ui.sync(() -> Pad.texts(view.getViewer().getTree().getItems())).contains("  " + mine + "  ......Away"),
				() -> Ui.sync(() -> Pad.texts(view.getViewer().getTree().getItems())));
		// Reset so the other tests see the peer as available.
		peer.setStatusText("Available");
	}

	/** The picker's label drops the busy prefix "Busy_" of the status it starts with. */
	@Test
	void pickerLabelOfBusyStatus() throws Exception {
		String before = me.getStatusText();
		me.setStatusText("Busy_Busy");
		try {
			// The manager's lists are empty, so the label depends only on the identity's status.
			String text = Ui.sync(() -> new StatusChangeAction(window(), new IIdentityStatusManager() {
				public String[] getAvailableStatusList() {
					return new String[0];
				}

				public String[] getBusyStatusList() {
					return new String[0];
				}

				public void addAvailableStatusList(String s) {
				}

				public void addBusyStatusList(String s) {
				}

				public void clearCustomStatusList() {
				}
			}).getText());
			assertEquals(Ui.USER + " - Busy", text);
		} finally {
			me.setStatusText(before);
		}
	}

	/** The picker's text, which the status line shows as its tool tip next to the icon. */
	static String text(Button picker) {
		return Ui.sync(() -> ((ActionContributionItem) picker.getData()).getAction().getText());
	}

	static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	static void seenByPeer(String status) throws Exception {
		Pad.waitFor(() -> status.equals(peer.getContact(me.getID()).getStatusText()), () -> peer.getContact(me.getID()).getStatusText());
		// The sender's own identity holds the same text.
		assertEquals(status, me.getStatusText());
	}

	/** Opens the control's status menu as a click does and picks an item; a click on the picker button runs a menu loop of its own. */
	static void pick(org.eclipse.swt.widgets.Control control, String item, boolean button) throws Exception {
		// Runs asynchronously: the picker's Selection runs a menu loop that blocks the UI thread
		// until the menu closes.
		Ui.async(() -> control.notifyListeners(button ? SWT.Selection : SWT.MouseDown, new Event()));
		AtomicReference<MenuItem> found = new AtomicReference<>();
		Pad.waitFor(() -> Ui.sync(() -> {
			Menu m = control.getMenu();
			if (m != null && !m.isDisposed()) {
				// Item text must match exactly.
				Arrays.stream(m.getItems()).filter(i -> i.getText().equals(item)).findFirst().ifPresent(found::set);
			}
			return found.get() != null;
		}), () -> Ui.sync(() -> control.getMenu() == null || control.getMenu().isDisposed() ? "no menu"
				: Arrays.toString(Arrays.stream(control.getMenu().getItems()).map(MenuItem::getText).toArray())));
		Ui.async(() -> {
			Menu m = found.get().getParent();
			// The menu is hidden before the item is selected, which ends the menu loop started by
			// the click.
			m.setVisible(false);
			found.get().notifyListeners(SWT.Selection, new Event());
		});
	}
}
