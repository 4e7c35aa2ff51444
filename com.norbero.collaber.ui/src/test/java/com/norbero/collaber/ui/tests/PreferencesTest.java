package com.norbero.collaber.ui.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.ChatTemplateManager;
import com.norbero.collaber.ui.ClassicTimeChatTemplate;
import com.norbero.collaber.ui.CollaberUIPlugin;

/**
 * Options, Preferences: the Workbench page's hide to tray and exit confirmation, the chat template and the identity's alias and e-mail
 * (also through the identity's property page).
 */
@Tag("osgi")
class PreferencesTest {

	/** "Hide to the system tray" set on the Workbench page: minimising the launch pad hides it, the tray icon shows it. */
	@Test
	void workbenchPageHidesToTray() throws Exception {
		IPreferenceStore store = CollaberUIPlugin.getDefault().getPreferenceStore();
		// Ui.click toggles the check box, so this expects the option to start off.
		apply("Workbench", d -> Ui.click(d, "Hide to the system tray when minimized"));
		assertTrue(store.getBoolean("hide_to_system_tray"), "hide to tray stored");
		Shell pad = Ui.sync(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell());
		// the window manager tells of a minimised window by the Iconify event (Xvfb has no window manager)
		Ui.sync(() -> {
			pad.notifyListeners(SWT.Iconify, new Event());
			return null;
		});
		assertFalse(Ui.sync(pad::isVisible), "launch pad hidden when minimised");
		Ui.sync(() -> {
			// Sends Selection to the first tray item, as a click on the icon does.
			Display.getCurrent().getSystemTray().getItem(0).notifyListeners(SWT.Selection, new Event());
			return null;
		});
		assertTrue(Ui.sync(pad::isVisible), "tray icon shows the launch pad");
		// Reset so that later tests, which share this workbench, do not hide the launch pad when
		// it is minimised.
		store.setToDefault("hide_to_system_tray");
	}

	/** "Confirm before exiting" set on the Workbench page: closing the launch pad asks first; Cancel keeps it. */
	@Test
	void workbenchPageConfirmsExit() throws Exception {
		IPreferenceStore store = CollaberUIPlugin.getDefault().getPreferenceStore();
		// Starts from false, because the click below toggles the check box rather than setting it.
		store.setValue("ask_on_exit", false);
		apply("Workbench", d -> Ui.click(d, "Confirm before exiting Collaber"));
		assertTrue(store.getBoolean("ask_on_exit"), "confirm exit stored");
		Shell pad = Ui.sync(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell());
		// The close runs asynchronously: it opens a modal confirmation that blocks the UI thread
		// until someone answers it.
		Ui.async(pad::close);
		Shell confirm = Pad.shell("Confirm Exit");
		Ui.sync(() -> Ui.click(confirm, "Cancel"));
		assertTrue(PlatformUI.isWorkbenchRunning() && !Ui.sync(pad::isDisposed), "Cancel keeps the launch pad");
	}

	/** The chosen chat template is stored under "template", the name the chat window's ChatComposite reads. */
	@Test
	void chatAppearancePageChoosesTemplate() throws Exception {
		IPreferenceStore store = CollaberUIPlugin.getDefault().getPreferenceStore();
		apply("Chat Appearance", d -> choose(d, "Classic with Time"));
		assertEquals("Classic with Time", store.getString("template"));
		assertTrue(ChatTemplateManager.getInstance().getTemplate(store.getString("template")) instanceof ClassicTimeChatTemplate);
		// Reset for the other tests, which share the store.
		store.setToDefault("template");
	}

	/**
	 * The Identity page changes the alias and e-mail through its dialogs and the identity keeps them; its Directory
	 * Listing page shows the account; the identity's property page (Properties on the identity) changes them too.
	 */
	@Test
	void identityPagesKeepAliasAndEmail() throws Exception {
		IIdentity me = Pad.me();
		// Kept so the second half can restore the e-mail; the alias goes back to Ui.USER.
		String mail = me.getEmailAddress();
		Shell dialog = preferences("Identity");
		// Directory Listing is a child of Identity in the preference tree.
		Ui.sync(() -> select(dialog, "Identity", "Directory Listing"));
		assertTrue(Ui.sync(() -> Ui.find(dialog, Label.class).stream().anyMatch(l -> l.getText().equals(Ui.USER))),
				"Directory Listing shows the account");
		Ui.sync(() -> select(dialog, "Identity"));
		change(dialog, "Change Alias...", "Change Alias", "Testing alias");
		change(dialog, "Change E-mail", "Change E-mail", "changed@mail.example");
		Ui.sync(() -> Ui.click(dialog, "Apply and Close"));
		// The identity is read only after the dialog has closed.
		Pad.waitFor(() -> Ui.sync(dialog::isDisposed));
		assertEquals("Testing alias", me.getContact().getAlaise());
		assertEquals("changed@mail.example", me.getEmailAddress());

		// Runs asynchronously because the property dialog is modal. The provider offers the
		// identity as the selection to show.
		Ui.async(() -> new PropertyDialogAction(new SameShellProvider(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell()), provider(me)).run());
		Shell props = Pad.shell("Properties for");
		change(props, "Change Alias...", "Change Alias", Ui.USER);
		change(props, "Change E-mail", "Change E-mail", mail);
		Ui.sync(() -> Ui.click(props, "Apply and Close"));
		Pad.waitFor(() -> Ui.sync(props::isDisposed));
		assertEquals(Ui.USER, me.getContact().getAlaise());
		assertEquals(mail, me.getEmailAddress());
	}

