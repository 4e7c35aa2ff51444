package com.norbero.collaber.workspace.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.core.ISpace;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.IOpenFileProcessor;
import com.norbero.collaber.ui.internal.CollaberUI;
import com.norbero.collaber.ui.internal.StatusLineActionContributionItem;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.ui.views.SpaceView;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolTemplate;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.ui.StartPageEditor;

/** Workspaces made, opened and worked on through the program's wizards, start page and dialogs. */
@Tag("osgi")
class WorkspaceUiTest {

	static final String NEW_WORKSPACE = "com.norbero.collaber.workspace.ui.NewWorkSpaceWizard";

	@Test
	void customThenStandardWorkspaceOpensInItsWindowWithStartPage() throws Exception {
		IIdentity id = ToolTests.launchPad().getDefaultIdentity();
		Shell w = newWorkspaceWizard("Custom ws", "chosen tools", "Custom");
		Ui.sync(() -> {
			press(w, "Next >");
			Table table = Ui.find(w, Table.class).get(0);
			for (TableItem item : table.getItems()) {
				if (((IToolTemplate) item.getData()).getID().equals("NotepadTool")) {
					item.setChecked(true); // as a click on its box
					Event e = new Event();
					e.item = item;
					e.detail = SWT.CHECK;
					table.notifyListeners(SWT.Selection, e);
				}
			}
			return press(w, "Finish");
		});
		assertEquals(List.of("Notepad"), names(space(id, "Custom ws")));

		// a Standard workspace after a Custom one still gets the default tools
		Shell s = newWorkspaceWizard("Standard ws", "default tools", "Standard");
		Ui.sync(() -> press(s, "Finish"));
		IWorkSpace ws = space(id, "Standard ws");
		TreeSet<String> defaults = new TreeSet<>();
		for (IConfigurationElement e : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.norbero.collaber.workspace.defaultSpaceTool")) {
			defaults.add(e.getAttribute("name"));
		}
		assertFalse(defaults.isEmpty());
		assertEquals(defaults, new TreeSet<>(names(ws)));
		for (ITool tool : ws.getTools()) {
			assertNotEquals("default tools", tool.getDescription(), "a tool does not take the workspace's description");
		}

		StartPageEditor page = ToolTests.startPage(ws);
		assertEquals(defaults.size(), Ui.sync(() -> ((TableViewer) page.getSelectionProvider()).getTable().getItemCount()));
	}

	@Test
	void toolsAddedRenamedShownAndDeletedOnTheStartPage() throws Exception {
		IIdentity id = ToolTests.launchPad().getDefaultIdentity();
		IWorkSpace ws = (IWorkSpace) id.createSpace(CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"),
				"Tools ws", "for tools");
		StartPageEditor page = ToolTests.startPage(ws);
		Table table = Ui.sync(() -> ((TableViewer) page.getSelectionProvider()).getTable());

		Ui.async(() -> Ui.click(table.getParent(), "Create Tool"));
		Shell w = Ui.waitForShell("New Tool");
		Ui.sync(() -> {
			List<Text> texts = Ui.find(w, Text.class);
			texts.get(0).setText("Meeting notes");
			texts.get(1).setText("what we agreed");
			assertFalse(button(w, "Finish").isEnabled(), "no tool chosen yet");
			Table tools = Ui.find(w, Table.class).get(0);
			for (int i = 0; i < tools.getItemCount(); i++) {
				if (((IToolTemplate) tools.getItem(i).getData()).getID().equals("NotepadTool")) {
					tools.setSelection(i);
					tools.notifyListeners(SWT.Selection, new Event());
				}
			}
			texts.get(0).setText("Meeting notes"); // choosing the tool proposed its own name
			return press(w, "Finish");
		});
		Ui.waitUntil(() -> Ui.sync(() -> table.getItemCount() == 1));
		ITool tool = ws.getTools()[0];
		assertEquals("Meeting notes", tool.getName());
		assertEquals("what we agreed", tool.getDescription());

		// Rename (F2) on the selected tool
		Ui.sync(() -> {
			page.getSelectionProvider().setSelection(new StructuredSelection(tool));
			return null;
		});
		Ui.async(() -> page.getEditorSite().getActionBars().getGlobalActionHandler(ActionFactory.RENAME.getId()).run());
		Shell r = Ui.waitForShell("Rename Meeting notes");
		Ui.sync(() -> {
			Ui.find(r, Text.class).get(0).setText("Minutes");
			return Ui.click(r, "OK");
		});
		Ui.waitUntil(() -> tool.getName().equals("Minutes"));

		// the tool's properties, then the workspace's (common task link), whose description may be edited
		Ui.async(() -> Ui.click(table.getParent(), "Properties"));
		Shell p = Ui.waitForShell("Properties for Minutes");
		assertEquals("what we agreed", Ui.sync(() -> general(p).getText()));
		Ui.sync(() -> Ui.click(p, "Cancel"));
		Ui.async(() -> page.linkActivated(new HyperlinkEvent(table, "properties", "", 0)));
		Shell q = Ui.waitForShell("Properties for Tools ws");
		Ui.sync(() -> {
			general(q).setText("tools and more");
			return Ui.click(q, "Apply and Close");
		});
		Ui.waitUntil(() -> ws.getDescription().equals("tools and more"));

		// Delete: what the button does once its confirmation is answered Yes
		Ui.sync(() -> {
			((ICollaberUIAdapter) tool.getAdapter(ICollaberUIAdapter.class)).delete(page.getSite(), tool);
			return null;
		});
		Ui.waitUntil(() -> Ui.sync(() -> table.getItemCount() == 0));
		assertEquals(0, ws.getToolCount());
	}

