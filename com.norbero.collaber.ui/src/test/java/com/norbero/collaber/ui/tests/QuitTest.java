package com.norbero.collaber.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.ui.internal.CollaberApplication;

/**
 * Quit from the launch pad's File menu and from the system tray's menu. The workbench is shared by all tests, so a
 * workbench listener vetoes the shutdown that each quit starts.
 */
@Tag("osgi")
class QuitTest {

	@Test
	void quitFromFileMenuAndTrayClosesTheWorkbench() throws Exception {
		Ui.launchPad();
		// SystemTray's private "menu" field is read by name.
		Field trayMenu = CollaberApplication.getSystemTray().getClass().getDeclaredField("menu");
		trayMenu.setAccessible(true);
		Menu tray = (Menu) trayMenu.get(CollaberApplication.getSystemTray());
		Menu bar = Ui.sync(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell().getMenuBar());
		// Each Exit must start exactly one shutdown. It is vetoed so the shared workbench
		// survives; choose on "File" returns its sub-menu.
		assertEquals(1, Ui.shutdownsVetoed(() -> Ui.choose(Ui.choose(bar, "File"), "Exit")), "File > Exit");
		assertEquals(1, Ui.shutdownsVetoed(() -> Ui.choose(tray, "Exit")), "tray menu Exit");
		// The workbench still runs after both vetoed quits.
		assertEquals(true, PlatformUI.isWorkbenchRunning());
	}
}