	/** Opens Options, Preferences from the launch pad's menus and selects the page at this path of the tree. */
	static Shell preferences(String... path) throws Exception {
		// Starts the program and signs in, if that has not happened yet.
		Pad.me();
		IAction prefs = Ui.sync(() -> ((ActionContributionItem) ((WorkbenchWindow) PlatformUI.getWorkbench().getWorkbenchWindows()[0])
				.getMenuBarManager().findUsingPath("options/" + ActionFactory.PREFERENCES.getId())).getAction());
		assertNotNull(prefs, "Preferences in the menus");
		// Runs asynchronously because the preference dialog is modal.
		Ui.async(prefs::run);
		Shell dialog = Pad.shell("Preferences");
		Ui.sync(() -> select(dialog, path));
		return dialog;
	}

	/** Opens the preference page, makes the settings there and presses Apply and Close. */
	static void apply(String page, Consumer<Shell> settings) throws Exception {
		Shell dialog = preferences(page);
		Ui.sync(() -> {
			settings.accept(dialog);
			return Ui.click(dialog, "Apply and Close");
		});
		// Stored values are read only after Apply and Close has taken effect and the dialog has
		// gone.
		Pad.waitFor(() -> Ui.sync(dialog::isDisposed));
	}

	/** Selects the page at this path of the preference tree, as a click on it does; returns once the page shows. */
	static boolean select(Shell dialog, String... path) {
		// A JFace window stores itself as its shell's data.
		PreferenceDialog preferences = (PreferenceDialog) dialog.getData();
		IPreferenceNode[] nodes = preferences.getPreferenceManager().getRootSubNodes();
		IPreferenceNode page = null;
		// Each name must be a child of the page before it, starting from the root; an unknown name
		// fails the test.
		for (String name : path) {
			page = Arrays.stream(nodes).filter(n -> n.getLabelText().equals(name)).findFirst()
					.orElseThrow(() -> new AssertionError("no page " + name));
			nodes = page.getSubNodes();
		}
		preferences.getTreeViewer().setSelection(new StructuredSelection(page), true);
		// Returns true so the method can serve as the Callable given to Ui.sync.
		return true;
	}

	/** Chooses the item with this text in the combo that offers it, as a user does. */
	static boolean choose(Shell dialog, String item) {
		// Uses the first combo that has an item equal to this text.
		Combo combo = Ui.find(dialog, Combo.class).stream().filter(c -> c.indexOf(item) >= 0).findFirst()
				.orElseThrow(() -> new AssertionError("no combo offers " + item));
		combo.select(combo.indexOf(item));
		// Combo.select sends no event, so the Selection a user's choice would cause is sent by
		// hand.
		combo.notifyListeners(SWT.Selection, new Event());
		return true;
	}

	/** Presses the button, types the new value in the dialog it opens and presses OK there. */
	static void change(Shell page, String button, String title, String value) throws Exception {
		// Runs asynchronously because the button opens a modal input dialog.
		Ui.async(() -> Ui.click(page, button));
		Shell input = Pad.shell(title);
		Ui.sync(() -> {
			// The dialog's first Text is taken as its input field.
			Ui.find(input, Text.class).get(0).setText(value);
			return Ui.click(input, "OK");
		});
		Pad.waitFor(() -> Ui.sync(input::isDisposed));
	}

	static ISelectionProvider provider(Object element) {
		return new ISelectionProvider() {
			// Only getSelection is used; the selection never changes, so listeners are ignored.
			public void addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener l) {
			}

			public org.eclipse.jface.viewers.ISelection getSelection() {
				return new StructuredSelection(element);
			}

			public void removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener l) {
			}

			public void setSelection(org.eclipse.jface.viewers.ISelection s) {
			}
		};
	}
}