	@Test
	void workspaceDescriptionIsReadOnlyWithoutTheChangePermission() throws Exception {
		IIdentity id = ToolTests.launchPad().getDefaultIdentity();
		IWorkSpace ws = (IWorkSpace) id.createSpace(CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"),
				"Fixed ws", "as it is");
		StartPageEditor page = ToolTests.startPage(ws);
		Table table = Ui.sync(() -> ((TableViewer) page.getSelectionProvider()).getTable());
		Ui.async(() -> page.linkActivated(new HyperlinkEvent(table, "properties", "", 0)));
		Shell p = Ui.waitForShell("Properties for Fixed ws");
		Ui.sync(() -> {
			general(p).setText("changed");
			return null;
		});
		// as the space's permissions page does, while the dialog is open: no role may change the space any more
		assertTrue(ws.getPermission("PERMISSION_CHANGE_SPACE").removeRole(ISpace.Manager));
		IPreferencePage shown = Ui.sync(() -> {
			IPreferencePage last = null; // the General page general() shows
			for (IPreferenceNode node : ((PreferenceDialog) p.getData()).getPreferenceManager()
					.getElements(PreferenceManager.PRE_ORDER)) {
				if (node.getLabelText().equals("General")) {
					last = node.getPage();
				}
			}
			return last;
		});
		Ui.sync(() -> Ui.click((Composite) shown.getControl(), "Apply"));
		assertEquals("You do not have permission to change this workspace.", Ui.sync(shown::getErrorMessage));
		Ui.sync(() -> Ui.click(p, "Apply and Close"));
		assertFalse(Ui.sync(p::isDisposed), "the dialog stays open with the edit it could not save");
		assertEquals("as it is", ws.getDescription());
		Ui.sync(() -> Ui.click(p, "Cancel"));
		Ui.async(() -> page.linkActivated(new HyperlinkEvent(table, "properties", "", 0)));
		Shell q = Ui.waitForShell("Properties for Fixed ws");
		assertFalse(Ui.sync(() -> general(q).getEditable()));
		Ui.sync(() -> Ui.click(q, "Cancel"));
	}

