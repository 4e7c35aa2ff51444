package com.norbero.collaber.ui.tests;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.internal.WorkbenchWindow;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.IIdentity;
import com.norbero.collaber.ui.internal.AlertDialog;
import com.norbero.collaber.ui.internal.CollaberApplication;
import com.norbero.collaber.ui.internal.SystemTray;
import com.norbero.collaber.ui.widgets.HTMLViewer;

/** What the launch-pad tests share: a second, core-only account that knows the UI account, and widget look-ups. */
public final class Pad {
	/**
	 * The relay both test accounts use; Ui.launchPad and StartTest spell out the same name, so
	 * keep them equal.
	 */
	static final String RELAY = "relay.relay-vendor.example";
	/**
	 * Made once per run and shared by every test; set only after both sides see each other on
	 * line.
	 */
	private static IIdentity peer;

	private Pad() {
	}

	/**
	 * The UI account, which Ui.launchPad starts and signs in once for the whole run.
	 */
	private static IAccount account;

	/** The UI account's identity, signed in through the launch pad. */
	public static synchronized IIdentity me() throws Exception {
		if (account == null) {
			account = Ui.launchPad();
		}
		return account.getDefaultIdentity();
	}

	/** A core-only account (another program) with each side holding the other's .ccd, both on line. */
	public static synchronized IIdentity peer() throws Exception {
		if (peer == null) {
			// The UI account must exist and be signed in before its contact file is saved for the
			// peer.
			IIdentity me = me();
			IAccount acc = CollaberPlugin.getCollaber().createAccount("padpeer", "padpeer-pass1", "padpeer@mail.example", RELAY);
			acc.setActivated(true); // the test's own call: activation is a licence check
			IIdentity p = acc.getDefaultIdentity();
			exchange(me, p);
			// Importing the files does not put the contacts on line at once, so this waits up to
			// 20 s for each to see the other as anything but "Offline".
			waitFor(() -> !me.getContact(p.getID()).getStatusText().equals("Offline")
					&& !p.getContact(me.getID()).getStatusText().equals("Offline"));
			// Assigned only after the wait, so a timed-out setup leaves peer null and the next
			// call tries again.
			peer = p;
		}
		return peer;
	}

	/** Each imports the .ccd of the other, as File, Open file does. */
	static void exchange(IIdentity a, IIdentity b) throws Exception {
		// A new temporary directory for each call, so two exchanges never share files.
		File dir = Files.createTempDirectory("ccd").toFile();
		a.getContact().saveToFile(new File(dir, "a.ccd").getPath());
		b.getContact().saveToFile(new File(dir, "b.ccd").getPath());
		// Both files are written before either import, so each file holds its identity as it was
		// before the exchange.
		b.importContactFromFile(new File(dir, "a.ccd").getPath());
		a.importContactFromFile(new File(dir, "b.ccd").getPath());
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Without a state supplier, the time-out message ends with an empty string.
	 */
	public static void waitFor(Check c) throws Exception {
		waitFor(c, () -> "");
	}

	/** Waits up to 20 s; on time-out tells what state shows. */
	public static void waitFor(Check c, java.util.concurrent.Callable<Object> state) throws Exception {
		// Polls every 100 ms. An exception thrown by the check is passed on at once and is not
		// retried.
		for (long end = System.currentTimeMillis() + 20000; !c.ok(); Thread.sleep(100)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("not within 20 s: " + state.call());
			}
		}
	}

