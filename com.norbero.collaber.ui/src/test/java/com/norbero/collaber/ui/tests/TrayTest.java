/*
 * Reads the system tray's menu through reflection on CollaberApplication's sysTray field and
 * SystemTray's menu field. It fills the menu by faking a show and hide, then compares the cleaned
 * item labels with the expected list that ends in Exit.
 */
package com.norbero.collaber.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.ui.internal.CollaberApplication;
import com.norbero.collaber.ui.internal.SystemTray;

/** The launch pad's tray menu holds what the launch pad gives it, then Quit. */
@Tag("osgi")
class TrayTest {

	@Test
	void trayMenuHoldsTheLaunchPadsItems() throws Exception {
		Pad.me();
		Field tray = CollaberApplication.class.getDeclaredField("sysTray");
		tray.setAccessible(true);
		Field menu = SystemTray.class.getDeclaredField("menu");
		menu.setAccessible(true);
		// sysTray is read with a null receiver, as it is a static field.
		Menu m = (Menu) menu.get(tray.get(null));
		List<String> items = Ui.sync(() -> {
			m.notifyListeners(SWT.Show, new Event()); // the menu manager fills the menu as it shows
			m.notifyListeners(SWT.Hide, new Event());
			// Drops mnemonic ampersands and anything from a tab on, so "E&xit\tCtrl+Q" becomes
			// "Exit".
			return Arrays.stream(m.getItems()).map(MenuItem::getText).map(t -> t.replace("&", "").replaceAll("\t.*", "")).toList();
		});
		assertEquals(List.of("Messages and History", "Open File...", "Preferences...", "Exit"), items);
	}
}
