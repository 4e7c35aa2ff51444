package com.norbero.collaber.ui.tests;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.IMessage;

/** The alert pop-up: a message from the other program shows as a link (MessageArrivedAlert); a click opens it. */
@Tag("osgi")
class AlertsTest {

	@Test
	void messageAlertOpensTheMessage() throws Exception {
		IIdentity me = Pad.me(), peer = Pad.peer();
		IMessage msg = peer.createMessage(new IContact[] { peer.getContact(me.getID()) });
		msg.setMessage("<p>See the alert</p>");
		peer.sendMessage(msg);
		String text = "New message from " + peer.getName();
		AtomicReference<ImageHyperlink> link = new AtomicReference<>();
		Pad.waitFor(() -> Ui.sync(() -> {
			for (Shell s : Display.getCurrent().getShells()) {
				Ui.find(s, ImageHyperlink.class).stream().filter(l -> text.equals(l.getText())).findFirst().ifPresent(link::set);
			}
			return link.get() != null;
		}), () -> Ui.sync(() -> Arrays.toString(Arrays.stream(Display.getCurrent().getShells())
				.flatMap(s -> Ui.find(s, ImageHyperlink.class).stream()).map(ImageHyperlink::getText).toArray())));
		Ui.async(() -> {
			Event down = new Event();
			down.button = 1;
			link.get().notifyListeners(SWT.MouseDown, down);
			Event up = new Event();
			up.button = 1;
			up.x = 1;
			up.y = 1;
			link.get().notifyListeners(SWT.MouseUp, up);
		});
		Shell view = Pad.shell("View Message");
		Ui.sync(() -> {
			view.close();
			return null;
		});
	}
}
