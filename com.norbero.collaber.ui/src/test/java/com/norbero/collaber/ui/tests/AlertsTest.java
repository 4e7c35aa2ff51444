package com.norbero.collaber.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioSystem;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAlertListener;
import com.norbero.collaber.core.IAlertManager;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMessage;
import com.norbero.collaber.ui.CollaberUIPlugin;

/**
 * The alert pop-up: a message from the other program shows as a link (MessageArrivedAlert); a click opens it. A
 * contact's status change shows too, with its sound; the Alerts preference page decides which alerts show.
 */
@Tag("osgi")
class AlertsTest {

	/**
	 * The peer sends me a message; clicking its alert must open View Message, which is then closed
	 * so later tests do not find it.
	 */
	@Test
	void messageAlertOpensTheMessage() throws Exception {
		IIdentity me = Pad.me(), peer = Pad.peer();
		IMessage msg = peer.createMessage(new IContact[] { peer.getContact(me.getID()) });
		msg.setMessage("<p>See the alert</p>");
		peer.sendMessage(msg);
		Pad.clickAlert(t -> t.equals("New message from " + peer.getName()));
		Shell view = Pad.shell("View Message");
		Ui.sync(() -> {
			view.close();
			return null;
		});
	}

	/** The other program's new status pops up as "<contact> is <status>"; the sound the pop-up plays is in the bundle. */
	@Test
	void contactStatusAlertPopsUpWithSound() throws Exception {
		assertTrue(statusAlertShows("Busy_Tea break"), "status alert among " + links());
		URL sound = FileLocator.find(CollaberUIPlugin.getDefault().getBundle(), new Path("alerts/got_a_message.wav"), null);
		assertNotNull(sound, "the alert sound");
		assertNotNull(AudioSystem.getAudioFileFormat(sound));
		// Resets the peer's status so later tests start from Available.
		Pad.peer().setStatusText("Available");
	}

	/**
	 * Options, Preferences, Alerts: the minimum level (status alerts are Low), each alert type (found under its
	 * category) and "Show alerts" decide which alerts pop up.
	 */
	@Test
	void alertsPageDecidesWhichAlertsShow() throws Exception {
		PreferencesTest.apply("Alerts", d -> PreferencesTest.choose(d, "Medium priority alerts and above"));
		// Every call uses a new status, so each one is a real change and its link text differs
		// from earlier ones.
		assertFalse(statusAlertShows("Busy_Below medium"), "a Low alert under Medium and above");
		PreferencesTest.apply("Alerts", d -> PreferencesTest.choose(d, "Low priority alerts and above"));
		assertTrue(statusAlertShows("Busy_At low"), "a Low alert under Low and above, among " + links());
		PreferencesTest.apply("Alerts", d -> {
			PreferencesTest.choose(d, "Contacts");
			// Column 1 is the category; with Contacts chosen, only the two contact alert types are
			// listed.
			assertEquals(List.of("Contacts", "Contacts"), Arrays.stream(table(d).getItems()).map(i -> i.getText(1)).toList());
			status(d, "A contact changed status", "Disabled");
		});
		assertFalse(statusAlertShows("Busy_Type off"), "a disabled alert type");
		PreferencesTest.apply("Alerts", d -> {
			status(d, "A contact changed status", "Enabled");
			// "Show alerts" is a toggle: this click turns alerts off, and the click below turns
			// them back on.
			Ui.click(d, "Show alerts");
		});
		assertFalse(statusAlertShows("Busy_Alerts off"), "alerts switched off");
		PreferencesTest.apply("Alerts", d -> {
			Ui.click(d, "Show alerts");
			// Sets the level back to All alerts and the category back to All, so tests that run
			// after this one still see status alerts.
			PreferencesTest.choose(d, "All alerts");
			PreferencesTest.choose(d, "All");
		});
		assertTrue(statusAlertShows("Busy_All again"), "alerts back on, among " + links());
		Pad.peer().setStatusText("Available");
	}

	/**
	 * The other program sets this status; tells whether its alert shows in the pop-up once the program has handled
	 * the alert (a probe subscribed after the pop-up hears it after the pop-up, whose update then runs before ours).
	 */
	static boolean statusAlertShows(String status) throws Exception {
		IIdentity peer = Pad.peer();
		// Clears earlier links first, so a link left from an earlier call cannot make this one
		// pass.
		Pad.clearAlerts();
		String topic = "com.norbero.collaber.collabercontact.statuschanged";
		List<Object> heard = new CopyOnWriteArrayList<>();
		IAlertListener probe = a -> heard.add(a.getData());
		IAlertManager manager = CollaberPlugin.getCollaber().getAlertManager();
		// Subscribed only after the pop-up, so the probe hears the alert once the pop-up has
		// handled it.
		manager.subscribe(topic, null, probe);
		try {
			peer.setStatusText(status);
			Pad.waitFor(() -> heard.contains(status), () -> heard);
		} finally {
			// Unsubscribed in finally, so a timed-out wait does not leave the probe listening.
			manager.unsubscribe(topic, probe);
		}
		// The text after the first '_' is what the link shows: "Busy_Tea break" gives "<name> is
		// Tea break". Without '_', indexOf gives -1 and the whole status is used.
		String text = peer.getName() + " is " + status.substring(status.indexOf('_') + 1);
		// Every shell is searched because the pop-up is a shell of its own; only visible links
		// count.
		return Ui.sync(() -> Arrays.stream(Display.getCurrent().getShells()).flatMap(s -> Ui.find(s, ImageHyperlink.class).stream())
				.anyMatch(l -> l.isVisible() && text.equals(l.getText())));
	}

	/** The texts of the pop-up's visible links. */
	static List<String> links() {
		return Ui.sync(() -> Arrays.stream(Display.getCurrent().getShells()).flatMap(s -> Ui.find(s, ImageHyperlink.class).stream())
				.filter(ImageHyperlink::isVisible).map(ImageHyperlink::getText).toList());
	}

	static Table table(Shell dialog) {
		return Ui.find(dialog, Table.class).get(0);
	}

	/** Sets an alert type's status in the page's table as a user does: click its Status cell, pick in the combo. */
	static void status(Shell dialog, String alert, String status) {
		Table table = table(dialog);
		// Fails if no row has that alert in column 0.
		TableItem row = Arrays.stream(table.getItems()).filter(i -> alert.equals(i.getText(0))).findFirst().orElseThrow();
		table.setSelection(row);
		// Column 3 is the Status column.
		Rectangle cell = row.getBounds(3);
		Event click = new Event();
		click.button = 1;
		// Aims 2 pixels inside the cell's left edge at mid-height, so the click lands in column 3
		// of that row.
		click.x = cell.x + 2;
		click.y = cell.y + cell.height / 2;
		table.notifyListeners(SWT.MouseDown, click);
		CCombo editor = Ui.find(table, CCombo.class).get(0);
		editor.select(editor.indexOf(status));
		// Selection and then DefaultSelection, as a pick followed by Enter, make the editor write
		// the value back, which the row must then show.
		editor.notifyListeners(SWT.Selection, new Event());
		editor.notifyListeners(SWT.DefaultSelection, new Event());
		assertEquals(status, row.getText(3));
	}
}
