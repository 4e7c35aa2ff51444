package com.norbero.collaber.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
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
		AtomicInteger closes = new AtomicInteger();
		IWorkbenchListener veto = new IWorkbenchListener() {
			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				closes.incrementAndGet();
				return false;
			}

			public void postShutdown(IWorkbench workbench) {
			}
		};
		Field trayMenu = CollaberApplication.getSystemTray().getClass().getDeclaredField("menu");
		trayMenu.setAccessible(true);
		Ui.sync(() -> {
			IWorkbench workbench = PlatformUI.getWorkbench();
			workbench.addWorkbenchListener(veto);
			try {
				Menu bar = workbench.getWorkbenchWindows()[0].getShell().getMenuBar();
				Ui.choose(Ui.choose(bar, "File"), "Exit");
				assertEquals(1, closes.get(), "File > Exit");
				Ui.choose((Menu) trayMenu.get(CollaberApplication.getSystemTray()), "Exit");
				assertEquals(2, closes.get(), "tray menu Exit");
			} finally {
				workbench.removeWorkbenchListener(veto);
			}
			return null;
		});
		assertEquals(true, PlatformUI.isWorkbenchRunning());
	}
}
