package com.norbero.collaber.ui.tests;

import java.util.ArrayList;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

import com.norbero.collaber.CollaberPlugin;
import com.norbero.collaber.core.IAccount;
import com.norbero.collaber.core.ICollaber;
import com.norbero.collaber.ui.CollaberUIPlugin;
import com.norbero.collaber.ui.internal.CollaberApplication;
import com.norbero.collaber.ui.internal.CollaberUI;
import com.norbero.collaber.ui.views.SpaceView;

/**
 * Drives the program's user interface for the tests in the framework: the program itself (CollaberApplication)
 * runs on a thread of its own, and the tests act on its widgets through the display, as a user would.
 */
public final class Ui {
	/**
	 * Name and password of the account the launch pad signs in with.
	 */
	public static final String USER = "uitester";
	public static final String PASSWORD = "launchpad-pass1";
	/** The space that the account holds when it signs in. */
	public static final String SPACE = "Launch pad space";
	/** The launch pad's Spaces tree as the user first sees it, the search field untouched. */
	static List<String> spacesAtSignIn;
	/**
	 * Set once, when sign-in succeeds; if uiThread is set while account is null, the start failed
	 * and is not retried.
	 */
	private static IAccount account;
	private static Thread uiThread;

	private Ui() {
	}

	/** Starts the program once, signs in through its login dialog and waits for the launch pad window. */
	public static synchronized IAccount launchPad() throws Exception {
		if (account == null) {
			if (uiThread != null) {
				throw new IllegalStateException("the program's start failed in an earlier test; it starts once only");
			}
			ICollaber collaber = CollaberPlugin.getCollaber();
			// The account is made, activated and given its space, then logged off so that the
			// login dialog signs it in.
			IAccount acc = collaber.createAccount(USER, PASSWORD, USER + "@mail.example", "relay.relay-vendor.example");
			acc.setActivated(true); // the test's own call: relay activation is a licence check
			acc.getDefaultIdentity().createSpace(collaber.getSpaceTemplate("StandardWorkspace"), SPACE, "");
			collaber.logoff(acc);
			// the workbench asks the framework for the running application's context, as a launcher gives it
			IApplicationContext context = (IApplicationContext) Proxy.newProxyInstance(Ui.class.getClassLoader(),
					new Class<?>[] { IApplicationContext.class }, (proxy, method, args) -> switch (method.getName()) {
						// Only these two methods are answered; every other call on the proxy
						// returns null.
						case "getArguments" -> Map.of(IApplicationContext.APPLICATION_ARGS, new String[0]);
						case "getBrandingBundle" -> CollaberUIPlugin.getDefault().getBundle();
						default -> null;
					});
			CollaberUIPlugin.getDefault().getBundle().getBundleContext().registerService(IApplicationContext.class,
					context, null);
			Thread ui = uiThread = new Thread(() -> {
				try {
					new CollaberApplication().start(context);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// the display ends with its thread, so the framework's stop waits for no thread that is gone
					Display d = Display.getCurrent();
					if (d != null) {
						d.dispose();
					}
				}
			}, "UI");
			// A daemon thread, so a UI thread that never ends does not keep the JVM alive.
			ui.setDaemon(true);
			ui.start();
			// Waits up to 30 s for the login dialog to show.
			Shell login = waitForShell("Welcome to Collaber");
			sync(() -> {
				Combo names = find(login, Combo.class).get(0);
				// Picks the account made above by its name in the combo.
				names.select(names.indexOf(USER));
				find(login, Text.class).get(0).setText(PASSWORD);
				return click(login, "Sign In");
			});
			// First the workbench and a window, then an active page; each wait lasts up to 30 s.
			waitUntil(() -> PlatformUI.isWorkbenchRunning()
					&& sync(() -> PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0));
			waitUntil(() -> sync(() -> Pad.page() != null));
			// Captured once, before any test types in the search field.
			spacesAtSignIn = sync(() -> Pad.texts(((SpaceView) Pad.page().findView(CollaberUI.ID_SPACE_VIEW))
					.getTreeViewer().getTree().getItems()));
			account = CollaberUIPlugin.getAccount();
			// A closer that shuts the workbench down on the UI thread, and does nothing once the
			// display is disposed.
			System.getProperties().put("collaber.test.closer", (Runnable) () -> {
				Display d = display();
				if (!d.isDisposed()) {
					d.asyncExec(() -> PlatformUI.getWorkbench().close());
				}
			});
		}
		return account;
	}

