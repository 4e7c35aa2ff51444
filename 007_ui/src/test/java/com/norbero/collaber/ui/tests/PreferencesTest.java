package com.norbero.collaber.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.Arrays;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.ui.CollaberUIPlugin;

/** Options, Preferences: the Workbench page keeps "hide to the system tray" in the program's preferences. */
@Tag("osgi")
class PreferencesTest {

	@Test
	void workbenchPageStoresHideToTray() throws Exception {
		Pad.me();
		boolean before = CollaberUIPlugin.getDefault().getPreferenceStore().getBoolean("hide_to_system_tray");
		IAction prefs = Ui.sync(() -> ((ActionContributionItem) ((WorkbenchWindow) PlatformUI.getWorkbench().getWorkbenchWindows()[0])
				.getMenuBarManager().findUsingPath("options/" + ActionFactory.PREFERENCES.getId())).getAction());
		assertNotNull(prefs, "Preferences in the menus");
		Ui.async(prefs::run);
		Shell dialog = Pad.shell("Preferences");
		Ui.sync(() -> {
			Tree tree = Ui.find(dialog, Tree.class).get(0);
			TreeItem page = Arrays.stream(tree.getItems()).filter(i -> i.getText().equals("Workbench")).findFirst().get();
			tree.setSelection(page);
			Event e = new Event();
			e.item = page;
			tree.notifyListeners(SWT.Selection, e);
			Ui.click(dialog, "Hide to the system tray when minimized");
			return Ui.click(dialog, "Apply and Close");
		});
		Pad.waitFor(() -> Ui.sync(dialog::isDisposed));
		assertEquals(!before, CollaberUIPlugin.getDefault().getPreferenceStore().getBoolean("hide_to_system_tray"));
		CollaberUIPlugin.getDefault().getPreferenceStore().setValue("hide_to_system_tray", before);
	}
}