	@Test
	void workspaceWindowsStatusMenuOffersANewCustomStatusAndDropsClearedOnes() throws Exception {
		IIdentity id = ToolTests.launchPad().getDefaultIdentity();
		IWorkSpace ws = (IWorkSpace) id.createSpace(CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"),
				"Status ws", "");
		ToolTests.startPage(ws);
		StatusLineActionContributionItem status = Ui.sync(() -> (StatusLineActionContributionItem) Ui
				.find(ToolTests.window(ws).getShell(), Composite.class).stream()
				.filter(c -> c.getData() instanceof StatusLineActionContributionItem).findFirst().get().getData());
		statusMenu(status, "Custom Message...");
		Shell custom = Ui.waitForShell("Custom Status Message");
		Ui.sync(() -> {
			Ui.find(custom, Text.class).get(0).setText("Reviewing");
			return Ui.click(custom, "OK");
		});
		Ui.waitUntil(() -> statusMenu(status, null).contains("Reviewing"));
		statusMenu(status, "Clear Custom Messages");
		Ui.waitUntil(() -> !statusMenu(status, null).contains("Reviewing"));
		statusMenu(status, "Available");
		Ui.waitUntil(() -> id.getStatusText().equals("Available"));
	}

	/** The items of the status menu that a click on the status shows; picks the one with this text. */
	static List<String> statusMenu(StatusLineActionContributionItem status, String pick) {
		Menu menu = Ui.sync(() -> ToolTests.field(status, "menu"));
		List<String> items = new ArrayList<>();
		Ui.sync(() -> {
			for (MenuItem item : menu.getItems()) {
				items.add(item.getText());
			}
			return null;
		});
		if (pick != null) {
			Ui.async(() -> Arrays.stream(menu.getItems()).filter(i -> i.getText().equals(pick)).findFirst().get()
					.notifyListeners(SWT.Selection, new Event()));
		}
		return items;
	}

	@Test
	void templateAndArchiveRoundTrip() throws Exception {
		IIdentity id = ToolTests.launchPad().getDefaultIdentity();
		IWorkSpace ws = (IWorkSpace) id.createSpace(CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"),
				"Saved ws", "to save");
		ws.createTool(ws.getToolTemplate("NotepadTool"), "Notes").setDescription("kept");
		assertThrows(IOException.class, () -> ws.saveAsArchive("/no/such/dir/x.cst", false, false, false, null));

		// a template in the user's template folder, chosen in the New Workspace wizard
		File cst = new File(System.getProperty("user.home"), "Team template.cst");
		ws.saveAsArchive(cst.getPath(), false, false, false, null);
		Shell w = newWorkspaceWizard("", "from a template", "From template");
		Ui.sync(() -> {
			Combo templates = Ui.find(w, Combo.class).get(0);
			templates.select(templates.indexOf("Team template"));
			templates.notifyListeners(SWT.Selection, new Event());
			assertEquals("Team template", Ui.find(w, Text.class).get(0).getText());
			return press(w, "Finish");
		});
		IWorkSpace fromTemplate = space(id, "Team template");
		assertEquals(List.of("Notes"), names(fromTemplate));
		assertEquals("kept", fromTemplate.getTools()[0].getDescription());

		// the same template, then a password-protected archive, opened through File, Open file
		int before = id.getSpaces().length;
		Ui.sync(() -> {
			processor("*.cst").open(cst.getPath(), id, null);
			return null;
		});
		assertEquals(before + 1, id.getSpaces().length);
		IWorkSpace opened = (IWorkSpace) id.getSpaces()[before];
		assertEquals("Saved ws", opened.getName());
		assertEquals(List.of("Notes"), names(opened));
		File csa = new File(System.getProperty("user.home"), "Saved.csa");
		ws.saveAsArchive(csa.getPath(), true, true, true, "secret-pass1");
		id.removeSpaceFromSystem(ws);
		id.removeSpaceFromSystem(opened);
		Ui.async(() -> processor("*.csa").open(csa.getPath(), id, null));
		Shell pw = Ui.waitForShell("Enter Password");
		Ui.sync(() -> {
			Ui.find(pw, Text.class).get(0).setText("secret-pass1");
			return Ui.click(pw, "OK");
		});
		IWorkSpace restored = space(id, "Saved ws");
		// the launch pad lists it under its name as soon as it is imported
		SpaceView spaces = Ui.sync(() -> (SpaceView) ToolTests.launchPadWindow().getActivePage()
				.findView(CollaberUI.ID_SPACE_VIEW));
		Ui.waitUntil(() -> Ui.sync(() -> spaces.getTreeViewer().testFindItem(restored) instanceof TreeItem item
				&& item.getText().startsWith("Saved ws")));
		assertEquals("to save", restored.getDescription());
		assertEquals(List.of("Notes"), names(restored));
	}