	public static IWorkbenchPage page() {
		// Assumes the launch pad is workbench window 0; null when that window has no active page.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	/** Waits for a visible shell whose title contains the text. */
	public static Shell shell(String title) throws Exception {
		AtomicReference<Shell> found = new AtomicReference<>();
		waitFor(() -> Ui.sync(() -> {
			// When several shells match, the last one wins; once a shell is found it is kept.
			for (Shell s : Display.getCurrent().getShells()) {
				if (!s.isDisposed() && s.isVisible() && s.getText().contains(title)) {
					found.set(s);
				}
			}
			return found.get() != null;
		}), () -> Ui.sync(() -> Arrays.toString(Arrays.stream(Display.getCurrent().getShells()).map(s -> s.getText() + (s.isVisible() ? "" : " (hidden)")).toArray())));
		return found.get();
	}

	/** The action of a contribution manager (recursing into sub-menus) whose text is this (mnemonics ignored). */
	static IAction action(IContributionManager m, String text) {
		for (IContributionItem item : m.getItems()) {
			// The "&" is stripped before comparing, so "&Open" matches "Open". The search is
			// depth-first and the first match wins.
			if (item instanceof ActionContributionItem a && text.equals(a.getAction().getText().replace("&", ""))) {
				return a.getAction();
			}
			if (item instanceof MenuManager sub) {
				IAction a = action(sub, text);
				if (a != null) {
					return a;
				}
			}
		}
		// Null when nothing matches; a sub-menu's null lets the search go on to the next item.
		return null;
	}

	/** The launch pad's menu-bar action with this text. */
	static IAction menuAction(String text) {
		// The cast to the internal WorkbenchWindow gives access to its menu bar manager.
		return Ui.sync(() -> action(((WorkbenchWindow) PlatformUI.getWorkbench().getWorkbenchWindows()[0]).getMenuBarManager(), text));
	}

	/** Texts of a tree's items, children indented by two spaces. */
	static List<String> texts(TreeItem[] items, String indent, List<String> out) {
		for (TreeItem i : items) {
			out.add(indent + i.getText());
			// Each level adds two spaces, so a grandchild line starts with four.
			texts(i.getItems(), indent + "  ", out);
		}
		return out;
	}

	/** Whether a tree line is this text, or this text followed by the contact status decoration. */
	static boolean is(String line, String text) {
		// For example, "padpeer  ......Away" counts as the line for "padpeer".
		return line.equals(text) || line.startsWith(text + "  ......");
	}

	static boolean has(List<String> tree, String text) {
		return tree.stream().anyMatch(l -> is(l, text));
	}

	static List<String> texts(TreeItem[] items) {
		return texts(items, "", new ArrayList<>());
	}

	/** Waits for the alert pop-up's link whose text passes the check, and clicks it. */
	public static void clickAlert(java.util.function.Predicate<String> text) throws Exception {
		AtomicReference<ImageHyperlink> link = new AtomicReference<>();
		waitFor(() -> Ui.sync(() -> {
			for (Shell s : Display.getCurrent().getShells()) {
				// Takes the first match in each shell; a match in a later shell replaces one found
				// earlier.
				Ui.find(s, ImageHyperlink.class).stream().filter(l -> l.getText() != null && text.test(l.getText()))
						.findFirst().ifPresent(link::set);
			}
			return link.get() != null;
		}), () -> Ui.sync(() -> Arrays.toString(Arrays.stream(Display.getCurrent().getShells())
				.flatMap(s -> Ui.find(s, ImageHyperlink.class).stream()).map(ImageHyperlink::getText).toArray())));
		// The click runs asynchronously, because handling it may open a modal dialog.
		Ui.async(() -> {
			Event down = new Event();
			down.button = 1;
			// Mouse button 1 goes down, then comes up at a point inside the link, as a real click
			// sends it.
			link.get().notifyListeners(SWT.MouseDown, down);
			Event up = new Event();
			up.button = 1;
			up.x = 1;
			up.y = 1;
			link.get().notifyListeners(SWT.MouseUp, up);
		});
	}

	/** A link clicked in a message: the viewer hands it to the resolver of its protocol. */
	public static void clickLink(String link) {
		Ui.sync(() -> {
			// A throwaway viewer on its own shell, disposed straight after the event.
			Shell shell = new Shell(Ui.display());
			HTMLViewer viewer = new HTMLViewer(shell, 0, HTMLViewer.CHAT);
			LocationEvent click = new LocationEvent(viewer.getBrowser());
			click.location = link;
			click.doit = true;
			viewer.changing(click);
			shell.dispose();
			return null;
		});
	}

	/**
	 * Leaves aside the alerts waiting in the pop-up, which shows the five oldest: the accounts of this framework share
	 * one alert manager, so earlier tests' alerts would hide the next one.
	 */
	public static void clearAlerts() throws Exception {
		// Reads private fields by name; renaming "alertDialog" or "alerts" makes this throw
		// NoSuchFieldException.
		Field popup = SystemTray.class.getDeclaredField("alertDialog");
		popup.setAccessible(true);
		Field waiting = AlertDialog.class.getDeclaredField("alerts");
		waiting.setAccessible(true);
		Ui.sync(() -> {
			((List<?>) waiting.get(popup.get(CollaberApplication.getSystemTray()))).clear();
			return null;
		});
	}
}
