package com.norbero.collaber.workspace.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.ICollaber;
import com.norbero.collaber.core.IContact;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.ICollaberEditorInput;
import com.norbero.collaber.ui.ICollaberUIAdapter;
import com.norbero.collaber.ui.internal.CollaberUI;
import com.norbero.collaber.ui.tests.Ui;
import com.norbero.collaber.ui.widgets.DatePickerCombo;
import com.norbero.collaber.workspace.ITool;
import com.norbero.collaber.workspace.IToolListener;
import com.norbero.collaber.workspace.IWorkSpace;
import com.norbero.collaber.workspace.tests.SharedSpace;
import com.norbero.collaber.workspace.ui.StartPageEditor;
import com.norbero.collaber.workspace.ui.StartPageEditorInput;

/**
 * What the tool bundles' tests share: a tool made as the New Workspace and New Tool wizards make it, opened through
 * its UI adapter, its plugin.xml registrations, a restart of its account, and a tool two members share.
 */
public final class ToolTests {
	private ToolTests() {
	}

	/** A workspace with a tool of this template, as the New Workspace and New Tool wizards make them. */
	@SuppressWarnings("unchecked")
	public static <T extends ITool> T newTool(IIdentity identity, String spaceName, String template, String toolName) {
		// The workspace and tool are made on the UI thread, as the wizards make them.
		return Ui.sync(() -> {
			IWorkSpace space = (IWorkSpace) identity.createSpace(
					CollaberPlugin.getCollaber().getSpaceTemplate("StandardWorkspace"), spaceName, "test");
			return (T) space.createTool(space.getToolTemplate(template), toolName);
		});
	}