	@Test
	void exitClosesWorkspaceWindowsSoTheWorkbenchSavesTheLaunchPadAlone() throws Exception {
		IIdentity id = ToolTests.launchPad().getDefaultIdentity();
		IWorkSpace ws = (IWorkSpace) id.createSpace(CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"),
				"Exit ws", "open at exit");
		ToolTests.startPage(ws);
		Menu bar = Ui.sync(() -> ToolTests.launchPadWindow().getShell().getMenuBar());
		assertEquals(1, Ui.shutdownsVetoed(() -> Ui.choose(Ui.choose(bar, "File"), "Exit")));
		// the workbench restores each window it saves with the identity as its page input
		Ui.sync(() -> {
			for (IWorkbenchWindow win : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				assertEquals(id, win.getActivePage().getInput(), win.getShell().getText());
			}
			return null;
		});
	}

	/** The processor File, Open file hands a file of this extension to. */
	static IOpenFileProcessor processor(String ext) {
		for (IConfigurationElement e : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.norbero.collaber.ui.openfile")) {
			for (IConfigurationElement type : e.getChildren("filetype")) {
				if (type.getAttribute("ext").equals(ext)) {
					try {
						return (IOpenFileProcessor) e.createExecutableExtension("class");
					} catch (CoreException x) {
						throw new IllegalStateException(x);
					}
				}
			}
		}
		throw new AssertionError("no processor for " + ext);
	}

	/** Opens the New Workspace wizard as File, New does, fills the first page and picks the type. */
	static Shell newWorkspaceWizard(String name, String desc, String type) throws Exception {
		Ui.async(() -> {
			try {
				INewWizard wizard = (INewWizard) PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(NEW_WORKSPACE)
						.createWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				new WizardDialog(ToolTests.launchPadWindow().getShell(), wizard).open();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		Shell w = Ui.waitForShell("Create a New Workspace");
		Ui.sync(() -> {
			List<Text> texts = Ui.find(w, Text.class);
			texts.get(0).setText(name);
			texts.get(1).setText(desc);
			if (type.equals("Standard")) {
				return true; // selected from the start
			}
			for (Button b : Ui.find(w, Button.class)) {
				if ((b.getStyle() & SWT.RADIO) != 0) {
					b.setSelection(false);
				}
			}
			return Ui.click(w, type);
		});
		return w;
	}

	static IWorkSpace space(IIdentity id, String name) throws Exception {
		Ui.waitUntil(() -> {
			for (ISpace s : id.getSpaces()) {
				if (s.getName().equals(name)) {
					return true;
				}
			}
			return false;
		});
		for (ISpace s : id.getSpaces()) {
			if (s.getName().equals(name)) {
				return (IWorkSpace) s;
			}
		}
		return null;
	}

	static List<String> names(IWorkSpace ws) {
		List<String> names = new ArrayList<>();
		for (ITool t : ws.getTools()) {
			names.add(t.getName());
		}
		return names;
	}

	/** Shows the General page of a properties dialog, as a click in its page tree does; its description. */
	static StyledText general(Shell dialog) {
		PreferenceDialog d = (PreferenceDialog) dialog.getData();
		for (IPreferenceNode node : d.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER)) {
			if (node.getLabelText().equals("General")) {
				d.getTreeViewer().setSelection(new StructuredSelection(node));
			}
		}
		return Ui.find(dialog, StyledText.class).get(0);
	}

	static Button button(Shell shell, String label) {
		for (Button b : Ui.find(shell, Button.class)) {
			if (b.getText().replace("&", "").equals(label)) {
				return b;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** Clicks a button the user can press: it must be enabled. */
	static boolean press(Shell shell, String label) {
		assertTrue(button(shell, label).isEnabled(), label + " enabled");
		return Ui.click(shell, label);
	}
}