	/** The program's display, once its UI thread has made it. */
	public static Display display() {
		// the display is found while its constructor still runs; the program's hidden shell comes after it
		for (int i = 0; i < 300 && (Display.findDisplay(uiThread) == null || CollaberApplication.getShell() == null); i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		// After 300 × 100 ms, the result may still be null.
		return Display.findDisplay(uiThread);
	}

	/** Runs on the program's UI thread and returns the result. */
	public static <T> T sync(Callable<T> c) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> error = new AtomicReference<>();
		// Called from the UI thread itself, syncExec runs the callable directly, so nested sync
		// calls work.
		display().syncExec(() -> {
			try {
				result.set(c.call());
			} catch (Exception | AssertionError e) {
				error.set(e); // the workbench's handler would only log an assertion that fails on its thread
			}
		});
		// An assertion is rethrown unchanged so JUnit reports it as a failure; anything else is
		// wrapped.
		if (error.get() instanceof AssertionError a) {
			throw a;
		}
		if (error.get() != null) {
			throw new IllegalStateException(error.get());
		}
		// Null when the callable returned null.
		return result.get();
	}

	/**
	 * Runs an action on the UI thread and counts the workbench shutdowns it starts. The workbench is shared by all
	 * tests, so a workbench listener vetoes each, after the advisor's own preShutdown.
	 */
	public static int shutdownsVetoed(Runnable action) {
		AtomicInteger closes = new AtomicInteger();
		IWorkbenchListener veto = new IWorkbenchListener() {
			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				// Returning false vetoes the shutdown.
				closes.incrementAndGet();
				return false;
			}

			public void postShutdown(IWorkbench workbench) {
			}
		};
		return sync(() -> {
			// The listener is added and removed within one UI-thread run, so it counts only
			// shutdowns the action starts synchronously.
			PlatformUI.getWorkbench().addWorkbenchListener(veto);
			try {
				action.run();
			} finally {
				PlatformUI.getWorkbench().removeWorkbenchListener(veto);
			}
			return closes.get();
		});
	}

	/** Starts something on the UI thread that may block it (a modal dialog) and returns at once. */
	public static void async(Runnable r) {
		display().asyncExec(r);
	}

	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 300 × 100 ms; the check after the loop still accepts a success that arrives on the
		// last try.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** Waits for a visible shell whose title is the given text. */
	public static Shell waitForShell(String title) throws InterruptedException {
		AtomicReference<Shell> found = new AtomicReference<>();
		waitUntil(() -> {
			Display d = display();
			d.syncExec(() -> {
				for (Shell s : d.getShells()) {
					// The title must match exactly; Pad.shell accepts any title that contains the
					// text.
					if (!s.isDisposed() && s.isVisible() && title.equals(s.getText())) {
						found.set(s);
					}
				}
			});
			return found.get() != null;
		});
		return found.get();
	}

	/** The controls of a type inside a composite, in the order they were created. */
	public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> list = new ArrayList<>();
		// Depth-first, with each control listed before its descendants.
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				list.add(type.cast(c));
			}
			if (c instanceof Composite) {
				list.addAll(find((Composite) c, type));
			}
		}
		return list;
	}

	/** Presses the button with this label (mnemonics ignored), as a click does. */
	public static boolean click(Composite parent, String label) {
		for (Button b : find(parent, Button.class)) {
			// The first button whose label matches is used.
			if (b.getText().replace("&", "").equals(label)) {
				// Sending Selection does not change a check or radio button's state, so it is
				// toggled here first, as a real click would.
				if ((b.getStyle() & (org.eclipse.swt.SWT.CHECK | org.eclipse.swt.SWT.RADIO)) != 0) {
					b.setSelection(!b.getSelection());
				}
				b.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
				return true;
			}
		}
		// Throws instead of returning false, so any return is true and calls can be chained with
		// &&.
		throw new AssertionError("no button " + label);
	}

	/**
	 * Runs one step of the program's start, a private method of CollaberApplication ("createAccountWithWizard",
	 * "checkAndActivateAccount", "doLoginWithDialog"), on the UI thread as run() calls it, and returns at once, as
	 * the step may open a modal dialog. The program itself starts only once in a framework run (see launchPad).
	 */
	@SuppressWarnings("unchecked")
	public static <T> CompletableFuture<T> startStep(String name, Object... args) throws Exception {
		launchPad();
		// A new instance, not the running program; only its collaber field is set.
		CollaberApplication app = new CollaberApplication();
		Field collaber = CollaberApplication.class.getDeclaredField("collaber");
		collaber.setAccessible(true);
		collaber.set(app, CollaberPlugin.getCollaber());
		// Takes the first declared method with this name, so the arguments must fit it.
		Method step = Arrays.stream(CollaberApplication.class.getDeclaredMethods())
				.filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
		step.setAccessible(true);
		CompletableFuture<T> result = new CompletableFuture<>();
		async(() -> {
			try {
				result.complete((T) step.invoke(app, args));
			} catch (InvocationTargetException e) {
				// Unwrapped so the future fails with the step's own exception.
				result.completeExceptionally(e.getCause());
			} catch (Exception e) {
				result.completeExceptionally(e);
			}
		});
		return result;
	}

	/** Waits for a visible shell with this title that shows this message in a label. */
	public static Shell waitForShell(String title, String message) throws InterruptedException {
		AtomicReference<Shell> found = new AtomicReference<>();
		waitUntil(() -> sync(() -> {
			for (Shell s : display().getShells()) {
				if (!s.isDisposed() && s.isVisible() && title.equals(s.getText())
						&& find(s, Label.class).stream().anyMatch(l -> message.equals(l.getText()))) {
					found.set(s);
				}
			}
			return found.get() != null;
		}));
		return found.get();
	}

	/** The visible, editable text fields of a composite (a wizard's hidden pages left out), in creation order. */
	public static List<Text> fields(Composite parent) {
		// Leaves out the text fields of hidden wizard pages, so indexes count only the page on
		// show.
		return find(parent, Text.class).stream().filter(t -> t.isVisible() && t.getEditable()).toList();
	}

	/** Closes (as the window's close box does) the visible shells with this title; for a test's clean-up. */
	public static void closeShells(String title) {
		sync(() -> {
			for (Shell s : display().getShells()) {
				if (!s.isDisposed() && s.isVisible() && title.equals(s.getText())) {
					s.close();
				}
			}
			return null;
		});
	}

	/**
	 * Chooses the item with this label (mnemonic and accelerator ignored) of a menu, as a click does; the menu is
	 * first filled as when it opens. Returns the item's submenu, if any.
	 */
	public static Menu choose(Menu menu, String label) {
		// Show lets a menu manager fill the menu before its items are read.
		menu.notifyListeners(org.eclipse.swt.SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			// "E&xit\tCtrl+Q" compares as "Exit".
			if (item.getText().replace("&", "").split("\t")[0].equals(label)) {
				item.notifyListeners(org.eclipse.swt.SWT.Selection, new Event());
				// Null when the item has no sub-menu.
				return item.getMenu();
			}
		}
		throw new AssertionError("no menu item " + label);
	}
}