	/** NewWorkSpaceWizard's "default" workspace, one tool per defaultSpaceTool contribution, gets this tool. */
	public static void assertDefaultTool(String template, Class<? extends ITool> type, String name) throws Exception {
		// get() fails the test when no defaultSpaceTool contribution names this template.
		IConfigurationElement contribution = Arrays.stream(Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.norbero.collaber.workspace.defaultSpaceTool"))
				.filter(e -> template.equals(e.getAttribute("template"))).findFirst().get();
		ITool tool = newTool(Ui.launchPad().getDefaultIdentity(), "Default " + name, contribution.getAttribute("template"),
				contribution.getAttribute("name"));
		assertTrue(type.isInstance(tool), String.valueOf(tool));
		assertEquals(name, tool.getName());
	}

	/** Opens the workspace from the launch pad's space view, as a double click does: its window's start page. */
	public static StartPageEditor startPage(IWorkSpace ws) throws Exception {
		Ui.sync(() -> {
			((ICollaberUIAdapter) ws.getAdapter(ICollaberUIAdapter.class)).open(
					launchPadWindow().getActivePage().findView(CollaberUI.ID_SPACE_VIEW), ws);
			return null;
		});
		// The window and its start page appear some time after open returns, so the test polls for
		// both.
		Ui.waitUntil(() -> Ui.sync(() -> window(ws) != null
				&& window(ws).getActivePage().findEditor(new StartPageEditorInput(ws)) != null));
		return Ui.sync(() -> {
			IWorkbenchWindow win = window(ws);
			assertEquals("com.norbero.collaber.workspace.ui.WorkspacePerspective", win.getActivePage().getPerspective().getId());
			StartPageEditor page = (StartPageEditor) win.getActivePage().findEditor(new StartPageEditorInput(ws));
			assertEquals(ws, page.getEditorObject());
			return page;
		});
	}

	/** The workspace's own window (its page input is the workspace), or null. */
	public static IWorkbenchWindow window(IWorkSpace ws) {
		for (IWorkbenchWindow win : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			// Identity comparison: the page's input must be this very workspace object.
			if (win.getActivePage() != null && win.getActivePage().getInput() == ws) {
				return win;
			}
		}
		return null;
	}

	public static IWorkbenchWindow launchPadWindow() {
		for (IWorkbenchWindow win : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			// Every window is expected to have an active page here.
			if (win.getActivePage().getPerspective().getId().equals("com.norbero.collaber.ui.launchpadPerspective")) {
				return win;
			}
		}
		throw new AssertionError("no launch pad window");
	}

	/** Opens the tool as a double-click does: through its UI adapter from plugin.xml. */
	public static <E extends IEditorPart> E open(ITool tool) {
		return open(tool, false);
	}

	/** Opens the tool as open(tool) does, the editors of earlier tests closed first. */
	public static <E extends IEditorPart> E openAlone(ITool tool) {
		return open(tool, true);
	}

	@SuppressWarnings("unchecked")
	private static <E extends IEditorPart> E open(ITool tool, boolean alone) {
		return Ui.sync(() -> {
			// Always the first window, which need not be the workspace's own.
			IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
			if (alone) {
				// Editors of earlier tests are closed without saving.
				page.closeAllEditors(false);
			}
			ICollaberUIAdapter adapter = tool.getAdapter(ICollaberUIAdapter.class);
			assertNotNull(adapter, "adapter of " + tool.getName());
			adapter.open(page.getActivePart(), tool);
			return (E) page.getActiveEditor();
		});
	}

	public static void close(IEditorPart editor) {
		Ui.sync(() -> editor.getSite().getPage().closeEditor(editor, false));
	}

	/** Deletes the tool as the start page's Delete does; waits until its editor (of this or another member) closes. */
	public static void deleteTool(ITool tool, IEditorPart editor) throws InterruptedException {
		Ui.sync(() -> {
			tool.getSpace().deleteTool(tool);
			return null;
		});
		waitUntilClosed(editor);
	}

	/** Waits until the editor is gone from the program's window. */
	private static void waitUntilClosed(IEditorPart editor) throws InterruptedException {
		// getEditor(false) does not create an editor that was never made, so the references are
		// compared as they stand.
		Ui.waitUntil(() -> Ui.sync(() -> Arrays.stream(PlatformUI.getWorkbench().getWorkbenchWindows()[0]
				.getActivePage().getEditorReferences()).noneMatch(r -> r.getEditor(false) == editor)));
	}

	/** After a restart the editor comes back through its input's element factory: with the same tool. */
	public static void restoredByFactory(ITool tool, IEditorPart editor) {
		Ui.sync(() -> {
			IPersistableElement input = editor.getEditorInput().getPersistable();
			XMLMemento memento = XMLMemento.createWriteRoot("editor");
			// Saved and recreated through the element factory, as the workbench does across a
			// restart.
			input.saveState(memento);
			assertEquals(tool, ((ICollaberEditorInput) PlatformUI.getWorkbench().getElementFactory(input.getFactoryId())
					.createElement(memento)).getObject());
			return null;
		});
	}

	/** The editor's contributor, its input's element factory and the bundle's startup, as plugin.xml registers them. */
	public static void registeredFromPluginXml(ITool tool, IEditorPart editor, Class<?> contributor) {
		restoredByFactory(tool, editor);
		Ui.sync(() -> {
			assertTrue(contributor.isInstance(editor.getEditorSite().getActionBarContributor()));
			String bundle = editor.getSite().getPluginId();
			IConfigurationElement startup = Arrays.stream(Platform.getExtensionRegistry()
					.getConfigurationElementsFor("org.eclipse.ui.startup"))
					.filter(e -> e.getContributor().getName().equals(bundle)).findFirst().get();
			assertTrue(startup.createExecutableExtension("class") instanceof IStartup);
			return null;
		});
	}

	/** The space of the tool loaded again from its storage, as a restart loads it; the tool in it. */
	@SuppressWarnings("unchecked")
	public static <T extends ITool> T reloaded(T tool) {
		return (T) ((IWorkSpace) tool.getSpace().getIdentity().reloadSpace(tool.getSpace())).getTool(tool.getID());
	}

	/**
	 * Logs the tool's account (one of SharedSpace.signIn) off and in again, as quitting and starting the program
	 * does; the tool as the account loads it again.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends ITool> T restarted(T tool) throws Exception {
		ICollaber collaber = CollaberPlugin.getCollaber();
		IAccount acc = tool.getSpace().getIdentity().getAccount();
		collaber.logoff(acc);
		// The password is derived from the account name, the way SharedSpace.signIn sets it.
		IAccount again = collaber.login(acc.getName(), acc.getName() + "-pass12"); // SharedSpace.signIn's password
		return (T) ((IWorkSpace) again.getDefaultIdentity().getSpace(tool.getSpace().getID())).getTool(tool.getID());
	}

	public static void logoff(ITool tool) {
		CollaberPlugin.getCollaber().logoff(tool.getSpace().getIdentity().getAccount());
	}

	/** A tool one member made in a shared space and the other member's copy of it. */
	public record Shared<T extends ITool>(T a, T b) {
	}

	/** a makes the tool in the shared space as the New Tool wizard does; b's copy once b is told it is stored. */
	public static <T extends ITool> Shared<T> sharedTool(SharedSpace s, String template, String name) throws Exception {
		return sharedTool(s.spaceA, s.spaceB, template, name);
	}

	/** The tool made in one member's space; the other's copy once told it is stored there (its space's tool listener). */
	@SuppressWarnings("unchecked")
	public static <T extends ITool> Shared<T> sharedTool(IWorkSpace spaceA, IWorkSpace spaceB, String template,
			String name) throws Exception {
		List<ITool> added = new CopyOnWriteArrayList<>();
		// The listener is added before the tool is made, so the toolAdded for it cannot be missed.
		spaceB.addToolListener(new IToolListener() {
			public void toolAdded(ITool tool, IContact by) {
				added.add(tool);
			}

			public void toolRemoved(ITool tool, IContact by) {
			}

			public void toolModified(ITool tool, IContact by, String property) {
			}
		});
		T a = (T) spaceA.createTool(spaceA.getToolTemplate(template), name);
		SharedSpace.await("tool at b", () -> added.stream().anyMatch(t -> t.getID().equals(a.getID())));
		// b's copy is matched by ID, so another tool added meanwhile is not taken for it.
		return new Shared<>(a, (T) added.stream().filter(t -> t.getID().equals(a.getID())).findFirst().get());
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField looks only in the object's own class, not in its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** Waits for the dialog with this title, types the text into its first field and presses OK. */
	public static void answer(String title, String text) throws InterruptedException {
		Shell dialog = Ui.waitForShell(title);
		Ui.sync(() -> {
			Ui.find(dialog, Text.class).get(0).setText(text);
			return Ui.click(dialog, "OK");
		});
	}

	/** In a revisions dialog of this many revisions: the first selected, then Revert (which asks for a note). */
	public static void revertFirst(String dialogTitle, int revisions) throws InterruptedException {
		Shell dialog = Ui.waitForShell(dialogTitle);
		Ui.sync(() -> {
			Table table = Ui.find(dialog, Table.class).get(0);
			assertEquals(revisions, table.getItemCount());
			table.select(0);
			return null;
		});
		// Asynchronous because Revert opens a dialog asking for a note, which the caller answers.
		Ui.async(() -> Ui.click(dialog, "Revert"));
	}

	/** Picks a day in the date field's drop-down calendar, as the user does. */
	public static void pick(DatePickerCombo field, Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		DateTime calendar = (DateTime) field.getChildren()[0];
		// Calendar.MONTH counts from zero, as DateTime.setDate expects: March is 2.
		calendar.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// setDate sends no event, so a Selection is sent for the date field to take the day.
		calendar.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Ui.launchPad; Ui.display() may hand out the program's display while SWT is still making it (a
	 * NullPointerException in syncExec): then the sign-in is finished here, as Ui.launchPad does it.
	 */
	public static IAccount launchPad() throws Exception {
		try {
			return Ui.launchPad();
		} catch (RuntimeException e) {
			// Gives the display time to be made before the sign-in shell is looked for.
			Thread.sleep(1000);
			Shell login = Ui.waitForShell("Welcome to Collaber");
			Ui.sync(() -> {
				Combo names = Ui.find(login, Combo.class).get(0);
				names.select(names.indexOf(Ui.USER));
				Ui.find(login, Text.class).get(0).setText(Ui.PASSWORD);
				return Ui.click(login, "Sign In");
			});
			Ui.waitUntil(() -> PlatformUI.isWorkbenchRunning()
					&& Ui.sync(() -> PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0));
			// Ui's account field is filled by hand because this sign-in did not go through
			// Ui.launchPad.
			Field account = Ui.class.getDeclaredField("account");
			account.setAccessible(true);
			account.set(null, CollaberUIPlugin.getAccount());
			// A Runnable under the system property collaber.test.closer; it closes the workbench
			// asynchronously on the UI thread.
			System.getProperties().put("collaber.test.closer", (Runnable) () -> Ui.display()
					.asyncExec(() -> PlatformUI.getWorkbench().close()));
			return Ui.launchPad();
		}
	}
}
